/*
 * Builds one video tile per meeting docent and attaches Agora video to it. The first tile shows
 * the local camera preview when its docent's name contains the user name saved in shared
 * preferences. Every other tile looks for a co-video user whose name contains the docent's name
 * and whose uid is in the online uid list, and renders that user's remote video. A tile with no
 * match keeps its offline and waiting indicators.
 */
package com.elrovan.livepusher.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.view.VideoGridContainer;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;

public class LocalContailAdapter extends RecyclerView.Adapter<LocalContailAdapter.LocalContailViewHolder> {
    private Context context;
    private List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent;
    private RtcEngine rtcEngine;
    private List<Integer> onlineUidList;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    /**
     * Only 1 and 2 have an effect: 1 shows the background overlay on the local tile, and 2 hides
     * it.
     */
    private int localstate;

    public LocalContailAdapter(Context context, List<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocent, RtcEngine rtcEngine, List<Integer> onlineUidList, List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist, int localstate) {
        this.context = context;
        this.meetingDocent = meetingDocent;
        this.rtcEngine = rtcEngine;
        this.onlineUidList = onlineUidList;
        this.hosterlist = hosterlist;
        this.localstate=localstate;
    }

    @NonNull
    @Override
    public LocalContailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalContailViewHolder(((Activity) context).getLayoutInflater().inflate(R.layout.item_local_contail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocalContailViewHolder holder, int position) {
        // The user name is read from shared preferences on each bind, so a newly saved name
        // affects later binds.
        SharedPreferences sp = context.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
        String username = sp.getString("username", "");

        holder.tv_name_video_local.setText(meetingDocent.get(position).getName());
        // A rebound or recycled tile drops the surface of its earlier bind.
        holder.container_local.removeAllViews();
        // Only position 0 can be the local tile, and only through a substring match on the saved
        // name. A first docent without a match falls through to the remote branch.
        if (position == 0 && meetingDocent.get(0).getName().contains(username)) {
            //加入消失
            holder.linear_wait_come.setVisibility(View.GONE);
            // Any localstate other than 1 or 2 leaves the overlay's visibility as the layout or an
            // earlier bind set it.
            if (localstate==1){
                holder.rela_local_bg.setVisibility(View.VISIBLE);
            }else if(localstate==2){
                holder.rela_local_bg.setVisibility(View.GONE);
            }

            // A new SurfaceView goes into the emptied container. setZOrderMediaOverlay places the
            // local preview above other surfaces in the window.
            SurfaceView surface = RtcEngine.CreateRendererView(context);
            surface.setZOrderMediaOverlay(true);
            holder.container_local.addView(surface);
            // Uid 0 in this canvas stands for the local user, and setupLocalVideo binds the camera
            // preview to this surface.
            VideoCanvas localVideoCanvas = new VideoCanvas(surface, Constants.RENDER_MODE_HIDDEN, 0);
            localVideoCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
            rtcEngine.setupLocalVideo(localVideoCanvas);

        } else {
            // Both indicators start visible and are hidden only when a matching online user is
            // found below.
            holder.iv_offline.setVisibility(View.VISIBLE);
            holder.linear_wait_come.setVisibility(View.VISIBLE);
            String name = meetingDocent.get(position).getName();
            // With a null or empty co-video list, the tile stays offline.
            if (hosterlist != null && hosterlist.size() > 0) {
                // The first co-video user whose name contains the docent's name and whose uid is
                // online wins, and break ends the search. For example, for docent "Wang" with
                // "Wang A" (uid 5, offline) and "Wang B" (uid 7, online), uid 5 is skipped and uid
                // 7 is shown.
                for (ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean coVideoUsersBean : hosterlist) {
                    if (coVideoUsersBean.getUserName().contains(name)) {
                        if (onlineUidList.contains(coVideoUsersBean.getUid())) {
                            // Unlike the local surface, this one is not set as a media overlay, so
                            // it draws in the normal surface layer.
                            SurfaceView surface = RtcEngine.CreateRendererView(context);
                            int uid = coVideoUsersBean.getUid();
                            holder.container_local.addView(surface);
                            VideoCanvas remoteVideoCanvas = new VideoCanvas(surface, Constants.RENDER_MODE_HIDDEN, uid);
                            remoteVideoCanvas.mirrorMode = Constants.VIDEO_MIRROR_MODE_AUTO;
                            rtcEngine.setupRemoteVideo(remoteVideoCanvas);

                            holder.iv_offline.setVisibility(View.GONE);
                            holder.linear_wait_come.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return meetingDocent.size();
    }

    static class LocalContailViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name_video_local;
        private VideoGridContainer container_local;
        private ImageView iv_offline;
        private LinearLayout linear_wait_come;
        private RelativeLayout rela_local_bg;


        public LocalContailViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name_video_local = itemView.findViewById(R.id.tv_name_video_local);
            container_local = itemView.findViewById(R.id.container_local);
            iv_offline = itemView.findViewById(R.id.iv_offline);
            linear_wait_come = itemView.findViewById(R.id.linear_wait_come);
            rela_local_bg = itemView.findViewById(R.id.rela_local_bg);

        }
    }
}
