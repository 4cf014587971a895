package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * Holder of {@link Media}, the post or profile that an order is placed for.
 */
public class FeedTask {

    /**
     * A post or profile to promote. It is stored with Gson (under "SP_USER_VIDEOS") and sent to the
     * server inside a {@link com.lanravio.service.data.bean.request.BuyViewRequest}.
     */
    public static class Media implements Serializable {

        private String id;
        private String picture;
        private String user_id;
        private String user_name;
        private String followerCount;
        private String likeCount;

        public Media() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setFollowerCount(String followerCount) {
            this.followerCount = followerCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }
    }
}
