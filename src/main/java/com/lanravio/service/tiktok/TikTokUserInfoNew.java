/*
 * Plain data types for one TikTok account, filled from the profile page's script result. They are
 * stored as Gson JSON in TikTokSessionNew and passed between components as Serializable Intent
 * extras. Because of this, field names act as the stored JSON keys.
 */
package com.lanravio.service.tiktok;

import java.io.Serializable;

/**
 * Holder of the TikTok profile types read from the profile page.
 */
public class TikTokUserInfoNew {

    /**
     * One TikTok account: who it is and its counters. Serializable, because it travels as an
     * Intent extra ("TIKTOK").
     */
    public static class UserInfo implements Serializable {
        private User user;
        /**
         * Gson writes this field under the key "stats"; renaming it leaves accounts already stored
         * without their counters.
         */
        private Status stats;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public Status getStats() {
            return stats;
        }

        public void setStats(Status stats) {
            this.stats = stats;
        }

        public static class User implements Serializable {
            private String id;
            /**
             * TikTokSessionNew.isLogin requires this to be non-empty.
             */
            private String uniqueId;
            private String avatarMedium;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUniqueId() {
                return uniqueId;
            }

            public void setUniqueId(String uniqueId) {
                this.uniqueId = uniqueId;
            }

            public String getAvatarMedium() {
                return avatarMedium;
            }

            public void setAvatarMedium(String avatarMedium) {
                this.avatarMedium = avatarMedium;
            }
        }

        /**
         * Counters as the page shows them: follower, heart and following counts are display
         * strings (for example "1.2M"), the video count is a number.
         */
        public static class Status implements Serializable {
            private String followerCount;
            private String heartCount;
            private String followingCount;
            /**
             * Set to the length of the page's "videos" array, or 0 when the page has none.
             */
            private int videoCount;
            /**
             * This field and heart have setters but no getters; they still go into the Gson JSON
             * and the serialized form.
             */
            private int diggCount;
            /**
             * Holds likeCount parsed as an int. Display text such as "1.2M" does not parse, so it
             * ends up as 0.
             */
            private int heart;

            public String getFollowerCount() {
                return followerCount;
            }

            public void setFollowerCount(String followerCount) {
                this.followerCount = followerCount;
            }

            public String getHeartCount() {
                return heartCount;
            }

            public void setHeartCount(String heartCount) {
                this.heartCount = heartCount;
            }

            public String getFollowingCount() {
                return followingCount;
            }

            public void setFollowingCount(String followingCount) {
                this.followingCount = followingCount;
            }

            public int getVideoCount() {
                return videoCount;
            }

            public void setVideoCount(int videoCount) {
                this.videoCount = videoCount;
            }

            public void setDiggCount(int diggCount) {
                this.diggCount = diggCount;
            }

            public void setHeart(int heart) {
                this.heart = heart;
            }
        }
    }
}
