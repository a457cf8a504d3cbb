/*
 * Holds one search result: whether a meeting matched, its id, its live state and a meeting summary
 * with name, start time and project name. Read isSuccess first, because the other fields then
 * carry no match.
 */
package com.elrovan.livepusher.bean;

/**
 * Reply of search_meeting.
 */
public class SearchMeetingBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * success is false when no meeting matched.
     */
    public static class DataBean {

        /**
         * A missing key reads as false, the same as no match.
         */
        private boolean success;
        private int meeting_id;
        /**
         * 0 when the meeting is not live.
         */
        private int courseState;
        /**
         * Null when the reply leaves it out, so check it as well as isSuccess before reading the
         * name.
         */
        private MeetingBean meeting;

        public boolean isSuccess() {
            return success;
        }

        public int getMeeting_id() {
            return meeting_id;
        }

        public int getCourseState() {
            return courseState;
        }

        public MeetingBean getMeeting() {
            return meeting;
        }

        public static class MeetingBean {

            private String name;
            private String start_time;
            private ProjectBean project;

            public String getName() {
                return name;
            }

            public String getStart_time() {
                return start_time;
            }

            public ProjectBean getProject() {
                return project;
            }

            /**
             * A separate class from bean.ProjectBean; it holds only the project's name.
             */
            public static class ProjectBean {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
