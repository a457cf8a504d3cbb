/*
 * Fills one video tile per meeting docent and finds that docent's stream by looking for the docent
 * name inside the user names of hosterlist. Each bind first clears the tile and shows its offline
 * and waiting placeholders. If a matching host is in onlineUidList and has video enabled, the bind
 * creates an Agora renderer surface and attaches it to the tile. It then binds that host's uid to
 * the surface through the shared RtcEngine and hides the placeholders. All three lists are read on
 * every bind, so their current contents decide each tile's state.
 */
package com.elrovan.livepusher.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.view.VideoGridContainer;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

public class RemoteContailAdapter extends RecyclerView.Adapter<RemoteContailAdapter.VideoContailViewHolder> {
    private final List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    private final Context context;
    private final RtcEngine rtcEngine;
    private final List<Integer> onlineUidList;
    private final List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;

    private final LayoutInflater mInflater;

    public RemoteContailAdapter(Context context, List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocents, RtcEngine rtcEngine, List<Integer> onlineUidList, List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist) {
        this.context = context;
        this.meetingDocent = meetingDocents;
        this.rtcEngine = rtcEngine;
        this.onlineUidList = onlineUidList;
        this.hosterlist = hosterlist;
        // The context is cast to Activity for its inflater, and is also used to create renderer
        // surfaces.
        mInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public VideoContailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoContailViewHolder(mInflater.inflate(R.layout.item_remote_contail, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoContailViewHolder holder, int position) {
        holder.tv_name_video_remote.setText(meetingDocent.get(position).getName());
        // A rebound or recycled tile drops the surface of its earlier bind.
        holder.container_remote_video.removeAllViews();
        // Both placeholders start visible, so any tile without an online, video-enabled match
        // shows them.
        holder.iv_offline.setVisibility(View.VISIBLE);
        holder.linear_wait_come.setVisibility(View.VISIBLE);
        String name = meetingDocent.get(position).getName();
        for (ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean hostBean : hosterlist) {
            // This is a substring match: a docent named "Chen" matches a host user name such as
            // "Chen(Lecturer)", and also any longer name that contains it.
            if (hostBean.getUserName().contains(name)) {
                // A matching host that is not online does not end the search; later hosts in the
                // list are still tried.
                if (onlineUidList.contains(hostBean.getUid())) {

                    // With video off, both placeholders stay as set above and no surface is
                    // created.
                    if (hostBean.getEnableVideo() == 0) {
                        holder.iv_offline.setVisibility(View.VISIBLE);
                    } else {

                        // The surface is added to the tile before the canvas is bound.
                        // setupRemoteVideo then links the host's uid to it with hidden-mode
                        // rendering, which crops to fill, and automatic mirroring.
                        SurfaceView remoteView = RtcEngine.CreateRendererView(context);
                        holder.container_remote_video.addView(remoteView);
                        VideoCanvas remoteCanvas = new VideoCanvas(remoteView,
                                VideoCanvas.RENDER_MODE_HIDDEN,
                                hostBean.getUid());
                        remoteCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
                        rtcEngine.setupRemoteVideo(remoteCanvas);
                        holder.iv_offline.setVisibility(View.GONE);
                        holder.linear_wait_come.setVisibility(View.GONE);
                    }
                    // Only the first online match is used, so a tile gets at most one surface per
                    // bind.
                    break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return meetingDocent.size();
    }

    static class VideoContailViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name_video_remote;
        private VideoGridContainer container_remote_video;
        private RelativeLayout rv_contail;
        private ImageView iv_offline;
        private LinearLayout linear_wait_come;

        public VideoContailViewHolder(View itemView) {
            super(itemView);
            tv_name_video_remote = itemView.findViewById(R.id.tv_name_video_remote);
            container_remote_video = itemView.findViewById(R.id.container_remote_video);
            iv_offline = itemView.findViewById(R.id.iv_offline);
            linear_wait_come = itemView.findViewById(R.id.linear_wait_come);
        }
    }
}
