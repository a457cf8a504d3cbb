package com.elrovan.livepusher.bean;

/**
 * Reply of update_channel_user: the co-host's permissions after the change.
 */
public class UpdateUserBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Boxed: null when the reply leaves a flag out.
     */
    public static class DataBean {

        private Integer enableVideo;
        private Integer enableAudio;

        public Integer getEnableVideo() {
            return enableVideo;
        }

        public Integer getEnableAudio() {
            return enableAudio;
        }
    }
}
