package com.lanravio.service.widget.flycotab.listener;

/**
 * One tab of a {@link com.lanravio.service.widget.flycotab.CommonTabLayout}: its title and the
 * drawable resources shown when it is selected and when it is not.
 */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
