/*
 * Holds what a viewer needs to join and play a meeting. appId and rtmToken sign in to the
 * messaging service, and channelId and uid identify the channel and the user. is_live and the two
 * play URLs drive playback, the meeting object carries the name, time and cover settings, docents
 * lists the lecturers, and user gives the viewer's display name. All of it is one Gson mapping, so
 * field names must match the JSON keys exactly.
 */
package com.elrovan.livepusher.bean;

import java.util.List;

/**
 * Reply of watch_meeting: what the audience needs to join and play a meeting.
 */
public class WatchMeetingBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String appId;
        private String rtmToken;
        /**
         * An int here, while MeetingListBean keeps channel_id as a String. Passing it on as a
         * String extra needs String.valueOf.
         */
        private int channelId;
        private int uid;
        /**
         * Gson maps a JSON boolean here, and a missing key reads as false, so the meeting is then
         * treated as not live.
         */
        private boolean is_live;
        private String livePlayUrlM;
        /**
         * RTMP address of the live stream.
         */
        private String livePlayUrlR;
        private MeetingBean meeting;
        private List<DocentsBean> docents;
        private UserBean user;

        public String getAppId() {
            return appId;
        }

        public String getRtmToken() {
            return rtmToken;
        }

        public int getChannelId() {
            return channelId;
        }

        public int getUid() {
            return uid;
        }

        /**
         * The getter name comes from the field name, so renaming the field to match Java style
         * would also change this accessor.
         */
        public boolean isIs_live() {
            return is_live;
        }

        public String getLivePlayUrlM() {
            return livePlayUrlM;
        }

        public String getLivePlayUrlR() {
            return livePlayUrlR;
        }

        public MeetingBean getMeeting() {
            return meeting;
        }

        public List<DocentsBean> getDocents() {
            return docents;
        }

        public UserBean getUser() {
            return user;
        }

        public static class MeetingBean {

            private String name;
            /**
             * A single time string, unlike the separate start and end times of the other meeting
             * replies.
             */
            private String meeting_time;
            private ConfigBean config;

            public String getName() {
                return name;
            }

            public String getMeeting_time() {
                return meeting_time;
            }

            public ConfigBean getConfig() {
                return config;
            }

            public static class ConfigBean {

                /**
                 * Either a String or a JSON object read as StartWarmVideoBean; check with instanceof.
                 */
                private Object start_warm_video;
                private String start_cover;
                private String end_cover;

                public Object getStart_warm_video() {
                    return start_warm_video;
                }

                public String getStart_cover() {
                    return start_cover;
                }

                public String getEnd_cover() {
                    return end_cover;
                }

                /**
                 * Aliyun VOD play info, so the JSON keys are capitalised.
                 */
                public static class StartWarmVideoBean {

                    /**
                     * The capitalised name matches the JSON key. Gson matches names exactly, so a
                     * lower-case field would stay null.
                     */
                    private PlayInfoListBean PlayInfoList;

                    public PlayInfoListBean getPlayInfoList() {
                        return PlayInfoList;
                    }

                    public static class PlayInfoListBean {

                        /**
                         * Capitalised for the same reason as PlayInfoList; it is null when the key
                         * is missing.
                         */
                        private List<PlayInfoBean> PlayInfo;

                        public List<PlayInfoBean> getPlayInfo() {
                            return PlayInfo;
                        }
                    }

                    public static class PlayInfoBean {

                        private String PlayURL;
                        /**
                         * Width and Height are 0 when absent, so any ratio taken from them must
                         * guard against a zero height. For example, 1280 by 720 gives 16:9.
                         */
                        private int Width;
                        private int Height;

                        public String getPlayURL() {
                            return PlayURL;
                        }

                        public int getWidth() {
                            return Width;
                        }

                        public int getHeight() {
                            return Height;
                        }
                    }
                }
            }
        }

        /**
         * Uses realname and hospital_name as its keys, unlike MeetingDetailBean's lecturer, so the
         * two are not interchangeable.
         */
        public static class DocentsBean {

            private String realname;
            private String hospital_name;
            private String introduction;

            public String getRealname() {
                return realname;
            }

            public String getHospital_name() {
                return hospital_name;
            }

            public String getIntroduction() {
                return introduction;
            }
        }

        /**
         * Only the viewer's display name is mapped from the user object.
         */
        public static class UserBean {

            private String userName;

            public String getUserName() {
                return userName;
            }
        }
    }
}
