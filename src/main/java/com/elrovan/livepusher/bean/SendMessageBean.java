package com.elrovan.livepusher.bean;

/**
 * Reply of chat and send_channel_message; callers read nothing from it.
 */
public class SendMessageBean {
}
