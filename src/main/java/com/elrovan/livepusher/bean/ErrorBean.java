package com.elrovan.livepusher.bean;

/**
 * JSON body of any non-200 reply.
 */
public class ErrorBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
