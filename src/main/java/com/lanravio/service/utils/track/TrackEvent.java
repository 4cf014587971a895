package com.lanravio.service.utils.track;

/**
 * Names of the tracked events; the constant's name is the event name sent.
 */
public enum TrackEvent {
    BUY_SUCCESS,
    BUY_STATUS,
    GOOGLE_PAY_STATUS,
    GET_FREE,
    GET_COIN_SUCCESS,
    LOGIN_FAIL,
    LOGIN_SUCCESS,
    LOGIN_SUCCESS_OTHER,
    SHOW_NEW_USER_DIALOG,
    FB_DEEP_LINK_OPEN,
    GOOGLE_ADS,
    CALLBACK_START
}
