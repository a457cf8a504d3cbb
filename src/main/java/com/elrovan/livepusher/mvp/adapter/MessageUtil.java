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
     * The kept messages of the peer, or null when there are none.
     */
    public static MessageListBean getExistMessageListBean(String peerId) {
        return sMessageListBeans.get(peerId);
    }
}
