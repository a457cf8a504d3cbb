package com.elrovan.livepusher.bean;

/**
 * Reply of uploadpic.
 */
public class UploadPicBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Relative path; Constant.picurl goes in front of it.
         */
        private String filepath;

        public String getFilepath() {
            return filepath;
        }
    }
}
