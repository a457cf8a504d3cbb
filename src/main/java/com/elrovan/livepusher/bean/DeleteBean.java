/*
 * Carries only the status number; Gson leaves it 0 when absent.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of del_channel_file.
 */
public class DeleteBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
