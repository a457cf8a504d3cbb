/*
 * Lists chat messages, placing each one on the right when the current user sent it and on the left
 * otherwise. The constructor takes the list and the current user's name. For each row, setupView
 * picks a side by comparing names and fills only that side's views.
 */
package com.elrovan.livepusher.mvp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.MessageBean;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MyViewHolder> {
    private Context context;
    private List<MessageBean> messageBeanList;
    private LayoutInflater inflater;
    //当前用户的昵称
    private final String username;

    public ChatMessageAdapter(Context context, List<MessageBean> messageBeanList, final String username) {
        this.messageBeanList = messageBeanList;
        this.context = context;
        this.username = username;
        // The context must be an Activity, because it is cast to reach the Activity's inflater;
        // any other Context throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_msg_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        setupView(holder, position);
    }

    @Override
    public int getItemCount() {
        // Reads the list held since construction, so items added to that list appear as rows once
        // the adapter is notified.
        return messageBeanList.size();
    }


    public void setMessageData(Context context, List<MessageBean> messageBeanList, final String username) {


    }

    /**
     * Every row holds a left and a right name, message and avatar; setupView shows one side and
     * hides the other.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name_left, tv_message_left, tv_name_right, tv_message_right;
        private ImageView iv_header_left, iv_header_right;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name_left = itemView.findViewById(R.id.tv_name_left);
            tv_message_left = itemView.findViewById(R.id.tv_message_left);
            tv_name_right = itemView.findViewById(R.id.tv_name_right);
            tv_message_right = itemView.findViewById(R.id.tv_message_right);
            iv_header_left = itemView.findViewById(R.id.iv_header_left);
            iv_header_right = itemView.findViewById(R.id.iv_header_right);
        }
    }

    private void setupView(ChatMessageAdapter.MyViewHolder holder, int position) {
        MessageBean bean = messageBeanList.get(position);
        // This is a substring match: with username "Li", a message from "Lina" also goes on the
        // right. A null bean or an empty sender name takes the left branch.
        if (bean != null && !TextUtils.isEmpty(bean.getUserName()) && bean.getUserName().contains(username)) {
            // Each branch sets all six views because rows are recycled, so a row last used for the
            // other side must have its views switched back.
            holder.tv_name_left.setVisibility(View.GONE);
            holder.tv_message_left.setVisibility(View.GONE);
            holder.tv_name_right.setVisibility(View.VISIBLE);
            holder.tv_message_right.setVisibility(View.VISIBLE);
            holder.iv_header_left.setVisibility(View.GONE);
            holder.iv_header_right.setVisibility(View.VISIBLE);
            holder.tv_name_right.setText(messageBeanList.get(position).getUserName());
            holder.tv_message_right.setText(messageBeanList.get(position).getMessage().getText());
        } else {
            holder.tv_name_left.setVisibility(View.VISIBLE);
            holder.tv_message_left.setVisibility(View.VISIBLE);
            holder.tv_name_right.setVisibility(View.GONE);
            holder.tv_message_right.setVisibility(View.GONE);
            holder.iv_header_left.setVisibility(View.VISIBLE);
            holder.iv_header_right.setVisibility(View.GONE);
            holder.tv_name_left.setText(messageBeanList.get(position).getUserName());
            holder.tv_message_left.setText(messageBeanList.get(position).getMessage().getText());
        }
    }
}
