/*
 * Binds one row per entry of usernamelist and styles it by matching the row's uid against the
 * co-video user list given to setData. A matched row shows a title plus camera and microphone
 * icons taken from that user's enableVideo and enableAudio flags. An unmatched row shows a dot
 * whose icon follows the member's isChat flag. Taps on the microphone icon, the camera icon, and
 * the option in the popup opened from the dot are passed out through the three listener interfaces
 * with the bound position. setData and the listeners are expected to be set before rows are bound
 * and tapped, since onBindViewHolder reads hlist directly and each click calls its listener
 * directly.
 */
package com.elrovan.livepusher.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelUserBean;

import io.agora.rtc.RtcEngine;

import java.util.List;

public class MenberAdapter extends RecyclerView.Adapter<MenberAdapter.MenberViewHolder> {
    private Context context;
    private List<ChannelUserBean.DataBean> usernamelist;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hlist;
    private int mIsChat;
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    private RtcEngine rtcEngine;
    private String channelId;
    private LayoutInflater mInflater;

    public MenberAdapter(Context context, List<ChannelUserBean.DataBean> usernamelist, List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist, RtcEngine rtcEngine, String channelId) {
        this.context = context;
        this.usernamelist = usernamelist;
        this.hosterlist = hosterlist;
        this.rtcEngine = rtcEngine;
        this.channelId = channelId;
        // The context must be an Activity, because its layout inflater is taken through a cast;
        // any other Context fails here with ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public MenberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenberViewHolder(mInflater.inflate(R.layout.item_man, parent, false));
    }

    /**
     * Replaces the list used for matching but refreshes nothing itself, so rows already bound keep
     * their state until they are bound again.
     */
    public void setData(List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hlist) {
        this.hlist = hlist;
    }

