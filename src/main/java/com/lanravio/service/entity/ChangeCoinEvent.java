/*
 * Immutable event: the name, the settings and the refresh flag are fixed in the constructor and
 * can only be read back.
 */
package com.lanravio.service.entity;

import com.lanravio.service.data.bean.reponse.AppSettings;

/**
 * Posted when fresh settings arrive ("coinChanged"), so screens update the balance and offers.
 */
public class ChangeCoinEvent {

    private final String event;
    private final AppSettings appSettings;
    private final boolean needRefreshMainTab;

    /**
     * No argument is checked, so a null event name or null settings passes straight through to the
     * getters.
     */
    public ChangeCoinEvent(String event, AppSettings appSettings, boolean needRefreshMainTab) {
        this.event = event;
        this.appSettings = appSettings;
        this.needRefreshMainTab = needRefreshMainTab;
    }

    public String getEvent() {
        return event;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public boolean isNeedRefreshMainTab() {
        return needRefreshMainTab;
    }
}
