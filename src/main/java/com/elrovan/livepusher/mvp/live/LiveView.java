/*
 * Declares what the live screen provides to the model: getters that return the IDs and ready-made
 * JSON strings each request needs, and one onSuccess overload per response bean type. The model
 * picks the callback just by the static type of response.body(). Only onError is shared, and just
 * some requests report failures to it.
 */
package com.elrovan.livepusher.mvp.live;

import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ChannelUserBean;
import com.elrovan.livepusher.bean.DeleteBean;
import com.elrovan.livepusher.bean.ExitBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.bean.OssCallBackBean;
import com.elrovan.livepusher.bean.OssConfigBean;
import com.elrovan.livepusher.bean.PptPageBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.ShareVideoBean;
import com.elrovan.livepusher.bean.UpdateChannelBean;
import com.elrovan.livepusher.bean.UpdateRtmUserBean;

public interface LiveView {
    //频道ID
    public String getChannelId();

    //退出请求后的反馈
    public void onSuccess(ExitBean bean);

    /**
     * Receives the Throwable from failed calls in exitChannel, deleteFile, getChannelFile,
     * startLive, getMeetingDetail and ossCallBack; other requests never reach it.
     */
    public void onError(Throwable throwable);

    //多媒体删除请求参数
    public String deleteBody();

    //多媒体删除请求之后的回调
    public void onSuccess(DeleteBean bean);

    //直播课程信息列表接口
    public void onSuccess(ChannelFileBean bean);

    //启动直播请求参数
    public String getStr();

    //启动直播回调
    public void onSuccess(UpdateChannelBean bean);

    //会议
    public String getMeetingId();

    public void onSuccess(MeetingDetailBean bean);

    //OSS的files回调
    public String getOss();

    public void onSuccess(OssCallBackBean bean);

    //ChannelUserBean
    public String getChannelUser();

    /**
     * Called only when the body and its data field are both non-null.
     */
    public void onSuccess(ChannelUserBean bean);

    //频道详情接口
    public void onSuccess(ChannelDetailBean bean);

    //会议信息回调
    public void onSuccess(MeetingShareBean bean);

    //PPT 翻页接口
    public String getPptStr();

    public void onSuccess(PptPageBean bean);

    //历史消息记录
    public void onSuccess(HistoryMessageBean bean);

    //发送消息
    public String getMessage();

    /**
     * Can receive null, since sendMessage forwards the body for any status code.
     */
    public void onSuccess(SendMessageBean bean);

    //获取OSS配置信息
    public void onSuccess(OssConfigBean bean);

    //共享视频
    public String getShareVideo();

    /**
     * Not called after an HTTP error, whose message is shown instead.
     */
    public void onSuccess(ShareVideoBean bean);

    //设置观众聊天权限
    public String getIsChatStr();

    /**
     * Also receives null bodies for non-2xx responses, as setAudienceChat forwards every response.
     */
    public void onSuccess(UpdateRtmUserBean bean);

    //获取uid
    public String getAudicenUid();
}
