/*
 * Shows a two-column grid filled by RemoteContailAdapter from the RTC engine, docent list, online
 * uid list and co-video user list handed in through setVpData. setVpData stores the values, and
 * onViewCreated builds the adapter from whatever has been stored by then. A later setVpData call
 * swaps in a new adapter built from the new values.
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
import com.elrovan.livepusher.mvp.adapter.RemoteContailAdapter;

import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.Map;

public class VpFragment extends Fragment {
    private RecyclerView mRvContail;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    private RtcEngine rtcEngine;
    /**
     * Null until onViewCreated runs, which is how setVpData tells whether the view exists yet.
     */
    private RemoteContailAdapter mAdapter;
    private List<Integer> onlineUidList;
    private String channelId;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;

    /**
     * Uses the same keys as VpCenterFragment except "localstate". Called before the view is
     * created, onViewCreated passes these values to the adapter; called later, a new adapter shows
     * them.
     */
    public void setVpData(Map<String, Object> params) {
        rtcEngine = (RtcEngine) params.get("rtcEngine");
        channelId = (String) params.get("channelId");
        meetingDocent = (List<MeetingShareBean.DataBean.MeetingDocentBean>) params.get("meetingDocent");
        onlineUidList = (List<Integer>) params.get("list");
        hosterlist = (List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean>) params.get("hosterlist");
        // Before onViewCreated, mRvContail is also unset or unused, so this check keeps setVpData
        // from touching the list and leaves building the adapter to onViewCreated.
        if (mAdapter != null) {
            mAdapter = new RemoteContailAdapter(getActivity(), meetingDocent, rtcEngine, onlineUidList, hosterlist);
            mRvContail.setAdapter(mAdapter);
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
        //create adapter
        mAdapter = new RemoteContailAdapter(getActivity(), meetingDocent, rtcEngine, onlineUidList, hosterlist);
        // Unlike VpCenterFragment, the column count is fixed at two whatever the list size.
        mRvContail.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRvContail.setAdapter(mAdapter);
    }
}
