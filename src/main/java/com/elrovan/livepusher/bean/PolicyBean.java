/*
 * Wraps one HTML document under data.content; data is null when the reply omits it.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of get_policy and get_agreement.
 */
public class PolicyBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * HTML text.
         */
        private String content;

        public String getContent() {
            return content;
        }
    }
}
