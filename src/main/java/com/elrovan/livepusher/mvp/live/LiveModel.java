/*
 * Implements the live-screen presenter by turning each call into one asynchronous HTTP request.
 * Each call pulls a channel ID, meeting ID or ready-made JSON string from the LiveView, wraps any
 * JSON as a UTF-8 request body and enqueues the request through RetrofitUtils. The parsed result
 * goes back to the same view through the onSuccess overload that matches its bean type. Nine of
 * the fifteen handlers treat only status 200 as success: a 401 wipes the stored login keys and
 * swaps the current Activity for the login screen, and other codes show a toast. The model keeps
 * no state besides the Activity and view given at construction, so it imposes no call order
 * itself.
 */
package com.elrovan.livepusher.mvp.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ChannelUserBean;
import com.elrovan.livepusher.bean.DeleteBean;
import com.elrovan.livepusher.bean.ErrorBean;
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
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveModel implements LivePresenter {
    /**
     * Typed as Activity rather than Context because the 401 path calls finish() on it. It is also
     * the Context handed to RetrofitUtils, SharedPreferences, Intent and Toast.
     */
    private final Activity context;
    /**
     * Two-way link: it supplies every request input (IDs and pre-built JSON strings) and receives
     * every result through its onSuccess overloads or onError.
     */
    private final LiveView view;

    /**
     * Only stores the two references; nothing is sent until a presenter method is called.
     */
    public LiveModel(Activity context, LiveView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void exitChannel() {
        // The ID is read from the view at call time, so the model never works with a stale cached
        // value.
        String channelId = view.getChannelId();

        // Asynchronous: the method returns at once, and the outcome arrives only in one of the two
        // callbacks below.
        RetrofitUtils.getInstance(context).exit_channel("", channelId).enqueue(new Callback<ExitBean>() {
            @Override
            public void onResponse(Call<ExitBean> call, Response<ExitBean> response) {
                // Only exactly 200 counts as success. For example, a 201 or 204 fails the 401 test
                // too and shows the generic server-error toast instead of reaching the view.
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        // Removes the token and three more keys from the same preference file; any
                        // key not listed here stays.
                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        // commit, unlike apply, writes to storage before returning, so the
                        // removals are persisted before the next line launches the login screen.
                        edit.commit();

                        // The login screen is started before finish(), so the user lands on it
                        // rather than on whatever Activity lies beneath this one.
                        context.startActivity(new Intent(context, LoginActivity.class));

                        // Ends the live Activity so back navigation cannot return to a screen
                        // whose session the server rejected.
                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<ExitBean> call, Throwable t) {
                // Network errors, timeouts and failures to convert the body land here rather than
                // in onResponse, and are passed to the view unchanged.
                view.onError(t);
            }
        });
    }

    @Override
    public void deleteFile() {
        String channelId = view.getChannelId();
        // deleteBody() must already be serialized JSON; the model sends it verbatim without
        // checking it.
        String deleteBody = view.deleteBody();

        // A MediaType carrying charset=utf-8 makes OkHttp encode the string as UTF-8 and send that
        // Content-Type with it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),deleteBody);

        // The channel ID travels alongside the body; the 401 and error branches that follow are
        // the same as in exitChannel.
        RetrofitUtils.getInstance(context).del_channel_file("", channelId,requestBody).enqueue(new Callback<DeleteBean>() {
            @Override
            public void onResponse(Call<DeleteBean> call, Response<DeleteBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<DeleteBean> call, Throwable t) {
                view.onError(t);
            }
        });
    }

    @Override
    public void getChannelFile() {
        String channelId = view.getChannelId();

        // Fetches the channel's file list bean; the 401 handling mirrors exitChannel.
        RetrofitUtils.getInstance(context).channel_file("", channelId).enqueue(new Callback<ChannelFileBean>() {
            @Override
            public void onResponse(Call<ChannelFileBean> call, Response<ChannelFileBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        // Unlike the fixed toast in exitChannel, this branch builds an ErrorBean
                        // from the failed response and toasts its message.
                        ErrorBean errorBean = ErrorBean.of(response);
                        Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<ChannelFileBean> call, Throwable t) {
                view.onError(t);
            }
        });
    }

    @Override
    public void startLive() {
        String channelId = view.getChannelId();

        // getStr() supplies the whole course update as a JSON string; the view decides its shape.
        String courseBody = view.getStr();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), courseBody);

        // Sends the course JSON for the channel. Non-200 codes other than 401 show the ErrorBean
        // message, as in getChannelFile.
        RetrofitUtils.getInstance(context).update_course("", channelId, requestBody).enqueue(new Callback<UpdateChannelBean>() {
            @Override
            public void onResponse(Call<UpdateChannelBean> call, Response<UpdateChannelBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        ErrorBean errorBean = ErrorBean.of(response);
                        Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<UpdateChannelBean> call, Throwable t) {
                view.onError(t);
            }
        });
    }

    @Override
    public void getMeetingDetail() {
        // Uses the meeting ID instead of the channel ID. getMeetting reads the same value but
        // calls a different endpoint and judges success differently.
        String meetingId = view.getMeetingId();

        RetrofitUtils.getInstance(context).get_live_meeting("", meetingId).enqueue(new Callback<MeetingDetailBean>() {
            @Override
            public void onResponse(Call<MeetingDetailBean> call, Response<MeetingDetailBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<MeetingDetailBean> call, Throwable t) {
                view.onError(t);
            }
        });
    }

    @Override
    public void ossCallBack() {
        // getOss() returns a ready JSON string sent as the body; the model adds only the channel
        // ID.
        String ossBody = view.getOss();
        String channelId = view.getChannelId();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ossBody);


        // Codes other than 200 and 401 get the fixed server-error toast, not an ErrorBean message.
        RetrofitUtils.getInstance(context).upload_callback("", channelId, requestBody).enqueue(new Callback<OssCallBackBean>() {
            @Override
            public void onResponse(Call<OssCallBackBean> call, Response<OssCallBackBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<OssCallBackBean> call, Throwable t) {
                view.onError(t);
                // Logs the Throwable after notifying the view; this is the only handler that also
                // writes failures to Logcat.
                Log.e("456123", "onFailure: "+t);
            }
        });
    }

    @Override
    public void channelUser() {
        String channelId = view.getChannelId();
        String userBody = view.getChannelUser();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), userBody);
        RetrofitUtils.getInstance(context).channel_user("", channelId, requestBody).enqueue(new Callback<ChannelUserBean>() {
            @Override
            public void onResponse(Call<ChannelUserBean> call, Response<ChannelUserBean> response) {
                // There is no status-code check here. Retrofit leaves body() null for non-2xx
                // responses, so errors, including 401, produce no callback and no logout.
                if (response.body() != null) {
                    // The view is called only when the payload's data field is present; a 200
                    // without it produces no callback at all.
                    if (response.body().getData() != null) {
                        view.onSuccess(response.body());
                    }


                }
            }

            // Transport failures are ignored; onError is not called for this request.
            @Override
            public void onFailure(Call<ChannelUserBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void chnnelDetail() {
        String channelId = view.getChannelId();

        // Same 200/401/toast branching as exitChannel, but a transport failure below is not
        // reported to the view.
        RetrofitUtils.getInstance(context).get_channel_detail("", channelId).enqueue(new Callback<ChannelDetailBean>() {
            @Override
            public void onResponse(Call<ChannelDetailBean> call, Response<ChannelDetailBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<ChannelDetailBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void getMeetting() {
        String meetingId = view.getMeetingId();

        // As in channelUser, success means a non-null body with non-null data, not a status code,
        // so a 401 does not return to the login screen.
        RetrofitUtils.getInstance(context).meeting_detail("", meetingId).enqueue(new Callback<MeetingShareBean>() {
            @Override
            public void onResponse(Call<MeetingShareBean> call, Response<MeetingShareBean> response) {
                if (response.body() != null) {
                    if (response.body().getData() != null) {
                        view.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingShareBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void ppt_changed_page() {
        String channelId = view.getChannelId();
        // getPptStr() carries the page-change JSON; the result reaches the view through
        // onSuccess(PptPageBean).
        String pptStr = view.getPptStr();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), pptStr);

        // Uses the shared 200/401 branching, shows the ErrorBean message for other codes and
        // ignores transport failures.
        RetrofitUtils.getInstance(context).ppt_changed_page("", channelId,requestBody).enqueue(new Callback<PptPageBean>() {
            @Override
            public void onResponse(Call<PptPageBean> call, Response<PptPageBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        ErrorBean errorBean = ErrorBean.of(response);
                        Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<PptPageBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void getHistoryMessage() {
        String channelId = view.getChannelId();

        // Takes only the channel ID with no body. Results follow the shared 200/401 branching, and
        // failures are ignored.
        RetrofitUtils.getInstance(context).history_message("",channelId).enqueue(new Callback<HistoryMessageBean>() {
            @Override
            public void onResponse(Call<HistoryMessageBean> call, Response<HistoryMessageBean> response) {
                if (response.code() != 200) {
                    if (response.code() == 401) {
                        //token过期
                        SharedPreferences.Editor edit = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();

                        edit.remove(Constant.SP_TOKEN);
                        edit.remove("hospital");
                        edit.remove("username");
                        edit.remove("ISREMENBER");

                        edit.commit();

                        context.startActivity(new Intent(context, LoginActivity.class));

                        context.finish();

                    } else {
                        Toast.makeText(context, "服务器内部错误。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<HistoryMessageBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void sendMessage() {
        String channelId = view.getChannelId();
        String message = view.getMessage();

        // Builds the body here instead of asking the view for JSON, wrapping the text as a single
        // field.
        Map<String,Object> map =new HashMap<>();
        map.put("message",message);

        // Gson escapes the text, so say "hi" becomes {"message":"say \"hi\""}. A null message is
        // left out by Gson's default, giving {}.
        String messageBody = new Gson().toJson(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),messageBody);

        RetrofitUtils.getInstance(context).chat("",channelId,requestBody).enqueue(new Callback<SendMessageBean>() {
            @Override
            public void onResponse(Call<SendMessageBean> call, Response<SendMessageBean> response) {
                // Every response is handed to the view whatever its status code; for non-2xx codes
                // the body is null.
                view.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<SendMessageBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void get_oss_config() {
        // Takes no input from the view; it is the only request here without a channel or meeting
        // ID.
        RetrofitUtils.getInstance(context).get_oss_config("").enqueue(new Callback<OssConfigBean>() {
            @Override
            public void onResponse(Call<OssConfigBean> call, Response<OssConfigBean> response) {
                // A non-null body means a 2xx response with a parsed payload. Anything else,
                // including 401, gives no callback.
                if (response.body() != null) {
                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<OssConfigBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void share_video() {
        String channelId = view.getChannelId();
        // getShareVideo() supplies the JSON body, which is sent as is.
        String shareVideo = view.getShareVideo();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),shareVideo);
        // Success here is any non-null body rather than exactly 200, so a 201 with a payload also
        // reaches the view.
        RetrofitUtils.getInstance(context).share_video("",channelId,requestBody).enqueue(new Callback<ShareVideoBean>() {
            @Override
            public void onResponse(Call<ShareVideoBean> call, Response<ShareVideoBean> response) {
                // A refusal has no body: its message is shown instead.
                if (response.body() != null) {
                    view.onSuccess(response.body());
                } else {
                    // Builds an ErrorBean from the failed response and toasts its message. Unlike
                    // the status-checked methods, a 401 here does not clear the login.
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ShareVideoBean> call, Throwable t) {

            }
        });

    }

    @Override
    public void setAudienceChat() {
        String channelId = view.getChannelId();
        String isChatStr = view.getIsChatStr();
        // The audience member's uid is passed to update_rtm_user together with the channel ID.
        String audicenUid = view.getAudicenUid();

        // getIsChatStr() is the JSON body holding the new chat setting.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), isChatStr);

        RetrofitUtils.getInstance(context).update_rtm_user("",channelId,audicenUid,requestBody).enqueue(new Callback<UpdateRtmUserBean>() {
            @Override
            public void onResponse(Call<UpdateRtmUserBean> call, Response<UpdateRtmUserBean> response) {
                // The result goes to the view whatever the status; the body is null for non-2xx
                // codes.
                view.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UpdateRtmUserBean> call, Throwable t) {

            }
        });
    }
}
