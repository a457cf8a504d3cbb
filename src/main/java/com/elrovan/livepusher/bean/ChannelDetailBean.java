/*
 * Holds a channel-detail record as plain mutable objects. A top-level envelope carries numeric
 * status and code, a message, a long ts and a request id, and wraps one DataBean payload. The
 * payload splits into a RoomBean describing the room, including a list of co-video user entries,
 * and a UserBean describing one user, including three token strings. Every class has only fields
 * with matching getters and setters and no validation, so a value read back is exactly what was
 * last set, or the Java default (0 or null) if nothing was set. Readers walk the tree through
 * getData(), then getRoom() or getUser().
 */
package com.elrovan.livepusher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit public no-arg constructor is the only one, and every
 * field starts as 0 or null until its setter runs. Unlike the nested co-video user class, this
 * class does not implement Serializable.
 */
public class ChannelDetailBean {

    /**
     * Null until setData is called, so a chained read such as getData().getRoom() throws
     * NullPointerException on an empty envelope; check for null first.
     */
    private DataBean data;
    /**
     * status and code are separate ints and nothing here checks them against each other or against
     * message, so a caller deciding success has to choose which one to read.
     */
    private int status;
    private int code;
    private String message;
    /**
     * Declared long rather than int, so it can hold values above 2147483647, the int maximum;
     * assigning it to an int needs an explicit cast, which drops the high bits.
     */
    private long ts;
    private String requestId;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Static nested, so it can be created with new ChannelDetailBean.DataBean() without an
     * enclosing instance; room and user are independent, and either may be null.
     */
    public static class DataBean {

        private RoomBean room;
        private UserBean user;

        public RoomBean getRoom() {
            return room;
        }

