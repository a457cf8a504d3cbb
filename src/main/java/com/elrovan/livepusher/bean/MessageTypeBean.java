/*
 * Models one command carried as JSON over the RTM channel, where cmd picks the meaning and data
 * carries the arguments. It has only getters, so values arrive by Gson parsing. Every command
 * shares the one DataBean shape, and the fields a command does not send keep Gson defaults: 0 for
 * ints and null for the string and list members.
 */
package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * A command sent as JSON text over the RTM channel, for example cmd 1 for a chat line.
 */
public class MessageTypeBean {

    /**
     * Missing from the JSON reads as 0, which cannot be told apart from an explicit cmd 0.
     */
    private int cmd;
    private DataBean data;

    public int getCmd() {
        return cmd;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Holds the members of every command; each command fills only its own.
     */
    public static class DataBean {

        private String message;
        private String userName;
        /**
         * An int flag: an omitted value reads as 0, the same as one sent as 0.
         */
        private int muteAllChat;
        /**
         * Null, not empty, when a command does not include it.
         */
        private List<CoVideoUsersBean> coVideoUsers;
        private int state;
        private int screenId;
        private int streamState;
        /**
         * A number here, while ShareVideoBean carries the same id as a String that callers parse.
         */
        private int currentShareVideoId;

        public String getMessage() {
            return message;
        }

        public String getUserName() {
            return userName;
        }

        public int getMuteAllChat() {
            return muteAllChat;
        }

        public List<CoVideoUsersBean> getCoVideoUsers() {
            return coVideoUsers;
        }

        public int getState() {
            return state;
        }

        public int getScreenId() {
            return screenId;
        }

        public int getStreamState() {
            return streamState;
        }

        public int getCurrentShareVideoId() {
            return currentShareVideoId;
        }

        /**
         * Permissions of one co-host; each flag is 1 for on, 0 for off.
         */
        public static class CoVideoUsersBean {

            /**
             * A number, while MessageBean and HistoryMessageBean hold user ids as Strings, so
             * matching a co-host to a chat user needs a conversion.
             */
            private int userUuid;
            private int enableVideo;
            private int enableAudio;
            private int enableMedia;
            private int enablePpt;
            private int enableChat;

            public int getUserUuid() {
                return userUuid;
            }

            public int getEnableVideo() {
                return enableVideo;
            }

            public int getEnableAudio() {
                return enableAudio;
            }

            public int getEnableMedia() {
                return enableMedia;
            }

            public int getEnablePpt() {
                return enablePpt;
            }

            public int getEnableChat() {
                return enableChat;
            }
        }
    }
}
