/*
 * Looks up a meeting by the channel id typed into the search box and opens its live view. The
 * keyboard's search action calls WatchModel.search_meeting, and that result fills a result card
 * through onSuccess. Tapping the card calls watch_meeting, whose result starts WatchLiveActivity.
 * getChannelId and getMeettingId build the JSON bodies from the typed text and the stored meeting
 * id.
 */
package com.elrovan.livepusher.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;
import com.elrovan.livepusher.mvp.watch.WatchModel;
import com.elrovan.livepusher.mvp.watch.WatchView;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, WatchView {
    private TextView mTvExplain, mTvTitle, mTvProjectName, mTvTime;
    private ImageView mIvExplain, mIvClear, mIvState;
    private EditText mEtSearch;
    private CardView mRlSearched;
    private WatchModel mWatchModel;
    /**
     * Set by a successful search; getMeettingId sends it, and it is passed on as the meetting_id
     * extra.
     */
    private int mMeeting_id;
    /**
     * Set only when a search succeeds; the live view opens only while it is true.
     */
    private boolean mSuccess;
    private String mAppId, mRtmToken;
    private int mChannelId;
    private int mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mTvExplain = findViewById(R.id.tv_search_explain);
        mIvExplain = findViewById(R.id.iv_search_explain);
        mIvClear = findViewById(R.id.iv_clear);
        LinearLayout mLlBack = findViewById(R.id.ll_back);
        mEtSearch = findViewById(R.id.et_search);
        mRlSearched = findViewById(R.id.rl_searched_data);
        mTvTitle = findViewById(R.id.tv_project_title);
        mTvProjectName = findViewById(R.id.tv_project_name);
        mTvTime = findViewById(R.id.tv_searched_time);
        mIvState = findViewById(R.id.iv_searched_state);
        mLlBack.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mWatchModel = new WatchModel(this, this);
        // The clear icon starts hidden and appears after any text change.
        mIvClear.setVisibility(View.GONE);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIvClear.setVisibility(View.VISIBLE);
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; other editor actions return false, so
                // their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mWatchModel.search_meeting();
                    return true;
                } else
                    return false;
            }
        });
        mRlSearched.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_clear:
                // An empty box does nothing. setText("") fires afterTextChanged, which shows the
                // clear icon again, so hiding it has to come after.
                if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                    mEtSearch.setText("");
                    mIvClear.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_searched_data:
                mWatchModel.watch_meeting();
                break;
        }
    }

    @Override
    public String getChannelId() {
        // Body is {"channel_id": text}, with the text sent as a string exactly as typed.
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", mEtSearch.getText().toString());
        return new Gson().toJson(map);
    }

    @Override
    public String getMeettingId() {
        // The id is 0 until a search succeeds.
        Map<String, Object> map = new HashMap<>();
        map.put("meeting_id", mMeeting_id);
        return new Gson().toJson(map);
    }

    @Override
    public void onSuccess(SearchMeetingBean searchMeetingBean) {
        // A null bean or null data shows the no-data image and hides the card. A result whose
        // success flag is false opens AttendanceResultActivity and leaves this page as it was.
        if (searchMeetingBean != null && searchMeetingBean.getData() != null) {
            if (searchMeetingBean.getData().isSuccess()) {
                mRlSearched.setVisibility(View.VISIBLE);
                mIvExplain.setVisibility(View.GONE);
                mTvExplain.setVisibility(View.GONE);
                mTvTitle.setText(searchMeetingBean.getData().getMeeting().getName());
                mTvProjectName.setText(searchMeetingBean.getData().getMeeting().getProject().getName());
                mTvTime.setText(searchMeetingBean.getData().getMeeting().getStart_time());
                mMeeting_id = searchMeetingBean.getData().getMeeting_id();
                // courseState 0 shows the not-live icon; any other value shows the live icon.
                if (searchMeetingBean.getData().getCourseState() == 0) {
                    mIvState.setImageResource(R.mipmap.icon_unliving);
                } else {
                    mIvState.setImageResource(R.mipmap.icon_living);
                }
                mSuccess = searchMeetingBean.getData().isSuccess();
            } else {
                startActivity(new Intent(SearchActivity.this, AttendanceResultActivity.class));
            }
        } else {
            mRlSearched.setVisibility(View.GONE);
            mIvExplain.setVisibility(View.VISIBLE);
            mTvExplain.setVisibility(View.VISIBLE);
            mIvExplain.setVisibility(View.VISIBLE);
            mIvExplain.setImageResource(R.mipmap.icon_search_nodata);
        }
    }

    @Override
    public void onSuccess(WatchMeetingBean watchMeetingBean) {
        // These fields are stored even when the live view is not opened.
        mAppId = watchMeetingBean.getData().getAppId();
        mRtmToken = watchMeetingBean.getData().getRtmToken();
        mChannelId = watchMeetingBean.getData().getChannelId();
        mUid = watchMeetingBean.getData().getUid();
        // Opens the live view only after a successful search, and only with a non-empty app id and
        // RTM token.
        if (mSuccess && !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mRtmToken)) {
            Intent intent = new Intent(SearchActivity.this, WatchLiveActivity.class);
            intent.putExtra("meetting_id", mMeeting_id);
            intent.putExtra("appId", mAppId);
            intent.putExtra("uid", mUid);
            intent.putExtra("rtmToken", mRtmToken);
            intent.putExtra("channelId", mChannelId);
            startActivity(intent);
        }
    }

    @Override
    public String getMessage() {
        return null;
    }

    /**
     * The remaining results are ignored, and so are errors.
     */
    @Override
    public void onSuccess(ChannelFileBean channelFileBean) {

    }

    @Override
    public void onSuccess(HistoryMessageBean historyMessageBean) {

    }

    @Override
    public void onSuccess(SendMessageBean sendMessageBean) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
