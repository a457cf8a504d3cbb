/*
 * Shows the meeting's docents as a grid of video tiles, filled by LocalContailAdapter from values
 * handed in through setVpData. setVpData stores the map's values, and onViewCreated builds the
 * adapter from those fields and picks the column count from the docent count. setVpData must
 * therefore run before onViewCreated, because onViewCreated calls meetingDocent.size(). A later
 * setVpData call replaces the adapter with one built from the new values.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.mvp.adapter.LocalContailAdapter;

import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.Map;

public class VpCenterFragment extends Fragment {
    private RecyclerView mRvContail;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    private RtcEngine rtcEngine;
    private LocalContailAdapter mContailAdapter;
    private List<Integer> onlineUidList;
    private String channelId;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    /**
     * Passed to the adapter, which shows its background overlay for 1 and hides it for 2.
     */
    private int mLocalstate;

    /**
     * Reads each value by key. "localstate" must be present and hold an Integer, since the cast to
     * int unboxes it. Once onViewCreated has built the adapter, a new one shows the new values.
     */
    public void setVpData(Map<String, Object> params) {
        rtcEngine = (RtcEngine) params.get("rtcEngine");
        channelId = (String) params.get("channelId");
        meetingDocent = (List<MeetingShareBean.DataBean.MeetingDocentBean>) params.get("meetingDocent");
        onlineUidList = (List<Integer>) params.get("list");
        hosterlist = (List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean>) params.get("hosterlist");
        mLocalstate = (int) params.get("localstate");

        if (mContailAdapter != null) {
            mContailAdapter = new LocalContailAdapter(getActivity(), meetingDocent, rtcEngine, onlineUidList, hosterlist, mLocalstate);
            mRvContail.setAdapter(mContailAdapter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager adds the returned view to its container.
        View inflate = inflater.inflate(R.layout.item_vpcontail, null, false);
        mRvContail = inflate.findViewById(R.id.rv_right_contail);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //矩陈
        mContailAdapter = new LocalContailAdapter(getActivity(), meetingDocent, rtcEngine, onlineUidList, hosterlist, mLocalstate);
        // Two or four docents give two columns, so 4 fills a 2 by 2 grid. Any other count gives
        // three columns: 3 fits one row, and 5 makes rows of 3 and 2.
        if (meetingDocent.size() == 2 || meetingDocent.size() == 4) {
            mRvContail.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            mRvContail.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }
        mRvContail.setAdapter(mContailAdapter);

    }
}
