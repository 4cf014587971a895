package com.lanravio.service.entity;

/**
 * Asks the screens to move to another page, named by {@code event}.
 */
public class ChangePageEvent {

    private final String event;

    public ChangePageEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
