/*
 * Shows the signed-in user's meetings in a list and sends taps on to other screens. onCreate wires
 * the three top controls to onClick, builds an adapter over mMeetings and then calls
 * getMeetingList. That call's reply refills the same list in place and notifies the adapter. Each
 * bound row shows the meeting's name, start time and live state. Its enter button starts the
 * courseware upload with the meeting's channel_id and id, and a tap elsewhere on the row opens the
 * meeting details with the id. A 401 reply clears the stored login and hands over to the login
 * screen; any other non-200 status is shown as a toast.
 */
package com.elrovan.livepusher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.MeetingListBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.CoursewareUploadActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.MeetingDetailsActivity;
import com.elrovan.livepusher.mvp.PersonalCenterActivity;
import com.elrovan.livepusher.mvp.SearchActivity;
import com.elrovan.livepusher.mvp.TipActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the signed-in user's meetings. A row opens the meeting's details, its "进入直播"
 * button the courseware upload before going live; the top controls open search, the personal
 * center and the instructions.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the latest instance in onCreate; PersonalCenterActivity finishes it on logout.
     */
    public static Activity mActivity;
    /**
     * The adapter gets this same list object, so it must be changed in place, never reassigned.
     * The row click listener reads it too, and an adapter position indexes it directly.
     */
    private final List<MeetingListBean.DataBean> mMeetings = new ArrayList<>();
    private CommonAdapter<MeetingListBean.DataBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        findViewById(R.id.tv_main_search).setOnClickListener(this);
        findViewById(R.id.tv_main_personal).setOnClickListener(this);
        findViewById(R.id.tv_main_tip).setOnClickListener(this);
        RecyclerView rvMeeting = findViewById(R.id.rv_meeting);
        // convert runs each time a row is bound or rebound, so everything set here must be set for
        // every row.
        mAdapter = new CommonAdapter<MeetingListBean.DataBean>(this, R.layout.item_meeting, mMeetings) {
            @Override
            protected void convert(ViewHolder holder, MeetingListBean.DataBean meeting, int position) {
                holder.setText(R.id.tv_meeting_name, meeting.getName());
                holder.setText(R.id.tv_meeting_start, meeting.getStart_time());
                // courseState 0 means not live, as on the search screen.
                holder.setText(R.id.tv_meeting_state, meeting.getCourseState() == 0 ? "未开播" : "直播中");
                TextView tvEnterLive = holder.getView(R.id.tv_enter_live);
                // Holders are recycled, so the listener is set again on every bind. This replaces
                // the one left by the meeting that used the view before, and the button always
                // carries the meeting now shown.
                tvEnterLive.setOnClickListener(v -> {
                    Intent intent = new Intent(MainActivity.this, CoursewareUploadActivity.class);
                    intent.putExtra("channel_id", meeting.getChannel_id());
                    // The id is an int in the bean but goes out as a String extra, as it also does
                    // for the details screen.
                    intent.putExtra("meeting_id", String.valueOf(meeting.getId()));
                    startActivity(intent);
                });
            }
        };
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(MainActivity.this, MeetingDetailsActivity.class);
                intent.putExtra("meeting_id", String.valueOf(mMeetings.get(position).getId()));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        rvMeeting.setLayoutManager(new LinearLayoutManager(this));
        rvMeeting.setAdapter(mAdapter);
        // The list is fetched only here, so it loads once each time the screen is created.
        getMeetingList();
    }

    @Override
    public void onClick(View v) {
        // The ids handled here are exactly the three given this listener in onCreate.
        switch (v.getId()) {
            case R.id.tv_main_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.tv_main_personal:
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
            case R.id.tv_main_tip:
                startActivity(new Intent(this, TipActivity.class));
                break;
            default:
                break;
        }
    }

    private void getMeetingList() {
        // Retrofit on Android delivers these callbacks on the main thread, which is why onResponse
        // can update the adapter and start activities directly.
        RetrofitUtils.getInstance(this).meeting_list("").enqueue(new Callback<MeetingListBean>() {
            @Override
            public void onResponse(Call<MeetingListBean> call, Response<MeetingListBean> response) {
                // Only an exact 200 counts as success. Another 2xx status falls to the last
                // branch, where ErrorBean.of builds a message that names the status.
                if (response.code() == 200) {
                    // A null body or null data leaves the previous rows in place, while an empty
                    // data list clears them.
                    if (response.body() != null && response.body().getData() != null) {
                        mMeetings.clear();
                        mMeetings.addAll(response.body().getData());
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (response.code() == 401) {
                    // Same as the other screens: the stored login is cleared synchronously, then
                    // login opens and this screen closes.
                    SharedPreferences preferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    // Finishing here takes the home screen off the back stack, so going back from
                    // login does not return to it.
                    finish();
                } else {
                    // An empty or non-JSON error body still gives a message. For example, a 500
                    // with an HTML body shows the fallback text containing 500.
                    ErrorBean bean = ErrorBean.of(response);
                    Toast.makeText(MainActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MeetingListBean> call, Throwable t) {
            }
        });
    }
}
