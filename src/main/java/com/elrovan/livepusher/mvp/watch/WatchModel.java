/*
 * Runs the watch screen's five server calls. Each reads its inputs from the WatchView, runs
 * asynchronously through Retrofit and sends its result back to the view. The search, watch and
 * file requests post the bare id string as the body. The history and send requests wrap their
 * values in a JSON object through Gson. Non-200 replies usually end in a toast rather than
 * reaching the view, and network failures go to onError. For a send, a 401 clears the stored login
 * and opens the login screen.
 */
package com.elrovan.livepusher.mvp.watch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;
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

public class WatchModel implements WatchPresenter {

    private WatchView view;
    private Context context;

    /**
     * context is used for the Retrofit instance, toasts, shared preferences and starting the login
     * screen.
     */
    public WatchModel(Context context, WatchView view)
    {
        this.context = context;
        this.view = view;
    }


    @Override
    public void search_meeting() {

        String channelId = view.getChannelId();
        // The body is the channel id text itself, not a JSON object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), channelId);

        RetrofitUtils.getInstance(context).search_meeting("",body).enqueue(new Callback<SearchMeetingBean>() {
            @Override
            public void onResponse(Call<SearchMeetingBean> call, Response<SearchMeetingBean> response) {
                // Every HTTP status reaches onSuccess. For a non-2xx response, Retrofit's body()
                // is null, which the view shows as nothing found, and the error's message shows.
                view.onSuccess(response.body());
                if (response.code() != 200) {
                    Toast.makeText(context, ErrorBean.of(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
                public void onFailure(Call<SearchMeetingBean> call, Throwable t) {
                view.onError(t);
                }
            });
    }

    @Override
    public void watch_meeting() {
        String meettingId = view.getMeettingId();

        // As in the search, the body is the bare meeting id.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), meettingId);

        RetrofitUtils.getInstance(context).watch_meeting("",body).enqueue(new Callback<WatchMeetingBean>() {
            @Override
            public void onResponse(Call<WatchMeetingBean> call, Response<WatchMeetingBean> response) {
                // Only 200 reaches the view. Any other status, even another 2xx, ends in a toast
                // only.
                if (response.code() == 200) {
                    view.onSuccess(response.body());
                } else {
                    Toast.makeText(context, ErrorBean.of(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<WatchMeetingBean> call, Throwable t) {
                view.onError(t);

            }
        });
    }

    @Override
    public void get_meeting_files() {

        String meettingId = view.getMeettingId();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), meettingId);

        // Follows the same rule: only 200 reaches the view, and everything else becomes a toast.
        RetrofitUtils.getInstance(context).get_meeting_files("",body).enqueue(new Callback<ChannelFileBean>() {
            @Override
            public void onResponse(Call<ChannelFileBean> call, Response<ChannelFileBean> response) {
                if (response.code() == 200) {
                    view.onSuccess(response.body());
                } else {
                    Toast.makeText(context, ErrorBean.of(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChannelFileBean> call, Throwable t) {
                view.onError(t);

            }
        });
    }

    @Override
    public void get_history_message() {
        String meettingId = view.getMeettingId();
        Map<String, Object> params = new HashMap<>();
        // The body is {"meeting_id": id}.
        params.put("meeting_id", meettingId);
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);

        RetrofitUtils.getInstance(context).get_history_message("",body).enqueue(new Callback<HistoryMessageBean>() {
            @Override
            public void onResponse(Call<HistoryMessageBean> call, Response<HistoryMessageBean> response) {
                if (response.code() == 200) {
                    view.onSuccess(response.body());
                } else {
                    Toast.makeText(context, ErrorBean.of(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HistoryMessageBean> call, Throwable t) {
                view.onError(t);

            }
        });
    }

    @Override
    public void send_channel_message() {

        String meettingId = view.getMeettingId();
        String message=view.getMessage();
        Map<String, Object> params = new HashMap<>();
        params.put("meeting_id", meettingId);
        // Gson escapes the message text, so quotes or newlines that are typed keep the JSON valid.
        params.put("message", message);
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);

        RetrofitUtils.getInstance(context).send_channel_message("",body).enqueue(new Callback<SendMessageBean>() {
            @Override
            public void onResponse(Call<SendMessageBean> call, Response<SendMessageBean> response) {
                if(response.code() == 200){
                    view.onSuccess(response.body());
                }else if(response.code() == 401){
                    //清空SP中的登录缓存
                    SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit();
                    // Removes the token, hospital, username and remember flag. commit writes them
                    // at once, before the login screen opens.
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    // The view gets no callback on a 401, so the typed message is never shown or
                    // broadcast.
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<SendMessageBean> call, Throwable t) {
                // Network and conversion failures reach the view without a toast from here.
                view.onError(t);

            }
        });
    }
}
