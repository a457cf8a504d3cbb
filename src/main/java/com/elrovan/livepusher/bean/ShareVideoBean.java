package com.elrovan.livepusher.bean;

/**
 * Reply of share_video.
 */
public class ShareVideoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A number in a String; callers parse it.
         */
        private String currentShareVideoId;

        public String getCurrentShareVideoId() {
            return currentShareVideoId;
        }
    }
}
