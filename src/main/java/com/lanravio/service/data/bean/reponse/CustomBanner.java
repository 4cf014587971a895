/*
 * Carries the server's banner choice as read-only values. No method here sets a field, so each
 * getter returns what the object was filled with, or false and null by default.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * The server-chosen banner: shown when {@code customBanner} is true, opening {@code clickUrl}.
 */
public class CustomBanner implements Serializable {

    private boolean customBanner;
    private boolean onlyCashItem;
    private String coverUrl;
    private String clickUrl;

    public CustomBanner() {
    }

    public boolean getCustomBanner() {
        return customBanner;
    }

    public boolean getOnlyCashItem() {
        return onlyCashItem;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
