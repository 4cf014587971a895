package com.lanravio.service.entity;

/**
 * Asks the main screen to open a page: {@code mainIndex} on the main pager, {@code tabIndex} the tab within it.
 */
public class TabJumpEvent {

    public String tabName;
    public int mainIndex;
    public int tabIndex;

    public TabJumpEvent(String tabName, int mainIndex, int tabIndex) {
        this.tabName = tabName;
        this.mainIndex = mainIndex;
        this.tabIndex = tabIndex;
    }
}
