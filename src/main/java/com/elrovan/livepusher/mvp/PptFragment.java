/*
 * Shows a shared slide deck in a swipeable banner, alongside the local camera and the other
 * speakers' video, for a live meeting on an RtcEngine. The host must let onCreateView bind the
 * views before it calls setData with a map holding the engine, the slide list and the people
 * lists. setData draws the local preview, lays out the remote views and then calls initBanner.
 * Later, updatePPT changes the slides, setEnablePpt sets swipe permission, setLocalBackGround
 * turns the camera on or off, and getVideoUid binds a shared feed. Each page the user selects is
 * reported through LiveModel as JSON, which getPptStr returns.
 */
package com.elrovan.livepusher.mvp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.elrovan.livepusher.R;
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
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.adapter.ImageNumAdapter;
import com.elrovan.livepusher.mvp.live.LiveModel;
import com.elrovan.livepusher.mvp.live.LiveView;
import com.elrovan.livepusher.view.VideoGridContainer;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PptFragment extends Fragment implements LiveView, MediaPlayer.OnCompletionListener {
    private Banner mBanner;
    private ImageNumAdapter mPPTAdapter;
    private TextView mNumIndicator;
    private RtcEngine rtcEngine;
    private List<String> pptlist;
    /**
     * Zero-based index of the slide on screen; the indicator shows it plus one.
     */
    private int mCurrent_page;
    /**
     * File id sent as currentFileId with each page change.
     */
    private int current_id;
    private LinearLayout mLinearright;
    private String pptChangedPage;
    private LiveModel mLiveModel;
    /**
     * Swipe permission: 0 blocks slide swipes and shows a notice after a long drag, and 1 allows
     * them.
     */
    private int enablePpt;
    private String channelId;
    private CardView mCard_container_2_ppt;
    private VideoGridContainer mContainer_remote, mCridContainer;
    private TextView mTvNameVideo, mTvnameremote2;
    private ViewPager mVpVideoContail;
    private String mUsername;
    private ImageView mIvoffline2;
    private RelativeLayout mIvLocalBg;
    private LinearLayout mLinear_remote2;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    /**
     * Uids of remote users who are online; with exactly two speakers, only the first entry gets a
     * view.
     */
    private List<Integer> onlineUidList;
    private LiveActivity mLiveActivity;
    private VideoGridContainer mVideocontainer;
    /**
     * While true, the next initBanner or updatePPT call rebuilds the banner adapter from scratch;
     * initBanner sets it back to false.
     */
    private boolean isInitBanner = true;
    private int mMyuid;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    /**
     * Made on the thread that creates the fragment, so delayed tasks run on that thread's looper.
     */
    private final Handler mHandler = new Handler();

    public PptFragment() {
    }


    /**
     * Precondition: onCreateView has run and the fragment is attached, since views and
     * getActivity() are used at once. Each key read here must be present; a missing int key fails
     * on unboxing with a NullPointerException.
     */
    public void setData(Map<String, Object> map) {
        rtcEngine = (RtcEngine) map.get("rtcEngine");
        pptlist = (List<String>) map.get("pptlist");
        mCurrent_page = (int) map.get("mCurrent_page");
        current_id = (int) map.get("current_id");
        channelId = (String) map.get("channelId");

        meetingDocent = (List<MeetingShareBean.DataBean.MeetingDocentBean>) map.get("meetingDocent");
        onlineUidList = (List<Integer>) map.get("list");
        hosterlist = (List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean>) map.get("hosterlist");

        mMyuid = (int) map.get("myuid");

        // Docent names are matched against this name with contains, so any docent whose name
        // includes it counts as the local user and is left out of the remote views.
        mUsername = getActivity().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).getString("username", "");

        mTvNameVideo.setText(mUsername);

        // The local preview is bound first; the offline icon and waiting panel start visible and
        // are hidden below only when a remote uid is online.
        setupLocalVideo();
        mIvoffline2.setVisibility(View.VISIBLE);
        mLinear_remote2.setVisibility(View.VISIBLE);

        // Exactly two docents means one remote speaker, shown in the single remote container
        // instead of the paged grid.
        if (meetingDocent.size() == 2) {//2

            for (MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean : meetingDocent) {
                if (!meetingDocentBean.getName().contains(mUsername)) {
                    mTvnameremote2.setText(meetingDocentBean.getName());
                }
            }
            mContainer_remote.setVisibility(View.VISIBLE);
            mVpVideoContail.setVisibility(View.GONE);

            mTvnameremote2.setVisibility(View.VISIBLE);
            // Only onlineUidList.get(0) is bound; any further online uids get no view in this
            // branch.
            if (onlineUidList.size() > 0) {
                mLinear_remote2.setVisibility(View.GONE);
                mIvoffline2.setVisibility(View.GONE);
                SurfaceView videoView = RtcEngine.CreateRendererView(getActivity());
                mContainer_remote.addView(videoView);

                VideoCanvas videoCanvas = new VideoCanvas(videoView, VideoCanvas.RENDER_MODE_HIDDEN, onlineUidList.get(0));
                videoCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
                rtcEngine.setupRemoteVideo(videoCanvas);
            } else {
                mLinear_remote2.setVisibility(View.VISIBLE);
                mIvoffline2.setVisibility(View.VISIBLE);

            }

        } else {

            // Remote docents are split into pages of at most six, one VpFragment per page.
            // Example: 14 others give pages of 6, 6 and 2, while six or fewer, including none,
            // give a single page.
            List<Fragment> listFragment = new ArrayList<>();
            List<MeetingShareBean.DataBean.MeetingDocentBean> otherDocents = new ArrayList<>();
            for (MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean : meetingDocent) {
                if (!meetingDocentBean.getName().contains(mUsername)) {
                    otherDocents.add(meetingDocentBean);
                }
            }

            if (otherDocents.size() <= 6) {
                VpFragment vpFragment = new VpFragment();
                Map<String, Object> stringObjectMap = new HashMap<>();
                stringObjectMap.put("rtcEngine", rtcEngine);
                stringObjectMap.put("channelId", channelId);
                stringObjectMap.put("meetingDocent", otherDocents);
                stringObjectMap.put("list", onlineUidList);
                stringObjectMap.put("hosterlist", hosterlist);
                vpFragment.setVpData(stringObjectMap);

                listFragment.add(vpFragment);

            } else {
                List<MeetingShareBean.DataBean.MeetingDocentBean> pageDocents = new ArrayList<>();

                for (MeetingShareBean.DataBean.MeetingDocentBean doc : otherDocents) {
                    pageDocents.add(doc);
                    // A page is made each time the buffer reaches six, so whatever is left after
                    // the loop forms the last page.
                    if (pageDocents.size() == 6) {
                        VpFragment vpFragment = new VpFragment();
                        Map<String, Object> stringObjectMap = new HashMap<>();
                        stringObjectMap.put("rtcEngine", rtcEngine);
                        stringObjectMap.put("channelId", channelId);
                        // Copy before handing over, because pageDocents is cleared below and
                        // reused; without the copy every full page would end up with an empty
                        // list.
                        List<MeetingShareBean.DataBean.MeetingDocentBean> pageCopy = new ArrayList<>();
                        pageCopy.addAll(pageDocents);

                        stringObjectMap.put("meetingDocent", pageCopy);
                        stringObjectMap.put("list", onlineUidList);
                        stringObjectMap.put("hosterlist", hosterlist);

                        vpFragment.setVpData(stringObjectMap);
                        listFragment.add(vpFragment);
                        pageDocents.clear();

                    }

                }
                // Skipped when the count is a multiple of six, so no empty trailing page is made.
                if (pageDocents.size() > 0) {
                    VpFragment vpFragment = new VpFragment();
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    stringObjectMap.put("rtcEngine", rtcEngine);
                    stringObjectMap.put("channelId", channelId);
                    // The last partial page gets pageDocents itself, since it is not cleared
                    // again after this.
                    stringObjectMap.put("meetingDocent", pageDocents);
                    stringObjectMap.put("list", onlineUidList);
                    stringObjectMap.put("hosterlist", hosterlist);

                    vpFragment.setVpData(stringObjectMap);
                    listFragment.add(vpFragment);

                }
            }
            // The child fragment manager ties the page fragments to this fragment's lifecycle.
            mVpVideoContail.setAdapter(new VpAdapter(getChildFragmentManager(), listFragment));

            mCard_container_2_ppt.setVisibility(View.GONE);
            mVpVideoContail.setVisibility(View.VISIBLE);
        }
        // Made before initBanner, because the page listener calls it on every selection.
        mLiveModel = new LiveModel(getActivity(), this);

        initBanner();

    }

    /**
     * Binds uid to mVideocontainer after 2000 ms, unless the fragment is destroyed first. mHandler
     * uses the looper of the thread that made the fragment, the main thread. renderMode is then set
     * to FIT, replacing the HIDDEN mode passed to the constructor.
     */
    public void getVideoUid(int uid) {
        mHandler.postDelayed(() -> {
            mVideocontainer.setVisibility(View.VISIBLE);
            SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
            // If no renderer view is made, the container stays visible but empty.
            if (surfaceView == null) {
                return;
            }
            mVideocontainer.addView(surfaceView);
            VideoCanvas videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid);
            videoCanvas.renderMode = VideoCanvas.RENDER_MODE_FIT;
            rtcEngine.setupRemoteVideo(videoCanvas);//远端的

        }, 2000);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment_ppt, null, false);
        mBanner = view.findViewById(R.id.banner_live);
        mNumIndicator = view.findViewById(R.id.numIndicator);
        mLinearright = view.findViewById(R.id.linear_right);
        mCard_container_2_ppt = view.findViewById(R.id.card_container_2_ppt);
        mContainer_remote = view.findViewById(R.id.container_remote2);
        mCridContainer = view.findViewById(R.id.live_video_grid_layout);
        mTvNameVideo = view.findViewById(R.id.tv_name_video);

        mVpVideoContail = view.findViewById(R.id.vp_video_contail);
        mIvoffline2 = view.findViewById(R.id.iv_offline2);
        mTvnameremote2 = view.findViewById(R.id.tv_name_video_remote2);
        mVideocontainer = view.findViewById(R.id.container_video);
        mIvLocalBg = view.findViewById(R.id.rela_local_bg);
        mLinear_remote2 = view.findViewById(R.id.linear_wait_come2);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupLocalVideo() {
        // Render local video in a SurfaceView.
        SurfaceView surface = RtcEngine.CreateRendererView(getActivity());
        // A media overlay surface is drawn above other SurfaceViews in the window, so remote video
        // surfaces do not hide the local preview.
        surface.setZOrderMediaOverlay(true);
        mCridContainer.addView(surface);


        // Bind the local video to the view.
        VideoCanvas videoCanvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        videoCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
        rtcEngine.setupLocalVideo(videoCanvas);

    }


    /**
     * Pages come from the list passed in; getItem and getCount index it directly.
     */
    static class VpAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments;

        public VpAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Setting true makes the next updatePPT rebuild the banner with the new slide list instead of
     * only jumping to a page.
     */
    public void setInitBanner(boolean initBanner) {
        isInitBanner = initBanner;
    }

    /**
     * Before the view exists, only the field is stored; the touch listener set in initBanner reads
     * the field on each event, so the setting still takes effect.
     */
    public void setEnablePpt(int enablePpt) {
        this.enablePpt = enablePpt;
        if (mBanner != null && enablePpt == 0) {
            mBanner.setUserInputEnabled(false);
        } else if (mBanner != null && enablePpt == 1) {
            mBanner.setUserInputEnabled(true);
        }
    }

    /**
     * Status 1 turns the engine's video off and shows the local cover; 2 turns it back on and
     * hides the cover. Any other status, or a call before onCreateView, changes nothing.
     */
    public void setLocalBackGround(int status) {
        if (status == 1 && mIvLocalBg != null) {
            rtcEngine.disableVideo();
            mIvLocalBg.setVisibility(View.VISIBLE);
        } else if (status == 2 && mIvLocalBg != null) {
            rtcEngine.enableVideo();
            mIvLocalBg.setVisibility(View.GONE);
        }
    }

    private void initBanner() {
        // Runs on first use or when a rebuild was asked for; clearing the flag sends later
        // updatePPT calls down the lighter page-jump path.
        if (mPPTAdapter == null || isInitBanner) {
            isInitBanner = false;
            // The shared video container stays hidden until getVideoUid binds a feed.
            mVideocontainer.setVisibility(View.GONE);

            FragmentActivity activity = getActivity();
            if (activity instanceof LiveActivity) {
                mLiveActivity = (LiveActivity) activity;
            }
            mBanner.setAnimation(null);

            mPPTAdapter = new ImageNumAdapter(getActivity(), pptlist);
            mBanner.setAdapter(mPPTAdapter).addBannerLifecycleObserver(this);
            // Example: mCurrent_page 2 gives setCurrentItem(3) and the text "3/N" for N slides.
            mBanner.setCurrentItem(mCurrent_page + 1);
            mNumIndicator.setText(mCurrent_page + 1 + "/" + pptlist.size());
            //翻页时上报当前页码
            mBanner.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // position is shown plus one and sent unchanged as currentPptPage with
                    // current_id. pptChangedPage is set before ppt_changed_page() is called, so
                    // getPptStr already returns the new page.
                    mNumIndicator.setText(position + 1 + "/" + pptlist.size());
                    Map<String, Object> map = new HashMap<>();
                    map.put("currentPptPage", position);
                    map.put("currentFileId", current_id);
                    pptChangedPage = new Gson().toJson(map);
                    mLiveModel.ppt_changed_page();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // Blocks swipes without permission by consuming touch events while enablePpt is 0.
            mBanner.setOnTouchListener(new View.OnTouchListener() {
                private float mDownX;

                private float mMoveX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDownX = event.getX();
                            // Resetting the move point to the down point makes a tap with no
                            // movement measure zero distance.
                            mMoveX = mDownX;
                            Log.e("xxx", "mDownX: "+mDownX);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mMoveX = event.getX();
                             Log.e("xxx", "mMoveX: "+mMoveX);
                            break;
                        case MotionEvent.ACTION_UP:

                            // Horizontal distance in pixels from the down point to the last move
                            // point; above 200 counts as a swipe attempt. Example: down at 100 and
                            // last move at 350 gives 250, so the notice shows when enablePpt is 0.
                            float diffX = Math.abs(mMoveX - mDownX);
                            Log.e("xxx", "diffX: "+diffX);
                            if (diffX > 200) {
                                if(enablePpt==0){
                                    Toast.makeText(getActivity(), "暂无权限，请联系主持人!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }
                    // Returning true consumes the gesture so the banner does not page; returning
                    // false passes it on.
                    return enablePpt==0;
                }

            });
        }
    }
    /**
     * Without a banner view, only current_id and mCurrent_page are updated. When a rebuild is
     * pending, the new list replaces pptlist and initBanner runs. Otherwise only the page and
     * indicator move, and the indicator counts the passed list, not the stored one.
     */
    public void updatePPT(List<String> pptlist,  int mCurrent_page,int current_id) {
        this.current_id = current_id;
        this.mCurrent_page=mCurrent_page;
        if (mBanner!=null)
        if (isInitBanner) {
            this.pptlist = pptlist;
            initBanner();
        }else{
            mBanner.setCurrentItem(mCurrent_page + 1);
            mNumIndicator.setText(mCurrent_page + 1 + "/" + pptlist.size());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // mBanner is set only in onCreateView, so this relies on the view having been created.
        mBanner.destroy();
    }

    @Override
    public String getChannelId() {
        return channelId;
    }


    @Override
    public String getPptStr() {
        return pptChangedPage;
    }

    /**
     * This getter and those below it, up to getAudicenUid, return null; this view supplies only
     * channelId and the page JSON.
     */
    @Override
    public String getStr() {
        return null;
    }

    @Override
    public String getIsChatStr() {
        return null;
    }

    @Override
    public String getChannelUser() {
        return null;
    }

    @Override
    public String deleteBody() {
        return null;
    }

    @Override
    public String getMeetingId() {
        return null;
    }

    @Override
    public String getShareVideo() {
        return null;
    }

    @Override
    public String getOss() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public String getAudicenUid() {
        return null;
    }

    /**
     * This handler and the other onSuccess handlers do nothing, except the PptPageBean one.
     */
    @Override
    public void onSuccess(SendMessageBean sendMessageBean) {

    }

    @Override
    public void onSuccess(HistoryMessageBean historyMessageBean) {

    }

    @Override
    public void onSuccess(UpdateChannelBean updateChannelBean) {

    }

    @Override
    public void onSuccess(ChannelUserBean updateChannelBean) {

    }

    @Override
    public void onSuccess(UpdateRtmUserBean updateRtmUserBean) {

    }

    @Override
    public void onSuccess(PptPageBean pptPageBean) {
        // Converts the one-based page from the result into the zero-based mCurrent_page, so 3
        // becomes 2. The banner is not moved here; a later initBanner run starts from this value.
        if (pptPageBean != null) {
            mCurrent_page = pptPageBean.getData().getCurrentPptPage() - 1;
        }
    }

    @Override
    public void onSuccess(ShareVideoBean shareVideoBean) {

    }

    @Override
    public void onSuccess(DeleteBean deleteBean) {

    }

    @Override
    public void onSuccess(ExitBean exitBean) {

    }

    @Override
    public void onSuccess(MeetingDetailBean meetingDetailBean) {

    }

    @Override
    public void onSuccess(MeetingShareBean meetingShareBean) {

    }

    @Override
    public void onSuccess(ChannelDetailBean channelDetailBean) {

    }

    @Override
    public void onSuccess(OssConfigBean ossConfigBean) {

    }

    @Override
    public void onSuccess(OssCallBackBean ossCallBackBean) {

    }

    @Override
    public void onSuccess(ChannelFileBean channelFileBean) {

    }


    /**
     * Errors are ignored, so a failed page report goes unnoticed here.
     */
    @Override
    public void onError(Throwable e) {

    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
