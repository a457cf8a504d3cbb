package com.elrovan.livepusher.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat lines kept for one peer by MessageUtil. A local model, not parsed from JSON.
 */
public class MessageListBean {

    /**
     * Never null; MessageUtil adds to it.
     */
    private List<MessageBean> messageBeanList = new ArrayList<>();

    public List<MessageBean> getMessageBeanList() {
        return messageBeanList;
    }

    public void setMessageBeanList(List<MessageBean> messageBeanList) {
        this.messageBeanList = messageBeanList;
    }
}
