/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a request. The
 * annotation picks the verb and a path relative to the base URL, @Path values fill the braces, and
 * the reply's JSON becomes the named bean. A method only builds a Call: nothing is sent until the
 * caller runs execute or enqueue, and one Call runs once, so clone it to repeat. Paths have no
 * leading slash, so they are appended after the base URL's last segment; a leading slash would
 * resolve from the host root instead.
 */
package com.elrovan.livepusher.httpservice;

import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ChannelUserBean;
import com.elrovan.livepusher.bean.DeleteBean;
import com.elrovan.livepusher.bean.ExitBean;
import com.elrovan.livepusher.bean.FeedbacksCreateBean;
import com.elrovan.livepusher.bean.GetApplyBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.LoginBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.MeetingListBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.bean.OssCallBackBean;
import com.elrovan.livepusher.bean.OssConfigBean;
import com.elrovan.livepusher.bean.PolicyBean;
import com.elrovan.livepusher.bean.PptPageBean;
import com.elrovan.livepusher.bean.ProjectBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.ShareVideoBean;
import com.elrovan.livepusher.bean.UnRegisterBean;
import com.elrovan.livepusher.bean.UpdateChannelBean;
import com.elrovan.livepusher.bean.UpdateRtmUserBean;
import com.elrovan.livepusher.bean.UpdateUserBean;
import com.elrovan.livepusher.bean.UploadPicBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The backend API. The first argument of every method is the Authorization header; callers pass ""
 * and RetrofitUtils fills in the saved token. Bodies are JSON.
 */
public interface ApiService {

    /**
     * The body is sent exactly as the caller built it, with no conversion. If a token is already
     * saved, the login request still carries it, because the header is added whenever one is
     * stored.
     */
    @POST("login")
    Call<LoginBean> login(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * The signed-in user's meetings, for the home screen.
     */
    @GET("meeting_list")
    Call<MeetingListBean> meeting_list(@Header("Authorization") String token);

    /**
     * A GET with no body. channelId is percent-encoded into the path, so a "/" inside it becomes
     * %2F rather than a new segment.
     */
    @GET("exit_channel/{channelId}")
    Call<ExitBean> exit_channel(@Header("Authorization") String token, @Path("channelId") String channelId);

    /**
     * A POST to a channel path with a caller-built body. Its reply is read as DeleteBean, not as
     * the ChannelFileBean that the listing below returns.
     */
    @POST("del_channel_file/{channelId}")
    Call<DeleteBean> del_channel_file(@Header("Authorization") String token, @Path("channelId") String channelId,
                                      @Body RequestBody body);

    /**
     * Looks the files up by the channel id in the path. get_meeting_files returns the same bean
     * type but takes its key in the body.
     */
    @GET("channel_file/{channelId}")
    Call<ChannelFileBean> channel_file(@Header("Authorization") String token, @Path("channelId") String channelId);

    @POST("update_course/{channelId}")
    Call<UpdateChannelBean> update_course(@Header("Authorization") String token, @Path("channelId") String channelId,
                                          @Body RequestBody body);

    /**
     * Keyed by meeting id, not channel id. meeting_detail takes the same id but maps its reply to
     * MeetingShareBean.
     */
    @GET("get_live_meeting/{meetingId}")
    Call<MeetingDetailBean> get_live_meeting(@Header("Authorization") String token,
                                             @Path("meetingId") String meetingId);

    @POST("upload_callback/{channelId}")
    Call<OssCallBackBean> upload_callback(@Header("Authorization") String token, @Path("channelId") String channelId,
                                          @Body RequestBody body);

    @POST("channel_user/{channelId}")
    Call<ChannelUserBean> channel_user(@Header("Authorization") String token, @Path("channelId") String channelId,
                                       @Body RequestBody body);

    @GET("get_channel_detail/{channelId}")
    Call<ChannelDetailBean> get_channel_detail(@Header("Authorization") String token,
                                               @Path("channelId") String channelId);

    @GET("meeting_detail/{meetingId}")
    Call<MeetingShareBean> meeting_detail(@Header("Authorization") String token, @Path("meetingId") String meetingId);

    @POST("ppt_changed_page/{channelId}")
    Call<PptPageBean> ppt_changed_page(@Header("Authorization") String token, @Path("channelId") String channelId,
                                       @Body RequestBody body);

    /**
     * Fetches history by the channel path. get_history_message fills the same HistoryMessageBean
     * from a POST keyed by its body, so both replies must fit that one class.
     */
    @GET("history_message/{channelId}")
    Call<HistoryMessageBean> history_message(@Header("Authorization") String token,
                                             @Path("channelId") String channelId);

    /**
     * Sends by the channel path. send_channel_message is the form keyed by its body and shares
     * SendMessageBean with this method.
     */
    @POST("chat/{channelId}")
    Call<SendMessageBean> chat(@Header("Authorization") String token, @Path("channelId") String channelId,
                               @Body RequestBody body);

    @GET("get_oss_config")
    Call<OssConfigBean> get_oss_config(@Header("Authorization") String token);

    @POST("share_video/{channelId}")
    Call<ShareVideoBean> share_video(@Header("Authorization") String token, @Path("channelId") String channelId,
                                     @Body RequestBody body);

    @POST("update_rtm_user/{channelId}/{uid}")
    Call<UpdateRtmUserBean> update_rtm_user(@Header("Authorization") String token,
                                            @Path("channelId") String channelId, @Path("uid") String uid,
                                            @Body RequestBody body);

    @POST("update_channel_user/{channelId}/{uid}")
    Call<UpdateUserBean> update_channel_user(@Header("Authorization") String token,
                                             @Path("channelId") String channelId, @Path("uid") String uid,
                                             @Body RequestBody body);

    @POST("search_meeting")
    Call<SearchMeetingBean> search_meeting(@Header("Authorization") String token, @Body RequestBody body);

    @POST("watch_meeting")
    Call<WatchMeetingBean> watch_meeting(@Header("Authorization") String token, @Body RequestBody body);

    @POST("get_meeting_files")
    Call<ChannelFileBean> get_meeting_files(@Header("Authorization") String token, @Body RequestBody body);

    @POST("get_history_message")
    Call<HistoryMessageBean> get_history_message(@Header("Authorization") String token, @Body RequestBody body);

    @POST("send_channel_message")
    Call<SendMessageBean> send_channel_message(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * get_policy and get_agreement share PolicyBean, so both replies are read through the same
     * fields.
     */
    @GET("get_policy")
    Call<PolicyBean> get_policy(@Header("Authorization") String token);

    @GET("get_agreement")
    Call<PolicyBean> get_agreement(@Header("Authorization") String token);

    @GET("apply_cancel")
    Call<UnRegisterBean> apply_cancel(@Header("Authorization") String token);

    @GET("get_apply_cancel")
    Call<GetApplyBean> get_apply_cancel(@Header("Authorization") String token);

    @GET("category")
    Call<ProjectBean> category(@Header("Authorization") String token);

    /**
     * The part is named "image"; the reply's filepath is relative to Constant.picurl.
     */
    @Multipart
    @POST("uploadpic")
    Call<UploadPicBean> uploadpic(@Header("Authorization") String token, @Part MultipartBody.Part image);

    /**
     * A POST with a JSON body, unlike the multipart uploadpic above it; the RequestBody is sent as
     * the whole body.
     */
    @POST("feedbacks_create")
    Call<FeedbacksCreateBean> feedbacks_create(@Header("Authorization") String token, @Body RequestBody body);
}
