/*
 * Runs the watch screen for one meeting. It plays a live stream or a warm-up video, shows details,
 * slides and chat in three tabs, and builds a shareable poster bitmap. The meeting id, chat app
 * id, uid, token and channel id come from the launching Intent. onCreate asks WatchModel for the
 * meeting and its files, logs the chat client in and then joins the channel, and fetches share
 * info over Retrofit on its own path. The meeting result picks what the video area shows and fills
 * the details tab, the files result feeds the slides tab, and the share result renders an
 * offscreen poster into mBt. Channel text messages holding JSON then drive chat lines, slide
 * refreshes, chat muting and a reload of the playback state.
 */
package com.elrovan.livepusher.mvp;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.bean.MessageBean;
import com.elrovan.livepusher.bean.MessageTypeBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.watch.ChatFragment;
import com.elrovan.livepusher.mvp.watch.DetailFragment;
import com.elrovan.livepusher.mvp.watch.SlideFragment;
import com.elrovan.livepusher.mvp.watch.WatchAdapter;
import com.elrovan.livepusher.mvp.watch.WatchModel;
import com.elrovan.livepusher.mvp.watch.WatchView;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.ImageUtil;
import com.elrovan.livepusher.utils.ScreenUtil;
import com.elrovan.livepusher.utils.ShareUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the WatchView handed to its WatchModel, so the onSuccess overloads below take the
 * meeting and file results, and as the click listener for the follow, invitation and share
 * buttons.
 */
public class WatchLiveActivity extends BaseActivity implements WatchView, View.OnClickListener {
    private VideoView mVideoView;
    private ViewPager mViewPager;
    private android.app.Dialog mLoadingDialog;
    private FloatingActionButton mActionButton;
    private LinearLayout mLlMenu;
    /**
     * Meeting id from the "meetting_id" extra, 0 when the extra is absent. It goes into the
     * share-info request, the chat fragment's data and the JSON from getMeettingId.
     */
    private int mMeetting_id;
    List<Fragment> mFragments = new ArrayList<>();
    List<String> mStrings = new ArrayList<>();
    private TabLayout mTablayout;
    private DetailFragment mDetailFragment;
    private SlideFragment mSlideFragment;
    private ChatFragment mChatFragment;
    private WatchModel mWatchModel;
    /**
     * mAppId, mUid, mRtmToken and mChannelId come from the Intent in onCreate. They create the
     * chat client, give the login user id and name the channel. The ints default to 0 when their
     * extra is missing.
     */
    private String mAppId;
    private int mChannelId;
    private int mUid;
    /**
     * Latest channel member count from onMemberCountUpdated; the UI-thread runnable reads it to
     * fill mTvOnline.
     */
    private int membercount;
    private String mRtmToken;
    private boolean mInitialized;
    /**
     * Stays null if RtmClient.createInstance throws in initChat; onDestroy checks for that before
     * logging out.
     */
    private RtmClient mRtmClient;
    /**
     * Set in createAndJoinChannel. Both the back row and onDestroy leave, release and null it, so
     * whichever runs second skips it.
     */
    private RtmChannel mRtmChannel;
    private String mName;
    private String mMeeting_time;
    private List<WatchMeetingBean.DataBean.DocentsBean> mDocents;
    private boolean mIs_live;
    private String mLivePlayUrlM;
    private String mLivePlayUrlR;
    private TextView mTvOnline;
    /**
     * Poster bitmap drawn in initShareInfo once both of its images have loaded. It is null until
     * then, and the share dialog shows, sends and posts it.
     */
    private Bitmap mBt;
    private RelativeLayout mRlVideo;
    private IWXAPI mWxapi;
    /**
     * Starts true. While true the menu is kept pushed down by its own height, and the next button
     * tap slides it back up. showAnim flips it after every tap.
     */
    boolean isshow = true;
    private Handler mHandler = new Handler();
    private int mWidth;
    private int mHeight;
    /**
     * Play URL of the first warm-up video entry in the meeting config. It is empty when the config
     * has none, and then the start cover is shown instead.
     */
    private String mPlayURL;
    ImageView mIv_kv_image;
    ImageView mIv_qrcode;
    String mQr_code_url;
    List<MeetingDetailBean.DataBean.DocentsBean> list = new ArrayList<>();
    /**
     * Last mute-all value received in a cmd 3 message, passed on to the chat fragment.
     */
    private int mMuteAllChat;
    /**
     * Set together with the other share fields in getShareInfo, so a non-null value means every
     * field the share dialog reads has arrived.
     */
    private String mStart_time;
    private String mEnd_time;
    private String mKv_image;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> mMeetingDocent;
    /**
     * Title row of the offscreen poster built in initShareInfo; it is hidden both there and when
     * the full-size dialog opens.
     */
    private RelativeLayout mRvTitle;
    private String mUserName;
    /**
     * Root of the offscreen poster inflated in initShareInfo. The save action in the share dialog
     * draws this view into the image it stores.
     */
    RelativeLayout mLlImage;
    private String mTheme_color;
    /**
     * islive becomes 1 and mStreamState takes the message's stream state on cmd 11.
     * onSuccess(WatchMeetingBean) shows the end cover when the meeting is not live and these two
     * are 1 and 0.
     */
    private int mStreamState;
    private ImageView iv_no_living;
    private int islive;
    /**
     * End cover URL from the meeting config, or null when the config is missing.
     */
    private String mEnd_cover;

