/*
 * Shows chat messages as a list with one row per MessageBean. Each row shows the sender name
 * followed by a colon, then the message text, in the row's left-hand views. The adapter reads
 * messageBeanList by index on each bind and takes its size from that list.
 */
package com.elrovan.livepusher.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
    private final List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist;
    private final Context context;
    private LayoutInflater inflater;
    private List<MessageBean> messageBeanList;
    public MessageAdapter(Context context, List<MessageBean> messageBeanList, List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist) {
        this.context = context;
        this.messageBeanList = messageBeanList;
        this.hosterlist = hosterlist;
        // Requires an Activity context, because the inflater is taken through a cast.
        inflater= ((Activity)context).getLayoutInflater();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.msg_item_layout, parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setupView(holder, position);
    }

    @Override
    public int getItemCount() {
        return messageBeanList.size();
    }

    private void setupView(MyViewHolder holder, int position) {

        // For example, user name "guest1" with text "hi" shows "guest1:" and "hi". getMessage()
        // has to return an object for the text lookup to succeed.
        MessageBean messageBean=messageBeanList.get(position);
        holder.textViewOtherName.setText(messageBean.getUserName() + ":");
        holder.textViewOtherMsg.setText(messageBean.getMessage().getText());

    }
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewOtherName;
        private TextView textViewOtherMsg;
        private TextView textViewSelfName;
        private TextView textViewSelfMsg;
        private RelativeLayout layoutLeft;
        private RelativeLayout layoutRight;
        /**
         * Binding uses only the left-hand name and message views looked up here.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            textViewOtherName = itemView.findViewById(R.id.item_name_l);
            textViewOtherMsg = itemView.findViewById(R.id.item_msg_l);

            layoutLeft = itemView.findViewById(R.id.item_layout_l);

        }

    }

}
