package com.elrovan.livepusher.mvp.adapter;

import com.elrovan.livepusher.bean.MessageListBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chat messages of each peer for the life of the process.
 */
public class MessageUtil {
    private static final Map<String, MessageListBean> sMessageListBeans = new HashMap<>();

    /**
     * Keeps the messages of the peer, replacing any kept before.
     */
    public static void addMessageListBean(String peerId, MessageListBean messageListBean) {
        sMessageListBeans.put(peerId, messageListBean);
    }

    /**
     * The kept messages of the peer, or null when there are none.
     */
    public static MessageListBean getExistMessageListBean(String peerId) {
        return sMessageListBeans.get(peerId);
    }
}
