/*
 * Lists the actions the watch screen can request. Each one reads its inputs from WatchView and
 * answers through it.
 */
package com.elrovan.livepusher.mvp.watch;

public interface WatchPresenter {

    //根据频道值搜索会议
    void search_meeting();

    //根据会议ID获取会议
    void watch_meeting();

    //获取会议的文件
    void get_meeting_files();

    //获取直播的历史消息
    void get_history_message();

    //直播间发送消息
    void send_channel_message();
}
