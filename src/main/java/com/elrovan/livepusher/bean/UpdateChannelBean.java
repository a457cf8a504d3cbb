package com.elrovan.livepusher.bean;

/**
 * Reply of update_course: the channel settings after the change.
 */
public class UpdateChannelBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Boxed: null when the reply leaves it out.
         */
        private Integer courseState;
        private int muteAllChat;
        private int hostDisjoint;

        public Integer getCourseState() {
            return courseState;
        }

        public int getMuteAllChat() {
            return muteAllChat;
        }

        public int getHostDisjoint() {
            return hostDisjoint;
        }
    }
}
