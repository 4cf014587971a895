/*
 * Holds one recent-purchase message as read-only text. Nothing in the class sets a field, so each
 * getter returns the value the object was filled with, or null when it was never set.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * A recent-purchase message shown on the post page.
 */
public class OrderCard implements Serializable {

    private String image;
    private String title;
    private String description;
    private String timeAge;
    private String actionUrl;

    public OrderCard() {
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeAge() {
        return timeAge;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
