package com.lanravio.service.entity;

/**
 * Asks the post page to open a tab: {@code mainIndex} on the main pager, {@code tabIndex} the tab within it.
 */
public class MessageTabJumpEvent {

    public String tabName;
    public int mainIndex;
    public int tabIndex;

    public MessageTabJumpEvent(String tabName, int mainIndex, int tabIndex) {
        this.tabName = tabName;
        this.mainIndex = mainIndex;
        this.tabIndex = tabIndex;
    }
}
