/*
 * Carries only the status number; Gson leaves it 0 when absent.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of exit_channel.
 */
public class ExitBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
