package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of channel_file and get_meeting_files: the course files of a channel.
 */
public class ChannelFileBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One course file. is_current is 1 for the file on show; type "video" marks a shared video.
     */
    public static class DataBean {

        private int id;
        private String filename;
        private String type;
        private int is_current;
        /**
         * Conversion or upload state shown next to the name; empty when done.
         */
        private String ppt_status;
        /**
         * Slide image URLs in page order.
         */
        private List<String> ppt_detail;
        private int current_page;

        public int getId() {
            return id;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getType() {
            return type;
        }

        public int getIs_current() {
            return is_current;
        }

        public String getPpt_status() {
            return ppt_status;
        }

        public List<String> getPpt_detail() {
            return ppt_detail;
        }

        public int getCurrent_page() {
            return current_page;
        }
    }
}
