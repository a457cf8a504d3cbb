package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of meeting_list: the signed-in user's meetings for the home screen.
 */
public class MeetingListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * channel_id is kept as a String because the screens pass it on as a String extra.
     */
    public static class DataBean {

        private int id;
        private String channel_id;
        private String name;
        /**
         * Formatted yyyy-MM-dd HH:mm:ss.
         */
        private String start_time;
        /**
         * 1 while the meeting is live, 0 otherwise.
         */
        private int courseState;

        public int getId() {
            return id;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }

        public int getCourseState() {
            return courseState;
        }
    }
}
