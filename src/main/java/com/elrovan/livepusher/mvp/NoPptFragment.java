/*
 * Lays out the video area of a meeting that has no slides. Callers must let onViewCreated bind the
 * views first, may record a local background state through setLocalBackGround, and then call
 * setData with a map holding the engine, channel id, docent list, online uids and co-video users.
 * With exactly one docent it shows the local camera preview in a single card. Otherwise it moves
 * the current user's docent entry to the front, splits the list into pages of at most six, and
 * gives each page, with the shared engine and lists, to a VpCenterFragment shown in a ViewPager.
 */
package com.elrovan.livepusher.mvp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.view.VideoGridContainer;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoPptFragment extends Fragment {
    private VideoGridContainer mNoppt_container;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    private RtcEngine rtcEngine;
    private String userName;
    private String channelId;
    /**
     * Online uids from the caller's map, passed to every page unchanged; this fragment never reads
     * them itself.
     */
    private List<Integer> onlineUidList;
    private CardView mCard_container_no_ppt;
    private ViewPager mVpContail;
    /**
     * Page size for the ViewPager split: six docents per VpCenterFragment.
     */
    private static final int COUNT_PAGE = 6;
    /**
     * Value set by setLocalBackGround and copied into each page's map as "localstate".
     */
    private int state;
    private LinearLayout mMutevideo;
    private String mUsername;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent and without attaching, so the returned root is added by the
        // fragment machinery and its views are found later in onViewCreated.
        return inflater.inflate(R.layout.item_fragment_noppt, null, false);
    }

    /**
     * Must run after onViewCreated and while the fragment is attached, because it uses the bound
     * views and getActivity() directly; the map values are cast without checks, so each key must
     * hold the type read here.
     */
    public void setData(Map<String, Object> map) {
        rtcEngine = (RtcEngine) map.get("rtcEngine");
        channelId = (String) map.get("channelId");
        meetingDocent = (List<MeetingShareBean.DataBean.MeetingDocentBean>) map.get("meetingDocent");
        onlineUidList = (List<Integer>) map.get("list");
        hosterlist = (List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean>) map.get("hosterlist");
        userName = (String) map.get("userName");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
        // The stored login name, used below to find the current user's own docent entry.
        mUsername = sharedPreferences.getString("username", "");
        // A single docent means only the local user, so only the local preview card is shown and
        // the pager area is hidden.
        if (meetingDocent.size() == 1) {
            mMutevideo.setVisibility(View.GONE);
            mCard_container_no_ppt.setVisibility(View.VISIBLE);
            SurfaceView surfaceView = RtcEngine.CreateRendererView(getActivity());
            // Places this surface above other video surfaces in the same window, so the preview
            // stays visible inside the card.
            surfaceView.setZOrderMediaOverlay(true);
            mNoppt_container.addView(surfaceView);
            // Passing this canvas to setupLocalVideo binds it to the local camera rather than to a
            // remote stream.
            VideoCanvas videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
            videoCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
            videoCanvas.renderMode = VideoCanvas.RENDER_MODE_HIDDEN;
            VideoEncoderConfiguration videoEncoderConfiguration = new VideoEncoderConfiguration();
            // Locks the encoded stream to portrait, whatever the device orientation.
            videoEncoderConfiguration.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
            rtcEngine.setVideoEncoderConfiguration(videoEncoderConfiguration);
            rtcEngine.setupLocalVideo(videoCanvas);
        } else {
            mMutevideo.setVisibility(View.VISIBLE);
            mCard_container_no_ppt.setVisibility(View.GONE);
            // Entries whose name contains the current username go to the front and all others keep
            // their order. If two entries match, the later one ends up first.
            List<MeetingShareBean.DataBean.MeetingDocentBean> orderedDocents = new ArrayList<>();
            for (MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean : meetingDocent) {
                if (!meetingDocentBean.getName().contains(mUsername)) {
                    orderedDocents.add(meetingDocentBean);
                } else {
                    orderedDocents.add(0, meetingDocentBean);
                }
            }

            List<Fragment> fragmentList = new ArrayList<>();
            // Six or fewer docents fit on one page. An empty list also lands here and yields one
            // page with no docents.
            if (orderedDocents.size() <= COUNT_PAGE) {
                VpCenterFragment vpCenterFragment = new VpCenterFragment();
                Map<String, Object> maps = new HashMap<>();
                maps.put("rtcEngine", rtcEngine);
                maps.put("channelId", channelId);
                maps.put("meetingDocent", orderedDocents);
                maps.put("list", onlineUidList);
                maps.put("hosterlist", hosterlist);
                // Pages receive the state value held at this moment; a later setLocalBackGround
                // call does not reach pages already built.
                maps.put("localstate", state);
                vpCenterFragment.setVpData(maps);
                fragmentList.add(vpCenterFragment);
            } else {
                //多余6条
                List<MeetingShareBean.DataBean.MeetingDocentBean> inner = new ArrayList<>();
                for (MeetingShareBean.DataBean.MeetingDocentBean bean : orderedDocents) {
                    inner.add(bean);
                    if (inner.size() == COUNT_PAGE) {
                        // A copy is needed because inner is cleared and reused for the next page.
                        List<MeetingShareBean.DataBean.MeetingDocentBean> pageCopy = new ArrayList<>();
                        pageCopy.addAll(inner);
                        VpCenterFragment vpCenterFragment = new VpCenterFragment();
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("rtcEngine", rtcEngine);
                        maps.put("channelId", channelId);
                        maps.put("meetingDocent", pageCopy);
                        maps.put("list", onlineUidList);
                        maps.put("hosterlist", hosterlist);
                        maps.put("localstate", state);
                        vpCenterFragment.setVpData(maps);
                        fragmentList.add(vpCenterFragment);
                        inner.clear();
                    }
                }
                // The leftover entries (2 in the 14-docent example) form the last page; inner is
                // not reused, so it is passed as is.
                if (inner.size() > 0) {
                    VpCenterFragment vpCenterFragment = new VpCenterFragment();
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("rtcEngine", rtcEngine);
                    maps.put("channelId", channelId);
                    maps.put("meetingDocent", inner);
                    maps.put("list", onlineUidList);
                    maps.put("hosterlist", hosterlist);
                    maps.put("localstate", state);
                    vpCenterFragment.setVpData(maps);
                    fragmentList.add(vpCenterFragment);
                }
            }
            // Keeps every page alive off screen, so no VpCenterFragment is destroyed and rebuilt
            // while paging.
            mVpContail.setOffscreenPageLimit(fragmentList.size());
            mVpContail.setAdapter(new VpAdapter(getChildFragmentManager(), fragmentList));
        }
    }

    /**
     * Only stores the value. It takes effect only if called before setData, which copies it into
     * each page.
     */
    public void setLocalBackGround(int state) {
        this.state = state;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCard_container_no_ppt = view.findViewById(R.id.card_container_no_ppt);
        mNoppt_container = view.findViewById(R.id.live_video_grid_layout_noppt);
        mVpContail = view.findViewById(R.id.vp_video_contail_center);
        mMutevideo = view.findViewById(R.id.linearlayout_mute_video);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Serves the prebuilt page list to the ViewPager in order; page count and positions come
     * straight from that list.
     */
    static class VpAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragmentList;

        public VpAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragmentList = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            Log.e("xxx123456789", "getCount: " + mFragmentList.size());
            return mFragmentList.size();
        }
    }
}