    /**
     * Wires the page and starts four async paths: the meeting and file requests through
     * WatchModel, chat login through initChat, and share info through getShareInfo. The extras
     * must be read before initChat, because createInstance, login and createChannel all use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_live);
        mInitialized = Vitamio.isInitialized(this);
        // Creates the IWXAPI client and registers the app id on it; ShareUtils later uses this
        // client to send the poster.
        mWxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
        mWxapi.registerApp(Constant.WXAPPID);
        // Asks for storage read and write access. A denial only shows a toast naming the denied
        // permissions, and the page carries on.
        PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                if (!allGranted) {
                    Toast.makeText(WatchLiveActivity.this, "These permissions are denied: " + deniedList, Toast.LENGTH_LONG).show();
                }
            }
        });
        Intent intent = getIntent();
        mMeetting_id = intent.getIntExtra("meetting_id", 0);
        mAppId = intent.getStringExtra("appId");
        mUid = intent.getIntExtra("uid", 0);
        mRtmToken = intent.getStringExtra("rtmToken");
        mChannelId = intent.getIntExtra("channelId", 0);
        mWatchModel = new WatchModel(WatchLiveActivity.this, this);
        mWatchModel.watch_meeting();
        mWatchModel.get_meeting_files();
        mTablayout = findViewById(R.id.tablayout_watch_live);
        mViewPager = findViewById(R.id.vp_watch_live);
        // The back row destroys the RtcEngine, then leaves, releases and nulls the chat channel,
        // so onDestroy finds it null and does not release it again.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RtcEngine.destroy();
                if (mRtmChannel != null) {
                    mRtmChannel.leave(null);
                    mRtmChannel.release();
                    mRtmChannel = null;
                }
                finish();
            }
        });
        iv_no_living = findViewById(R.id.iv_no_living);
        LinearLayout llShare = findViewById(R.id.iv_share);
        mActionButton = findViewById(R.id.actionbutton);
        mLlMenu = findViewById(R.id.ll_menu);
        ImageView follow = findViewById(R.id.iv_follow);
        ImageView share = findViewById(R.id.iv_invitation);
        mTvOnline = findViewById(R.id.tv_online);
        mVideoView = findViewById(R.id.vitamio);
        mRlVideo = findViewById(R.id.rl_video);
        // Runs after the extras are read, since the chat client, login and channel need the app
        // id, token, uid and channel id.
        initChat();
        // Created before getShareInfo runs, because that request's response closes this dialog.
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(this, "");
        mDetailFragment = new DetailFragment();
        mSlideFragment = new SlideFragment();
        mChatFragment = new ChatFragment();
        // The fragment list and the title list are passed together to WatchAdapter, so keep them
        // in the same order: details, slides, chat.
        mFragments.add(mDetailFragment);
        mFragments.add(mSlideFragment);
        mFragments.add(mChatFragment);
        mStrings.add("详情");
        mStrings.add("幻灯片");
        mStrings.add("互动聊天");
        WatchAdapter watchAdapter = new WatchAdapter(getSupportFragmentManager(), mFragments, mStrings);
        mViewPager.setAdapter(watchAdapter);
        mTablayout.addTab(mTablayout.newTab().setText("详情"));
        mTablayout.addTab(mTablayout.newTab().setText("幻灯片"));
        mTablayout.addTab(mTablayout.newTab().setText("互动聊天"));
        mTablayout.setupWithViewPager(mViewPager);
        // With three pages, a limit of 3 covers every other page from any position, so none of the
        // three fragments is torn down while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        // The menu is made visible first; showAnim then only moves it, so hiding it slides it away
        // rather than changing its visibility.
        mActionButton.setOnClickListener(v -> {
            mLlMenu.setVisibility(View.VISIBLE);
            showAnim(mLlMenu);
        });
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        llShare.setOnClickListener(this);
        // Called last, once mLoadingDialog exists for its response to close.
        getShareInfo();
    }

    /**
     * Runs on focus changes rather than in onCreate, where a view's height is still 0 before
     * layout. While isshow is true, each focus change pushes the menu down by its own height over
     * 300 ms, which keeps it out of place until the button brings it up.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isshow) {
            float height = mLlMenu.getHeight();
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mLlMenu, "translationY", 0, height);
            translationY.setDuration(300);
            translationY.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_follow:
                // The follow dialog wraps its content and closes on a touch outside it.
                Dialog dialog = CustomDialogUtil.showDialog(this, R.layout.item_follow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                TextView savepic = dialog.findViewById(R.id.tv_savepic);
                ImageView iv_wx = dialog.findViewById(R.id.iv_wx_account);
                // Saves the image shown in the dialog's iv_wx_account view to the gallery, then
                // closes the dialog.
                savepic.setOnClickListener(v1 -> {
                    save(iv_wx);
                    dialog.dismiss();
                });
                break;
            case R.id.iv_invitation:
            case R.id.iv_share:
                // The share dialogs show what getShareInfo brings, so they open once it has come.
                if (mStart_time != null) {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * Opens the share sheet on mBt, the poster drawn by initShareInfo; mBt is null until both of
     * its image loads finish. From here the user can open a full-size poster, send mBt to a chat,
     * copy invitation text and post to the timeline, or save the offscreen poster.
     */
    private void showShareDialog() {
        // Multiplying before dividing keeps the int maths close: a 1080 px wide screen gives 1080
        // * 4 / 5 = 864 px for the dialog width.
        Dialog dialog = CustomDialogUtil.showDialog(this, R.layout.item_share, ScreenUtil.getScreenWidth(this) * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        ImageView shareImage = dialog.findViewById(R.id.iv_share_pic);
        Glide.with(this).load(mBt).into(shareImage);
        LinearLayout close = dialog.findViewById(R.id.iv_close_share);
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Tapping the preview opens a full-screen dialog that rebuilds the poster from the share
        // fields, the same way initShareInfo builds the offscreen copy.
        shareImage.setOnClickListener(v -> {
            Dialog dialogBigImage = CustomDialogUtil.showDialog(this, R.layout.item_share_detail, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
            dialogBigImage.show();
            dialogBigImage.setCancelable(true);
            mIv_kv_image = dialogBigImage.findViewById(R.id.iv_kv_image);
            TextView name = dialogBigImage.findViewById(R.id.tv_name_share);
            TextView time = dialogBigImage.findViewById(R.id.tv_time_share);
            mIv_qrcode = dialogBigImage.findViewById(R.id.iv_qrcode);
            View llBg = dialogBigImage.findViewById(R.id.view_bg);
            name.setText(mName);
            // Returning true consumes ACTION_DOWN too, which Android needs before it sends the
            // matching ACTION_UP. So lifting a finger anywhere on the poster closes the dialog.
            dialogBigImage.findViewById(R.id.ll_share_image).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dialogBigImage.dismiss();
                    }
                    return true;
                }
            });
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each time is split on the space into date and clock parts, then the date on dashes:
            // "YYYY-MM-DD hh:mm:ss" becomes "YYYY/MM/DD/  hh:mm:ss". A value with no space, or
            // with fewer than two dashes in its date, makes these index lookups throw
            // ArrayIndexOutOfBoundsException.
            String startDate = mStart_time.split(" ")[0];
            String startTime = mStart_time.split(" ")[1];
            String endDate = mEnd_time.split(" ")[0];
            String endTime = mEnd_time.split(" ")[1];
            String startText = startDate.split("-")[0] + "/" + startDate.split("-")[1] + "/" + startDate.split("-")[2] + "/  " + startTime;
            String endText = endDate.split("-")[0] + "/" + endDate.split("-")[1] + "/" + endDate.split("-")[2] + "/  " + endTime;
            time.setText(startText + "  " + endText);
            // mRvTitle belongs to the offscreen view from initShareInfo, not to this dialog, so
            // this hides that poster's title row again.
            mRvTitle.setVisibility(View.GONE);
            // Color.parseColor throws IllegalArgumentException for a string it cannot read; a null
            // or empty theme colour skips the call and keeps the layout's background.
            if (!TextUtils.isEmpty(mTheme_color)) {
                llBg.setBackgroundColor(Color.parseColor(mTheme_color));
            }
            initDoctor(dialogBigImage.findViewById(R.id.rv_doctor));
            // The QR request starts only inside the key visual's callback, so the two images load
            // one after the other. Both callbacks write through the fields mIv_kv_image and
            // mIv_qrcode, which this tap has just pointed at the dialog's views.
            Glide.with(this).asBitmap().load(mKv_image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    mIv_kv_image.setImageBitmap(resource);
                    Glide.with(WatchLiveActivity.this).asBitmap().load(mQr_code_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mIv_qrcode.setImageBitmap(resource);
                        }
                    });
                }
            });
        });
        LinearLayout share_wx = dialog.findViewById(R.id.ll_share_wx);
        LinearLayout share_friends = dialog.findViewById(R.id.ll_share_moments);
        LinearLayout save_img = dialog.findViewById(R.id.ll_save_image);
        TextView copy_content = dialog.findViewById(R.id.tv_copy_content);
        TextView meeting_content = dialog.findViewById(R.id.tv_meeting_content);
        RelativeLayout ll_copy = dialog.findViewById(R.id.ll_share_content);
        LinearLayout ll_finsh = dialog.findViewById(R.id.ll_save_finsih);
        View iv_close = dialog.findViewById(R.id.iv_close_copy);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The sheet opens on the copy panel; choosing the moments option swaps in the
        // ll_save_finsih panel instead.
        ll_copy.setVisibility(View.VISIBLE);
        ll_finsh.setVisibility(View.GONE);
        // Sends mBt as an image through ShareUtils.shareImage and closes the sheet.
        share_wx.setOnClickListener(v -> {
            ShareUtils.shareImage(WatchLiveActivity.this, mWxapi, mBt);
            dialog.dismiss();
        });
        share_friends.setOnClickListener(v -> {
            ll_copy.setVisibility(View.GONE);
            ll_finsh.setVisibility(View.VISIBLE);
        });
        // Lecturer text is "讲师" followed by one 【hospital + name】 block per lecturer of the
        // share info, which is empty when it names none.
        StringBuffer sb = new StringBuffer();
        sb.append("讲师");
        for (MeetingShareBean.DataBean.MeetingDocentBean bean : mMeetingDocent) {
            sb.append("【" + bean.getHospital().getName() + bean.getName() + "】");
        }
        meeting_content.setText("参与【" + mName + "】," + sb + "将为大家带来精彩内容。\n我们【" + mStart_time + "】不见不散。");
        // Puts the same invitation text shown in meeting_content on the clipboard, then shares mBt
        // to the timeline and closes the sheet.
        copy_content.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); //获得一个剪切板管理器
            clipboardManager.setText("参与【" + mName + "】," + sb + "将为大家带来精彩内容。\n我们【" + mStart_time + "】不见不散。"); //装入文本内容
            ShareUtils.shareImageTimeline(this, mWxapi, mBt);
            dialog.dismiss();
        });
        // Saves a bitmap drawn from mLlImage, the offscreen poster root, one second after the tap,
        // while the sheet closes at once. mHandler was created on the thread that built the
        // activity, so the save runs on that thread.
        save_img.setOnClickListener(v -> {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.saveImageToGallery(WatchLiveActivity.this, ImageUtil.loadBitmapFromView(mLlImage));
                }
            },1000);
            dialog.dismiss();
        });
    }

    /**
     * Fills the lecturer list with one row per entry of mMeetingDocent, showing the lecturer's
     * name and the hospital name in the job field.
     */
    private void initDoctor(RecyclerView rv_doctor) {
        CommonAdapter<MeetingShareBean.DataBean.MeetingDocentBean> adapter = new CommonAdapter<MeetingShareBean.DataBean.MeetingDocentBean>(this, R.layout.item_rv_doctor, mMeetingDocent) {
            @Override
            protected void convert(ViewHolder holder, MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean, int position) {
                holder.setText(R.id.tv_name, meetingDocentBean.getName());
                holder.setText(R.id.tv_job, meetingDocentBean.getHospital().getName());
            }
        };
        rv_doctor.setLayoutManager(new LinearLayoutManager(this));
        rv_doctor.setAdapter(adapter);
    }

    /**
     * Draws the given view into a bitmap with ImageUtil and writes it to the gallery; the success
     * toast shows without checking what saveImageToGallery did.
     */
    private void save(ImageView imageView) {
        ImageUtil.saveImageToGallery(this, ImageUtil.loadBitmapFromView(imageView));
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * With isshow true the menu slides from its height up to 0 and the button turns 0 to 180
     * degrees; otherwise it slides from 0 down to its height and the button turns back. For a 200
     * px menu the first tap animates translationY 200 to 0, and the next tap animates 0 to 200.
     */
    private void showAnim(LinearLayout mLlMenu) {
        float startY, endY = 0;
        startY = mLlMenu.getHeight();
        if (isshow) {
            closeMenu();
        } else {
            openMenu();
            endY = startY;
            startY = 0;
        }
        //平移
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mLlMenu, "translationY", startY, endY);
        translationY.setDuration(500);
        translationY.start();
        isshow = !isshow;
    }

    /**
     * Turns the action button half a turn, from 0 to 180 degrees over 500 ms, as the menu slides
     * up.
     */
    private void closeMenu() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mActionButton, "rotation", 0, 180);
        rotation.setDuration(500);
        rotation.start();
    }

    /**
     * Turns the action button back from 180 to 0 degrees over 500 ms, as the menu slides away.
     */
    private void openMenu() {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mActionButton, "rotation", 180, 0);
        rotation.setDuration(500);
        rotation.start();
    }

    /**
     * Fetches the meeting's share info by id. On a 200 with data it stores the key visual, times,
     * name, QR URL, lecturers and theme colour, then builds the poster. A 401 signs the user out,
     * and any other code shows the server's message.
     */
    private void getShareInfo() {
        String token = "";
        Call<MeetingShareBean> subCall = RetrofitUtils.getInstance(this).meeting_detail(token, String.valueOf(mMeetting_id));
        subCall.enqueue(new Callback<MeetingShareBean>() {
            @Override
            public void onResponse(@NonNull Call<MeetingShareBean> call, @NonNull Response<MeetingShareBean> response) {
                // The loading dialog closes on every HTTP response; onFailure only shows a toast
                // and leaves it as is.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            MeetingShareBean.DataBean dataBean = response.body().getData();
                            mKv_image = dataBean.getProject().getKv_image();
                            mStart_time = dataBean.getStart_time();
                            mEnd_time = dataBean.getEnd_time();
                            mName = dataBean.getName();
                            // The mini-app QR code is preferred, and the plain QR URL is used only
                            // when it is null or empty.
                            if (TextUtils.isEmpty(dataBean.getMiniapp_qr_code())) {
                                mQr_code_url = dataBean.getQr_code_url();
                            } else {
                                mQr_code_url = dataBean.getMiniapp_qr_code();
                            }

                            mMeetingDocent = dataBean.getMeetingDocent();
                            mTheme_color = dataBean.getProject().getTheme_color();
                            // Runs after mStart_time, mEnd_time and the other fields above are
                            // set, since initShareInfo splits the times and reads every one of
                            // them.
                            initShareInfo();
                        }
                    }
                } else if (response.code() == 401) {
                    // A 401 removes the saved token, hospital, username and remember flag, opens
                    // LoginActivity and closes this page, whose onDestroy then releases chat.
                    SharedPreferences spSecret = getSharedPreferences(Constant.SP_FILE_NAME,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spSecret.edit();
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    startActivity(new Intent(WatchLiveActivity.this, LoginActivity.class));
                    finish();
                } else {
                    // Any other status is turned into an ErrorBean, and its message is shown as a
                    // toast.
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(WatchLiveActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<MeetingShareBean> call, @NonNull Throwable t) {
                Toast.makeText(WatchLiveActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any exception from createInstance is printed and swallowed; mRtmClient then stays null and
     * chatLogin is never called, so the page runs without chat.
     */
    private void initChat() {
        try {
            mRtmClient = RtmClient.createInstance(this, mAppId, new MyRtmClientListener());
            chatLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with the uid written as decimal text, for example uid 1007 gives the user id "1007".
     * The channel is joined only after a successful login, and a failure is just logged.
     */
    private void chatLogin() {
        mRtmClient.login(mRtmToken, String.valueOf(mUid), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("聊天登录", "onSuccess: Successfully joins the channel!");
                createAndJoinChannel();//加入聊天
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("聊天登录", "onFailure: join channel failure! errorCode = " + errorInfo);
            }
        });
    }

    /**
     * Names the channel with the decimal channel id and closes the page if no channel object comes
     * back. Once the join succeeds, the chat fragment gets what it needs to send and show
     * messages.
     */
    private void createAndJoinChannel() {
        mRtmChannel = mRtmClient.createChannel(String.valueOf(mChannelId), new MyChannelListener());
        if (mRtmChannel == null) {
            finish();
            return;
        }
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // The ids are passed as strings. mUserName is whatever onSuccess(WatchMeetingBean)
                // has stored by this point, and null if that has not run yet.
                Map<String, Object> map = new HashMap<>();
                map.put("meeting_id", String.valueOf(mMeetting_id));
                map.put("uid", String.valueOf(mUid));
                map.put("username", mUserName);
                map.put("rtmClient", mRtmClient);
                map.put("rtmChannel", mRtmChannel);
                mChatFragment.setData(map);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("加入房间", "join channel failed" + errorInfo);
                // The join failure finishes the page through runOnUiThread, and onDestroy then
                // releases the channel it had created.
                runOnUiThread(() -> {
                    finish();
                });
            }
        });
    }

    /**
     * Hands the details tab the meeting name, time and lecturer list stored by
     * onSuccess(WatchMeetingBean).
     */
    private void initDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", mName);
        map.put("time", mMeeting_time);
        map.put("docents", mDocents);
        mDetailFragment.setData(map);
    }

    /**
     * Returns the meeting id as a JSON number, for example id 42 gives {"meeting_id":42}.
     */
    @Override
    public String getMeettingId() {
        Map<String, Object> map = new HashMap<>();
        map.put("meeting_id", mMeetting_id);
        return new Gson().toJson(map);
    }

    /**
     * Stores the meeting's name, time, live flag, lecturers, play URLs and user name, then picks
     * what the video area shows. This runs after the first request and again after every cmd 11
     * message.
     */
    @Override
    public void onSuccess(WatchMeetingBean watchMeetingBean) {
        if (watchMeetingBean != null) {
            mName = watchMeetingBean.getData().getMeeting().getName();
            mMeeting_time = watchMeetingBean.getData().getMeeting().getMeeting_time();
            mIs_live = watchMeetingBean.getData().isIs_live();
            mDocents = watchMeetingBean.getData().getDocents();//讲师列表
            mLivePlayUrlM = watchMeetingBean.getData().getLivePlayUrlM();//观看移动端播放地址
            mLivePlayUrlR = watchMeetingBean.getData().getLivePlayUrlR();//观看rtmp协议的直播地址
            mUserName = watchMeetingBean.getData().getUser().getUserName();//获取当前用户名
            SharedPreferences spSecret = getSharedPreferences(Constant.SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            // commit writes the user name under "livename" synchronously before the code moves on.
            spSecret.edit().putString("livename", mUserName).commit();
            //会议配置项
            if (watchMeetingBean.getData().getMeeting().getConfig() != null && watchMeetingBean.getData().getMeeting().getConfig().getStart_warm_video() != null) {
                Object warmVideo = watchMeetingBean.getData().getMeeting().getConfig().getStart_warm_video();//会议暖场视频
                Log.e("abcd", "onSuccess: " + warmVideo.toString());
                // A start_warm_video value that is a String is skipped. Any other object is
                // written back to JSON with Gson and read again as StartWarmVideoBean, so its play
                // info can be read through typed getters.
                if (!(warmVideo instanceof String)) {
                    Gson gson = new Gson();
                    String json = gson.toJson(warmVideo);//将对象转成json
                    WatchMeetingBean.DataBean.MeetingBean.ConfigBean.StartWarmVideoBean startWarmVideoBean = new Gson().fromJson(json, WatchMeetingBean.DataBean.MeetingBean.ConfigBean.StartWarmVideoBean.class);
                    if (startWarmVideoBean.getPlayInfoList() != null) {
                        // Only the first play info entry is used; an empty list here throws
                        // IndexOutOfBoundsException.
                        mPlayURL = startWarmVideoBean.getPlayInfoList().getPlayInfo().get(0).getPlayURL();
                        mHeight = startWarmVideoBean.getPlayInfoList().getPlayInfo().get(0).getHeight();
                        mWidth = startWarmVideoBean.getPlayInfoList().getPlayInfo().get(0).getWidth();
                    }
                }
            }
            // A missing config leaves both covers null.
            WatchMeetingBean.DataBean.MeetingBean.ConfigBean config = watchMeetingBean.getData().getMeeting().getConfig();
            String start_cover = config == null ? null : config.getStart_cover();
            mEnd_cover = config == null ? null : config.getEnd_cover();
            //如果直播是真，则播放直播；暖场视频不为空，则播放暖场视频
            if (mIs_live) {
                iv_no_living.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mRlVideo.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath(mLivePlayUrlR);
                mVideoView.start();
            } else if (islive == 1 && mStreamState == 0) {
                Glide.with(getApplicationContext()).load(mEnd_cover).into(iv_no_living);
                iv_no_living.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                mRlVideo.setVisibility(View.GONE);
                mVideoView.pause();
            } else {
                // With no warm-up URL the start cover is shown; otherwise the warm-up video plays.
                if (TextUtils.isEmpty(mPlayURL)) {
                    Glide.with(getApplicationContext()).load(start_cover).into(iv_no_living);
                    iv_no_living.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    mRlVideo.setVisibility(View.GONE);
                    mVideoView.pause();
                } else {
                    mVideoView.setVideoPath(mPlayURL);
                    mVideoView.start();
                    iv_no_living.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mRlVideo.setVisibility(View.VISIBLE);
                    mVideoView.requestFocus();
                    // When the warm-up video ends it seeks to 0 and starts again, so it loops
                    // until the page is left or the next result changes the source.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mVideoView.seekTo(0);
                            mVideoView.start();
                        }
                    });
                }
            }
            // The details tab is filled one second after this result, on a fresh Handler.
            new Handler().postDelayed(() -> {
                initDetail();
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        // Pausing the VideoView when the page loses the foreground stops both the live stream and
        // the warm-up video.
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the page closes (system back, a failed join, a 401), the chat channel is left
        // and released and the chat client logged out.
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
        if (mRtmClient != null) {
            mRtmClient.logout(null);
        }
    }

    /**
     * Builds the share poster offscreen from the share fields, then, once the key visual and QR
     * code have loaded, lays it out and draws it into mBt. mLlImage also points into this view for
     * the gallery save.
     */
    private void initShareInfo() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // 得到布局文件中的View视图
        @SuppressLint("InflateParams") View view = mInflater.inflate(R.layout.item_share_big, null, false);
        mIv_kv_image = view.findViewById(R.id.iv_kv_image);
        TextView name = view.findViewById(R.id.tv_name_share);
        TextView time = view.findViewById(R.id.tv_time_share);
        mIv_qrcode = view.findViewById(R.id.iv_qrcode);
        mRvTitle = view.findViewById(R.id.rv_share_title);
        mLlImage = view.findViewById(R.id.ll_share_image);
        if (!TextUtils.isEmpty(mTheme_color)) {
            mLlImage.setBackgroundColor(Color.parseColor(mTheme_color));
        }
        View llBg = view.findViewById(R.id.view_bg);
        name.setText(mName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startDate = mStart_time.split(" ")[0];
        String startTime = mStart_time.split(" ")[1];
        String endDate = mEnd_time.split(" ")[0];
        String endTime = mEnd_time.split(" ")[1];
        String startText = startDate.split("-")[0] + "/" + startDate.split("-")[1] + "/" + startDate.split("-")[2] + "/  " + startTime;
        String endText = endDate.split("-")[0] + "/" + endDate.split("-")[1] + "/" + endDate.split("-")[2] + "/  " + endTime;
        time.setText(startText + "  " + endText);
        mRvTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mTheme_color)) {
            llBg.setBackgroundColor(Color.parseColor(mTheme_color));
        }
        initDoctor(view.findViewById(R.id.rv_doctor));
        // Glide throws on an activity that is finishing or destroyed, and the share response can
        // arrive after the page is closed.
        if (!WatchLiveActivity.this.isFinishing() && !WatchLiveActivity.this.isDestroyed()) {
            Glide.with(this).asBitmap().load(mKv_image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    mIv_kv_image.setImageBitmap(resource);
                    Glide.with(WatchLiveActivity.this).asBitmap().load(mQr_code_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mIv_qrcode.setImageBitmap(resource);
                            // UNSPECIFIED specs let the poster take the size its layout asks for.
                            // That size is then used for layout at the origin and for the bitmap.
                            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int width = view.getMeasuredWidth();
                            int height = view.getMeasuredHeight();
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                            // ARGB_8888 uses 4 bytes per pixel, so a 750 x 1334 poster needs about
                            // 4 MB. A measured width or height of 0 makes createBitmap throw
                            // IllegalArgumentException.
                            Bitmap bt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            //使bitmap内容和view内容绑定
                            Canvas c = new Canvas(bt);
                            //执行view的绘制方法，也就是onDraw
                            view.draw(c);
                            mBt = bt;
                        }
                    });
                }
            });
        }

    }

    /**
     * Every file entry marked as current hands its slide URL list and current page to the slides
     * tab. Each one is posted two seconds later, and a null or empty list changes nothing.
     */
    @Override
    public void onSuccess(ChannelFileBean channelFileBean) {
        List<ChannelFileBean.DataBean> data = channelFileBean.getData();
        if (data != null && data.size() > 0) {
            for (ChannelFileBean.DataBean dataBean : data) {
                if (dataBean.getIs_current() == 1) {
                    List<String> ppt_detail = dataBean.getPpt_detail();//ppt幻灯片地址集合
                    int current_page = dataBean.getCurrent_page();//当前播放位置
                    Map<String, Object> map = new HashMap<>();
                    map.put("ppt_detail", ppt_detail);
                    map.put("ppt_current_position", current_page);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSlideFragment.setPpt(map);
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Results of these types are not used by this screen.
     */
    @Override
    public void onSuccess(HistoryMessageBean historyMessageBean) {
    }

    @Override
    public void onSuccess(SearchMeetingBean searchMeetingBean) {

    }

    @Override
    public void onSuccess(SendMessageBean sendMessageBean) {

    }

    /**
     * This screen supplies neither a channel id nor a message to the model; both methods return
     * null.
     */
    @Override
    public String getChannelId() {
        return null;
    }

    /**
     * Errors passed back through WatchView are dropped without showing anything.
     */
    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public String getMessage() {
        return null;
    }

    /**
     * Chat client listener. Only connection state changes do anything, and the message, media,
     * token and presence callbacks are left empty.
     */
    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(() -> {
                if (state == 5) {
                    setResult(1);
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }
    }

    /**
     * Channel listener. It keeps the online count shown and turns JSON text messages into chat
     * lines, slide refreshes, mute updates and playback reloads; image, file, member and attribute
     * events do nothing.
     */
    class MyChannelListener implements RtmChannelListener {

        @Override
        public void onMemberCountUpdated(int count) {
            membercount = count;
            if (mTvOnline != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvOnline.setText(membercount + "人");
                    }
                });
            }
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {
            runOnUiThread(() -> {
                String account = fromMember.getUserId();
                String msg = message.getText();
                Log.e("回调消息", "onMessageReceived: " + new Gson().toJson(msg));
                // Only text containing "{" is parsed as a command. Anything else, and such text
                // that is no JSON (a plain chat line with a brace), is ignored here.
                if (msg.contains("{")) {
                    MessageTypeBean messageTypeBean;
                    try {
                        messageTypeBean = new Gson().fromJson(msg, MessageTypeBean.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    int cmd = messageTypeBean.getCmd();
                    Log.e("xxxcmd", "onMessageReceived: " + cmd);
                    // cmd 1 replaces the raw JSON text with the inner message and passes it to the
                    // chat tab with the sender's user id and user name.
                    if (cmd == 1) {
                        message.setText(messageTypeBean.getData().getMessage());
                        MessageBean messageBean = new MessageBean(account, messageTypeBean.getData().getUserName(), message, false);
                        mChatFragment.setMessage(messageBean);
                    } else if (cmd == 8) {
                        mWatchModel.get_meeting_files();
                    } else if (cmd == 3) {
                        mMuteAllChat = messageTypeBean.getData().getMuteAllChat();
                        if (mChatFragment != null) {
                            mChatFragment.getMuteAllChat(mMuteAllChat);
                        }
                    } else if (cmd == 11) {
                        islive = 1;
                        mWatchModel.watch_meeting();
                        mStreamState = messageTypeBean.getData().getStreamState();//直播恢复暂停
                    }
                }
            });
        }

        @Override
        public void onImageMessageReceived(final RtmImageMessage message, final RtmChannelMember fromMember) {

        }

        @Override
        public void onFileMessageReceived(final RtmFileMessage message, final RtmChannelMember fromMember) {

        }

        /**
         * Member joins and leaves post empty runnables to the UI thread and change nothing; the
         * online count comes only from onMemberCountUpdated.
         */
        @Override
        public void onMemberJoined(final RtmChannelMember member) {
            runOnUiThread(() -> {

            });
        }

        @Override
        public void onMemberLeft(final RtmChannelMember member) {
            runOnUiThread(() -> {

            });
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }
    }

}
