package com.elrovan.livepusher.mvp.live;

/**
 * Each call reads its inputs from LiveView getters and reports back through the matching LiveView
 * onSuccess overload. None returns a value.
 */
public interface LivePresenter {
    //退出频道
    public void exitChannel();

    //多媒体资源删除接口
    public void deleteFile();

    //直播课程信息列表接口
    public void getChannelFile();

    //启动直播接口
    public void startLive();

    //会议
    public void getMeetingDetail();

    //OSS的files回调
    public void ossCallBack();

    //ChannelUserBean
    public void channelUser();

    //频道详情接口
    public void chnnelDetail();

    //会议信息接口
    public void getMeetting();

    //PPT 翻页接口
    public void ppt_changed_page();

    //历史消息记录
    public void getHistoryMessage();

    //发送消息记录
    public void sendMessage();

    //获取OSS配置信息
    public void get_oss_config();

    //共享视频
    public void share_video();

    //控制观众聊天权限
    public void setAudienceChat();
}