    @Override
    public void onBindViewHolder(MenberViewHolder holder, final int position) {
        holder.tv_name_man.setText(usernamelist.get(position).getNickname());
        int uid = usernamelist.get(position).getUid();
        // A matching co-video user shows title, camera and mic state; otherwise the chat dot is shown
        for (ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean coVideoUsersBean : hlist) {
            // Every non-matching entry that comes before the match resets the row to its unmatched
            // look, so the final state depends only on whether some entry matches. With an empty
            // hlist the loop never runs, and the row keeps whatever its layout or previous bind
            // left.
            if (uid == coVideoUsersBean.getUid()) {
                if (coVideoUsersBean.getUserName().contains("(") && coVideoUsersBean.getUserName().contains(")")) {
                    // Splitting on either parenthesis turns "Name(Title)" into ["Name", "Title", ""],
                    // so split[1] is the text inside the first pair; the -1 keeps it for "Name()".
                    String[] split = coVideoUsersBean.getUserName().split("[\\(\\)]", -1);
                    holder.tvTitle.setText(split[1]);
                } else {
                    holder.tvTitle.setText(coVideoUsersBean.getUserName());
                }

                holder.tvSytle.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.ivMkf.setVisibility(View.VISIBLE);
                holder.ivCamera.setVisibility(View.VISIBLE);
                holder.ivDot.setVisibility(View.GONE);
                holder.ivHeader.setVisibility(View.GONE);
                // Only 0 and 1 change the icons; any other value leaves the image the view already
                // has.
                int enableVideo = coVideoUsersBean.getEnableVideo();
                int enableAudio = coVideoUsersBean.getEnableAudio();
                if (enableVideo == 0) {
                    holder.ivCamera.setImageResource(R.mipmap.icon_sxt_close);
                } else if (enableVideo == 1) {
                    holder.ivCamera.setImageResource(R.mipmap.icon_sxt_open);
                }

                if (enableAudio == 0) {
                    holder.ivMkf.setImageResource(R.mipmap.icon_mkf_close);
                } else if (enableAudio == 1) {
                    holder.ivMkf.setImageResource(R.mipmap.icon_mkf_open);
                }
                // Stopping at the match is required: without it, a later non-matching entry would
                // run the else branch and hide the title and icons again.
                break;
            } else {
                holder.tvSytle.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.GONE);
                holder.ivDot.setVisibility(View.VISIBLE);
                holder.ivMkf.setVisibility(View.GONE);
                holder.ivCamera.setVisibility(View.GONE);
                holder.ivHeader.setVisibility(View.GONE);
                // An isChat of 1 selects icon_voice_close and 0 selects icon_dot; other values
                // leave the image unchanged. The value is also copied into mIsChat, so that field
                // holds whatever the most recent unmatched pass read.
                int isChat = usernamelist.get(position).getIsChat();
                mIsChat = isChat;
                if (isChat == 1) {
                    holder.ivDot.setImageResource(R.mipmap.icon_voice_close);
                } else if (isChat == 0) {
                    holder.ivDot.setImageResource(R.mipmap.icon_dot);
                }
            }
        }
        // Each listener captures the position from this bind, so a tap reports the position the
        // row had when it was last bound.
        holder.ivMkf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMKFClickListener.onMKFClick(position);
            }
        });
        holder.ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemCameraClick.onCameraClick(position);
            }
        });
        holder.ivDot.setOnClickListener(v -> {
            // A new popup is inflated on every tap, with no parent, and is measured with
            // unspecified bounds before being wrapped in a wrap-content PopupWindow.
            View contentView = mInflater.inflate(R.layout.kick_out_pop, null);
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Passing true makes the popup focusable, so it takes focus while it is open.
            PopupWindow mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // The popup is anchored below the dot with END gravity, then shifted 220 pixels left
            // and 20 pixels down. The offsets are raw pixels, so the shift looks different across
            // screen densities.
            mPopupWindow.showAsDropDown(holder.ivDot, -220, 20, Gravity.END);
            contentView.findViewById(R.id.tv_no_speech).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first closes the popup whatever the listener then does with the
                    // position.
                    mPopupWindow.dismiss();
                    onAudienceChatListener.onAudienceChat(position);
                }
            });
        });
    }

    /**
     * Receives the position of the row whose popup option was tapped; it is set through
     * setOnAudienceChatClickListener.
     */
    OnAudienceChatClickListener onAudienceChatListener;

    public interface OnAudienceChatClickListener {
        void onAudienceChat(int position);
    }

    public void setOnAudienceChatClickListener(OnAudienceChatClickListener onAudienceChatListener) {
        this.onAudienceChatListener = onAudienceChatListener;
    }

    private int videostate = 0;
    private int audiostate = 0;

    OnCameraClickListener onItemCameraClick;

    public interface OnCameraClickListener {
        void onCameraClick(int position);
    }

    public void setOnCameraClickListener(OnCameraClickListener onItemCameraClick) {
        this.onItemCameraClick = onItemCameraClick;
    }

    OnMKFClickListener onMKFClickListener;

    public interface OnMKFClickListener {
        void onMKFClick(int position);
    }

    public void setMKFClickListener(OnMKFClickListener onMKFClickListener) {
        this.onMKFClickListener = onMKFClickListener;
    }

    @Override
    public int getItemCount() {
        return usernamelist.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item; ivHeader is hidden in both bind
     * branches.
     */
    static class MenberViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name_man;
        TextView tvSytle;
        TextView tvTitle;
        ImageView ivMkf;
        ImageView ivCamera;
        ImageView ivDot;
        ImageView ivHeader;

        public MenberViewHolder(View itemView) {
            super(itemView);
            tv_name_man = itemView.findViewById(R.id.tv_name_man);
            tvSytle = itemView.findViewById(R.id.tv_style_man);
            tvTitle = itemView.findViewById(R.id.tv_title_man);
            ivMkf = itemView.findViewById(R.id.iv_mkf_man);
            ivCamera = itemView.findViewById(R.id.iv_camera_man);
            ivDot = itemView.findViewById(R.id.iv_dot_man);
            ivHeader = itemView.findViewById(R.id.iv_man_header);
        }
    }
}
