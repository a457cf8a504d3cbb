/*
 * Reads data.currentPptPage from the reply; Gson leaves it 0 when data lacks it.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of ppt_changed_page.
 */
public class PptPageBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int currentPptPage;

        public int getCurrentPptPage() {
            return currentPptPage;
        }
    }
}
