package com.lanravio.service.entity;

/**
 * Asks the post page to open a tab: {@code tabIndex} on the main pager, {@code subIndex} within it.
 */
public class MessageTabJumpEvent {

    public String tabName;
    public int tabIndex;
    public int subIndex;

    public MessageTabJumpEvent(String tabName, int tabIndex, int subIndex) {
        this.tabName = tabName;
        this.tabIndex = tabIndex;
        this.subIndex = subIndex;
    }
}
