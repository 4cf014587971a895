package com.lanravio.service.entity;

/**
 * A named event with a text payload, for example "PayPalRedirect" with the page to open.
 */
public class GeneralEvent {

    private final String event;
    private final String content;

    public GeneralEvent(String event, String content) {
        this.event = event;
        this.content = content;
    }

    public String getEvent() {
        return event;
    }

    public String getContent() {
        return content;
    }
}
