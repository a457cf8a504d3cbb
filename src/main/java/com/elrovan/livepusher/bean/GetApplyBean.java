package com.elrovan.livepusher.bean;

/**
 * Reply of get_apply_cancel: the state of the account cancellation request.
 */
public class GetApplyBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
