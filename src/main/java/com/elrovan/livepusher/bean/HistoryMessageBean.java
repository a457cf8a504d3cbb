/*
 * Mirrors the nested JSON of a history reply, where one chat line is reached by
 * getData().get(i).getPayload().getData(). Gson leaves any object or list missing from the reply
 * as null, so each level needs a check before the next is read.
 */
package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of history_message and get_history_message: earlier chat lines, oldest first.
 */
public class HistoryMessageBean {

    /**
     * Null when the reply has no data key, so it must be checked before iterating.
     */
    private List<DataBeanX> data;

    public List<DataBeanX> getData() {
        return data;
    }

    public static class DataBeanX {

        private PayloadBean payload;

        public PayloadBean getPayload() {
            return payload;
        }

        public static class PayloadBean {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            /**
             * userId is a String here, the same type MessageBean uses, so history lines can be
             * turned into MessageBean without conversion.
             */
            public static class DataBean {

                private String userId;
                private String userName;
                private String message;

                public String getUserId() {
                    return userId;
                }

                public String getUserName() {
                    return userName;
                }

                public String getMessage() {
                    return message;
                }
            }
        }
    }
}
