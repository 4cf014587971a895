package com.lanravio.service.entity;

/**
 * Posted when reading a login page failed: the username, why, and the page source.
 */
public class HtmlEvent {

    private final String username;
    private final String failReason;
    private final String srcHtml;

    public HtmlEvent(String username, String failReason, String srcHtml) {
        this.username = username;
        this.failReason = failReason;
        this.srcHtml = srcHtml;
    }

    public String getUsername() {
        return username;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getSrcHtml() {
        return srcHtml;
    }
}
