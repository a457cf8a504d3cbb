/*
 * Groups an RtcEngine reference, a channel id, three lists and an int state into one Serializable
 * object. Each setter stores the reference it is given and each getter returns it without copying,
 * so a list change made by any holder is seen by all.
 */
package com.elrovan.livepusher.bean;

import io.agora.rtc.RtcEngine;

import java.io.Serializable;
import java.util.List;

public class ParamMapBean implements Serializable {

    private RtcEngine rtcEngine;
    private String channelId;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    /**
     * Holds boxed Integers, so contains(x) with an int argument autoboxes x and matches by equals;
     * the list may also hold null elements.
     */
    private List<Integer> onlineUidList;
    /**
     * Entries are the Serializable co-video user objects from ChannelDetailBean.
     */
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    /**
     * Primitive int, 0 until setLocalstate is called.
     */
    private int localstate;

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<MeetingShareBean.DataBean.MeetingDocentBean> getMeetingDocent() {
        return meetingDocent;
    }

    public void setMeetingDocent(List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent) {
        this.meetingDocent = meetingDocent;
    }

    public List<Integer> getOnlineUidList() {
        return onlineUidList;
    }

    public void setOnlineUidList(List<Integer> onlineUidList) {
        this.onlineUidList = onlineUidList;
    }

    public List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> getHosterlist() {
        return hosterlist;
    }

    public void setHosterlist(List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist) {
        this.hosterlist = hosterlist;
    }

    public int getLocalstate() {
        return localstate;
    }

    public void setLocalstate(int localstate) {
        this.localstate = localstate;
    }
}
