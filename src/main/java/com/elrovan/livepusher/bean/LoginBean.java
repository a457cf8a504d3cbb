/*
 * Holds the login reply: status and code report the outcome, message carries the server text, and
 * data holds the token, user name and hospital. Gson sets a missing int to 0 and a missing object
 * to null, so data must be checked before the token is read.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of login. status 200 with code 0 means success.
 */
public class LoginBean {

    private int status;
    private int code;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Token sent back as "Authorization: Bearer <token>".
         */
        private String account_token;
        private String name;
        private HospitalBean hospital;

        public String getAccount_token() {
            return account_token;
        }

        public String getName() {
            return name;
        }

        public HospitalBean getHospital() {
            return hospital;
        }

        /**
         * Only the hospital's name is mapped, so other keys in the hospital object are ignored.
         */
        public static class HospitalBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
