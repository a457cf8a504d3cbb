package com.elrovan.livepusher.bean;

import io.agora.rtm.RtmMessage;

/**
 * One chat line as the chat lists show it. A local model, not parsed from JSON.
 */
public class MessageBean {

    private String userId;
    private String userName;
    private RtmMessage message;
    /**
     * True for the user's own and for history messages, false for received ones.
     */
    private boolean beSelf;

    public MessageBean(String userId, String userName, RtmMessage message, boolean beSelf) {
        this.userId = userId;
        this.userName = userName;
        this.message = message;
        this.beSelf = beSelf;
    }

    public String getUserName() {
        return userName;
    }

    public RtmMessage getMessage() {
        return message;
    }
}