        public void setRoom(RoomBean room) {
            this.room = room;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Holds room state as flat fields: identifiers as Strings, counts and flags as ints, three
         * current-item ids typed as Object, and two lists. An unset primitive int reads 0, so 0
         * cannot be told apart from a missing value, except for muteAllChat, which is boxed.
         */
        public static class RoomBean {

            private String channelId;
            private String channelName;
            private int type;
            private int courseState;
            /**
             * A boxed Integer, unlike the other flags, so it can be null to mean not set. Unboxing
             * a null value, as in int m = room.getMuteAllChat(), throws NullPointerException, so
             * test for null before using it as an int.
             */
            private Integer muteAllChat;
            private int lockBoard;
            private int hostDisjoint;
            private String remark;
            private int onlineUsers;
            private String appId;
            /**
             * Typed as Object, so the getter gives no compile-time type. A caller must check
             * instanceof before casting, because a wrong cast fails with ClassCastException at run
             * time. The same holds for currentShareVideoId and currentFileId below.
             */
            private Object currentScreenId;
            private Object currentShareVideoId;
            private Object currentFileId;
            private int currentPptPage;
            private int currentPptPageUid;
            private int currentPptCount;
            private String currentPptName;
            private String currentPptDir;
            private int pptConvertFinished;
            private String pptConvertDir;
            private int pptConvertCount;
            private String pptConvertStatus;
            private String pptConvertId;
            private int livePushType;
            private String livePushUrl;
            private int liveDuration;
            /**
             * The getter hands back this same list instance, not a copy, so adding or removing
             * entries through it changes what every later reader of this room sees. The field is
             * null until setCoVideoUsers is called, so iterate only after a null check.
             */
            private List<CoVideoUsersBean> coVideoUsers;
            /**
             * Wildcard element type: elements can be read only as Object, and nothing except null
             * can be added through this reference, so the caller must know and cast the real
             * element type.
             */
            private List<?> rtmUsers;

            public String getChannelId() {
                return channelId;
            }

            public void setChannelId(String channelId) {
                this.channelId = channelId;
            }

            public String getChannelName() {
                return channelName;
            }

            public void setChannelName(String channelName) {
                this.channelName = channelName;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getCourseState() {
                return courseState;
            }

            public void setCourseState(int courseState) {
                this.courseState = courseState;
            }

            public Integer getMuteAllChat() {
                return muteAllChat;
            }

            public void setMuteAllChat(Integer muteAllChat) {
                this.muteAllChat = muteAllChat;
            }

            public int getLockBoard() {
                return lockBoard;
            }

            public void setLockBoard(int lockBoard) {
                this.lockBoard = lockBoard;
            }

            public int getHostDisjoint() {
                return hostDisjoint;
            }

            public void setHostDisjoint(int hostDisjoint) {
                this.hostDisjoint = hostDisjoint;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public int getOnlineUsers() {
                return onlineUsers;
            }

            public void setOnlineUsers(int onlineUsers) {
                this.onlineUsers = onlineUsers;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public Object getCurrentScreenId() {
                return currentScreenId;
            }

            public void setCurrentScreenId(Object currentScreenId) {
                this.currentScreenId = currentScreenId;
            }

            public Object getCurrentShareVideoId() {
                return currentShareVideoId;
            }

            public void setCurrentShareVideoId(Object currentShareVideoId) {
                this.currentShareVideoId = currentShareVideoId;
            }

            public Object getCurrentFileId() {
                return currentFileId;
            }

            public void setCurrentFileId(Object currentFileId) {
                this.currentFileId = currentFileId;
            }

            public int getCurrentPptPage() {
                return currentPptPage;
            }

            public void setCurrentPptPage(int currentPptPage) {
                this.currentPptPage = currentPptPage;
            }

            public int getCurrentPptPageUid() {
                return currentPptPageUid;
            }

            public void setCurrentPptPageUid(int currentPptPageUid) {
                this.currentPptPageUid = currentPptPageUid;
            }

            public int getCurrentPptCount() {
                return currentPptCount;
            }

            public void setCurrentPptCount(int currentPptCount) {
                this.currentPptCount = currentPptCount;
            }

            public String getCurrentPptName() {
                return currentPptName;
            }

            public void setCurrentPptName(String currentPptName) {
                this.currentPptName = currentPptName;
            }

            public String getCurrentPptDir() {
                return currentPptDir;
            }

            public void setCurrentPptDir(String currentPptDir) {
                this.currentPptDir = currentPptDir;
            }

            public int getPptConvertFinished() {
                return pptConvertFinished;
            }

            public void setPptConvertFinished(int pptConvertFinished) {
                this.pptConvertFinished = pptConvertFinished;
            }

            public String getPptConvertDir() {
                return pptConvertDir;
            }

            public void setPptConvertDir(String pptConvertDir) {
                this.pptConvertDir = pptConvertDir;
            }

            public int getPptConvertCount() {
                return pptConvertCount;
            }

            public void setPptConvertCount(int pptConvertCount) {
                this.pptConvertCount = pptConvertCount;
            }

            public String getPptConvertStatus() {
                return pptConvertStatus;
            }

            public void setPptConvertStatus(String pptConvertStatus) {
                this.pptConvertStatus = pptConvertStatus;
            }

            public String getPptConvertId() {
                return pptConvertId;
            }

            public void setPptConvertId(String pptConvertId) {
                this.pptConvertId = pptConvertId;
            }

            public int getLivePushType() {
                return livePushType;
            }

            public void setLivePushType(int livePushType) {
                this.livePushType = livePushType;
            }

            public String getLivePushUrl() {
                return livePushUrl;
            }

            public void setLivePushUrl(String livePushUrl) {
                this.livePushUrl = livePushUrl;
            }

            public int getLiveDuration() {
                return liveDuration;
            }

            public void setLiveDuration(int liveDuration) {
                this.liveDuration = liveDuration;
            }

            /**
             * Returns the stored reference itself. An empty list and a null field are different
             * states, and code that loops over the result must handle both.
             */
            public List<CoVideoUsersBean> getCoVideoUsers() {
                return coVideoUsers;
            }

            /**
             * Stores the given list by reference, so later changes the caller makes to that list
             * also appear here.
             */
            public void setCoVideoUsers(List<CoVideoUsersBean> coVideoUsers) {
                this.coVideoUsers = coVideoUsers;
            }

            public List<?> getRtmUsers() {
                return rtmUsers;
            }

            public void setRtmUsers(List<?> rtmUsers) {
                this.rtmUsers = rtmUsers;
            }

            /**
             * The only class in this file that implements Serializable. All its fields are ints,
             * Strings or an Integer, which are all serializable, and because it is static nested
             * it can be serialized on its own without the enclosing room or data objects.
             * ParamMapBean keeps these entries in its hoster list. Its fields largely match
             * UserBean's, but the two share no base type, so code handling both must treat them
             * separately.
             */
            public static class CoVideoUsersBean implements Serializable {

                private int role;
                private String title;
                private int enableChat;
                private int enableVideo;
                private int enableAudio;
                private int enableScreen;
                private int enableMedia;
                private int enablePpt;
                private int screenId;
                private int videoId;
                private int grantBoard;
                private int coVideo;
                private int source;
                private String userId;
                private String userName;
                /**
                 * userUuid is a primitive int, separate from the boxed uid and the String userId.
                 * No code here links the three, so setting one leaves the others unchanged.
                 */
                private int userUuid;
                private int liveRole;
                /**
                 * Boxed Integer here, while UserBean.uid is a primitive int, so an unset entry
                 * returns null rather than 0.
                 */
                private Integer uid;

                /**
                 * Compare two results with equals, not ==. On Integer, == compares references, and
                 * only values from -128 to 127 are guaranteed to be cached, so two boxes of 200
                 * can compare unequal while two boxes of 100 compare equal. Comparing this value
                 * against an int such as UserBean.getUid() unboxes it and throws
                 * NullPointerException if it is null.
                 */
                public Integer getUid() {
                    return uid;
                }

                public void setUid(Integer uid) {
                    this.uid = uid;
                }

                public int getRole() {
                    return role;
                }

                public void setRole(int role) {
                    this.role = role;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public int getEnableChat() {
                    return enableChat;
                }

                public void setEnableChat(int enableChat) {
                    this.enableChat = enableChat;
                }

                public int getEnableVideo() {
                    return enableVideo;
                }

                public void setEnableVideo(int enableVideo) {
                    this.enableVideo = enableVideo;
                }

                public int getEnableAudio() {
                    return enableAudio;
                }

                public void setEnableAudio(int enableAudio) {
                    this.enableAudio = enableAudio;
                }

                public int getEnableScreen() {
                    return enableScreen;
                }

                public void setEnableScreen(int enableScreen) {
                    this.enableScreen = enableScreen;
                }

                public int getEnableMedia() {
                    return enableMedia;
                }

                public void setEnableMedia(int enableMedia) {
                    this.enableMedia = enableMedia;
                }

                public int getEnablePpt() {
                    return enablePpt;
                }

                public void setEnablePpt(int enablePpt) {
                    this.enablePpt = enablePpt;
                }

                public int getScreenId() {
                    return screenId;
                }

                public void setScreenId(int screenId) {
                    this.screenId = screenId;
                }

                public int getVideoId() {
                    return videoId;
                }

                public void setVideoId(int videoId) {
                    this.videoId = videoId;
                }

                public int getGrantBoard() {
                    return grantBoard;
                }

                public void setGrantBoard(int grantBoard) {
                    this.grantBoard = grantBoard;
                }

                public int getCoVideo() {
                    return coVideo;
                }

                public void setCoVideo(int coVideo) {
                    this.coVideo = coVideo;
                }

                public int getSource() {
                    return source;
                }

                public void setSource(int source) {
                    this.source = source;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public String getUserName() {
                    return userName;
                }

                public void setUserName(String userName) {
                    this.userName = userName;
                }

                public int getUserUuid() {
                    return userUuid;
                }

                public void setUserUuid(int userUuid) {
                    this.userUuid = userUuid;
                }

                public int getLiveRole() {
                    return liveRole;
                }

                public void setLiveRole(int liveRole) {
                    this.liveRole = liveRole;
                }
            }
        }

        /**
         * Has the same fields as the co-video user entries, except that uid is a primitive int and
         * there are three extra String token fields. It does not implement Serializable, so
         * ObjectOutputStream rejects it with NotSerializableException.
         */
        public static class UserBean {

            /**
             * Primitive int, so an unset user reads uid 0, which cannot be told apart from a real
             * uid of 0; this differs from the boxed uid in the co-video entries.
             */
            private int uid;
            private int role;
            private String title;
            private int enableChat;
            private int enableVideo;
            private int enableAudio;
            private int enableScreen;
            private int enableMedia;
            private int enablePpt;
            private int screenId;
            private int videoId;
            private int grantBoard;
            private int coVideo;
            private int source;
            private String userId;
            private String userName;
            private int userUuid;
            /**
             * rtmToken, rtcToken and screenToken are plain Strings held as set and null until
             * assigned; nothing here checks their format.
             */
            private String rtmToken;
            private String rtcToken;
            private String screenToken;
            private int liveRole;

            /**
             * Returns a primitive, so Integer.valueOf(user.getUid()).equals(entry.getUid())
             * matches a co-video entry by value and returns false, rather than throwing, when the
             * entry's uid is null.
             */
            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getEnableChat() {
                return enableChat;
            }

            public void setEnableChat(int enableChat) {
                this.enableChat = enableChat;
            }

            public int getEnableVideo() {
                return enableVideo;
            }

            public void setEnableVideo(int enableVideo) {
                this.enableVideo = enableVideo;
            }

            public int getEnableAudio() {
                return enableAudio;
            }

            public void setEnableAudio(int enableAudio) {
                this.enableAudio = enableAudio;
            }

            public int getEnableScreen() {
                return enableScreen;
            }

            public void setEnableScreen(int enableScreen) {
                this.enableScreen = enableScreen;
            }

            public int getEnableMedia() {
                return enableMedia;
            }

            public void setEnableMedia(int enableMedia) {
                this.enableMedia = enableMedia;
            }

            public int getEnablePpt() {
                return enablePpt;
            }

            public void setEnablePpt(int enablePpt) {
                this.enablePpt = enablePpt;
            }

            public int getScreenId() {
                return screenId;
            }

            public void setScreenId(int screenId) {
                this.screenId = screenId;
            }

            public int getVideoId() {
                return videoId;
            }

            public void setVideoId(int videoId) {
                this.videoId = videoId;
            }

            public int getGrantBoard() {
                return grantBoard;
            }

            public void setGrantBoard(int grantBoard) {
                this.grantBoard = grantBoard;
            }

            public int getCoVideo() {
                return coVideo;
            }

            public void setCoVideo(int coVideo) {
                this.coVideo = coVideo;
            }

            public int getSource() {
                return source;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public int getUserUuid() {
                return userUuid;
            }

            public void setUserUuid(int userUuid) {
                this.userUuid = userUuid;
            }

            /**
             * Returns the stored String as is; Strings are immutable, so callers cannot alter this
             * field through the returned value.
             */
            public String getRtmToken() {
                return rtmToken;
            }

            public void setRtmToken(String rtmToken) {
                this.rtmToken = rtmToken;
            }

            public String getRtcToken() {
                return rtcToken;
            }

            public void setRtcToken(String rtcToken) {
                this.rtcToken = rtcToken;
            }

            public String getScreenToken() {
                return screenToken;
            }

            public void setScreenToken(String screenToken) {
                this.screenToken = screenToken;
            }

            public int getLiveRole() {
                return liveRole;
            }

            public void setLiveRole(int liveRole) {
                this.liveRole = liveRole;
            }
        }
    }
}
