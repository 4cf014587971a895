/*
 * Holds an Instagram profile read back from stored JSON. InstagramSession builds it with Gson from
 * an object that has only "username", so there the picture URL stays null and the three counts
 * stay 0.
 */
package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * An Instagram profile as the account header shows it.
 */
public class InsUserInfo implements Serializable {

    private String username;
    private String profile_pic_url;
    private int follower_count;
    private int following_count;
    private int media_count;

    public InsUserInfo() {
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getMedia_count() {
        return media_count;
    }
}
