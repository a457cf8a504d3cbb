package com.elrovan.livepusher.mvp.adapter;

import com.elrovan.livepusher.bean.MessageBean;
import com.elrovan.livepusher.bean.MessageListBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chat messages of each peer for the life of the process.
 */
public class MessageUtil {
    private static final Map<String, MessageListBean> sMessageListBeans = new HashMap<>();

    /**
     * Adds a message to the peer's kept messages.
     */
    public static void addMessageBean(String peerId, MessageBean messageBean) {
        MessageListBean messageListBean = sMessageListBeans.get(peerId);
        if (messageListBean == null) {
            messageListBean = new MessageListBean();
            sMessageListBeans.put(peerId, messageListBean);
        }
        messageListBean.getMessageBeanList().add(messageBean);
    }

    /**
     * The kept messages of the peer, or null when there are none.
     */
    public static MessageListBean getExistMessageListBean(String peerId) {
        return sMessageListBeans.get(peerId);
    }
}
