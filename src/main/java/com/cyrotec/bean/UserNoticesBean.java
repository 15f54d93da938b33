/*
 * Keeps the notice list and the table of codes side by side, so a reader tells notices apart by
 * comparing each Notice's type with the values of the Types getters. The three nested classes are
 * static and hold no reference to an outer UserNoticesBean.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * A user's notices. types gives the code the server uses for each kind of notice; each item's
 * type is one of these codes.
 */
public class UserNoticesBean {
    private List<Notice> items;
    private Types types;

    public List<Notice> getItems() {
        return items;
    }

    public Types getTypes() {
        return types;
    }

    /**
     * One notice: partner is the user who caused it, data the id of what it is about.
     */
    public static class Notice {
        private User partner;
        private Data data;
        private String at;
        /**
         * Compare this with the codes using equals, not ==. The two strings are separate objects
         * even when their text matches.
         */
        private String type;

        public User getPartner() {
            return partner;
        }

        public Data getData() {
            return data;
        }

        public String getAt() {
            return at;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Holds commodity, topic and activity strings. Each stays null unless set, so a reader checks
     * which one is present before using it.
     */
    public static class Data {
        private String commodity;
        private String topic;
        private String activity;

        public String getCommodity() {
            return commodity;
        }

        public String getTopic() {
            return topic;
        }

        public String getActivity() {
            return activity;
        }
    }

    /**
     * Twelve codes: commodity_zan, the three commodity comment kinds (at, plain and reply), the
     * same three for topic and for activity, and follow and unfollow. A notice whose type equals
     * none of these values matches no kind, and unset codes read null.
     */
    public static class Types {
        private String commodity_zan;
        private String commodity_comment_at;
        private String commodity_comment;
        private String commodity_comment_reply;
        private String topic_comment_at;
        private String topic_comment;
        private String topic_comment_reply;
        private String follow;
        private String unfollow;
        private String activity_comment_at;
        private String activity_comment;
        private String activity_comment_reply;

        public String getCommodity_zan() {
            return commodity_zan;
        }

        public String getCommodity_comment_at() {
            return commodity_comment_at;
        }

        public String getCommodity_comment() {
            return commodity_comment;
        }

        public String getCommodity_comment_reply() {
            return commodity_comment_reply;
        }

        public String getTopic_comment_at() {
            return topic_comment_at;
        }

        public String getTopic_comment() {
            return topic_comment;
        }

        public String getTopic_comment_reply() {
            return topic_comment_reply;
        }

        public String getFollow() {
            return follow;
        }

        public String getUnfollow() {
            return unfollow;
        }

        public String getActivity_comment_at() {
            return activity_comment_at;
        }

        public String getActivity_comment() {
            return activity_comment;
        }

        public String getActivity_comment_reply() {
            return activity_comment_reply;
        }
    }
}
