/*
 * Supplies one tab's title and its two icons to a CommonTabLayout through the CustomTabEntity
 * getters; all three values are fixed at construction.
 */
package com.lanravio.service.entity;

import com.lanravio.service.widget.flycotab.listener.CustomTabEntity;

/**
 * One tab of a {@link com.lanravio.service.widget.flycotab.CommonTabLayout}.
 */
public class TabItemEntity implements CustomTabEntity {

    private final String title;
    private final int selectedIcon;
    private final int unSelectedIcon;

    /**
     * The icon ints are only handed back out unchanged; nothing here checks them, so a 0 is
     * returned as given.
     */
    public TabItemEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
