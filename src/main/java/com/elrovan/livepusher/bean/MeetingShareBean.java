/*
 * Holds the data for a share poster: the meeting name and times, a project with a key visual image
 * and theme colour, two QR image URLs and the lecturers with their hospitals. The lecturer classes
 * are Serializable so a list of them can travel inside ParamMapBean. Everything else is plain Gson
 * mapping, read once from the reply.
 */
package com.elrovan.livepusher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of meeting_detail: what the share poster shows.
 */
public class MeetingShareBean {

    /**
     * Null when the reply has no data key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Times are formatted yyyy-MM-dd HH:mm:ss; callers split them without checks.
     */
    public static class DataBean {

        private String name;
        private String start_time;
        private String end_time;
        private ProjectBean project;
        /**
         * Preferred QR image URL when not empty.
         */
        private String miniapp_qr_code;
        /**
         * Read when miniapp_qr_code is empty, so it can hold the only usable QR image.
         */
        private String qr_code_url;
        /**
         * Null when the key is missing, and the list keeps the reply's order.
         */
        private List<MeetingDocentBean> meetingDocent;

        public String getName() {
            return name;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public ProjectBean getProject() {
            return project;
        }

        public String getMiniapp_qr_code() {
            return miniapp_qr_code;
        }

        public String getQr_code_url() {
            return qr_code_url;
        }

        public List<MeetingDocentBean> getMeetingDocent() {
            return meetingDocent;
        }

        public static class ProjectBean {

            private String kv_image;
            /**
             * A "#RRGGBB" colour.
             */
            private String theme_color;

            public String getKv_image() {
                return kv_image;
            }

            public String getTheme_color() {
                return theme_color;
            }
        }

        /**
         * Serializable because ParamMapBean keeps a list of them.
         */
        public static class MeetingDocentBean implements Serializable {

            private String name;
            private HospitalBean hospital;

            public String getName() {
                return name;
            }

            /**
             * The only setter in this reply, so a lecturer's name can be changed in place before
             * the list is passed on.
             */
            public void setName(String name) {
                this.name = name;
            }

            public HospitalBean getHospital() {
                return hospital;
            }

            /**
             * This must be Serializable as well: serializing a MeetingDocentBean also writes its
             * hospital field, and a field of a non-serializable type would throw
             * NotSerializableException.
             */
            public static class HospitalBean implements Serializable {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
