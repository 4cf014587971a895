package com.lanravio.service.entity;

/**
 * Asks the main screen to open a tab: {@code tabIndex} on the main pager, {@code subIndex} within it.
 */
public class TabJumpEvent {

    public String tabName;
    public int tabIndex;
    public int subIndex;

    public TabJumpEvent(String tabName, int tabIndex, int subIndex) {
        this.tabName = tabName;
        this.tabIndex = tabIndex;
        this.subIndex = subIndex;
    }
}
