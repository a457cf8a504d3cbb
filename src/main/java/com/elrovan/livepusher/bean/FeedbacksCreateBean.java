package com.elrovan.livepusher.bean;

/**
 * Reply of feedbacks_create; message "ok" means success.
 */
public class FeedbacksCreateBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
