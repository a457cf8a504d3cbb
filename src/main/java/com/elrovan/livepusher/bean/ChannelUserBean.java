package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of channel_user: the audience members of a channel.
 */
public class ChannelUserBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One member. isChat is 1 when the member is muted, 0 otherwise.
     */
    public static class DataBean {

        private int uid;
        private String nickname;
        private int isChat;

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getIsChat() {
            return isChat;
        }
    }
}
