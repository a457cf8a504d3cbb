/*
 * Maps one meeting's JSON: a serial number, the name, a location split into province, city and
 * area, a type object, start and end times, and a list of lecturers. Each nested class mirrors one
 * JSON object. Gson fills fields by name, so every field name must match its JSON key exactly, or
 * the field stays null.
 */
package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of get_live_meeting: a meeting and its lecturers.
 */
public class MeetingDetailBean {

    /**
     * Null when the reply has no data key, so every getter below needs this checked first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Times are formatted yyyy-MM-dd HH:mm:ss.
     */
    public static class DataBean {

        private String sn;
        private String name;
        /**
         * The location comes as three separate strings, and each may be null on its own when its
         * key is missing.
         */
        private String province;
        private String city;
        private String area;
        private MeetingTypeBean meetingType;
        private String start_time;
        private String end_time;
        /**
         * Null, not empty, when the reply leaves docents out, so check it before iterating.
         */
        private List<DocentsBean> docents;

        public String getSn() {
            return sn;
        }

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public MeetingTypeBean getMeetingType() {
            return meetingType;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public List<DocentsBean> getDocents() {
            return docents;
        }

        /**
         * Both the type and its display name are plain strings.
         */
        public static class MeetingTypeBean {

            private String type;
            private String name;

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * The keys here are name and hospital, which differ from the lecturer keys of the watch
         * reply, so the two lecturer classes are not interchangeable.
         */
        public static class DocentsBean {

            private String name;
            private String gender;
            private String hospital;
            private String position;

            public String getName() {
                return name;
            }

            public String getGender() {
                return gender;
            }

            public String getHospital() {
                return hospital;
            }

            public String getPosition() {
                return position;
            }
        }
    }
}
