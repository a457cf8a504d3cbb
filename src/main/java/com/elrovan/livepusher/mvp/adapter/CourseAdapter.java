/*
 * Lists the channel's uploaded course files, each with its name, a marker for the current file, an
 * upload or conversion status label and a delete icon. On each bind, the file's ppt status decides
 * the label text and whether the label or the delete icon is visible. Clicking the delete icon
 * passes the file's id to deleteChnnelFile.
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
import com.elrovan.livepusher.bean.ChannelFileBean;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    private final Context context;
    private final List<ChannelFileBean.DataBean> list;
    private final LayoutInflater mInflater;


    public CourseAdapter(Context context, List<ChannelFileBean.DataBean> list) {
        this.context = context;
        this.list = list;
        // The context must be an Activity, because its inflater is taken through a cast.
        mInflater = ((Activity) context).getLayoutInflater();
    }



    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseViewHolder(mInflater.inflate(R.layout.item_course_manager, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull CourseAdapter.CourseViewHolder holder, int position) {
        holder.tv_course_name.setText(list.get(position).getFilename());

        // Only an is_current value of exactly 1 shows the marker. Any other value hides it, which
        // also clears the marker on a recycled row.
        if (list.get(position).getIs_current() == 1) {
            holder.tv_course_state.setVisibility(View.VISIBLE);
        } else {
            holder.tv_course_state.setVisibility(View.GONE);
        }

        //上传中··· 转换中···
        if (TextUtils.isEmpty(list.get(position).getPpt_status())) {
            holder.tv_course_upload_change.setText("上传中···");
            holder.tv_course_upload_change.setVisibility(View.VISIBLE);
            holder.iv_course_del.setVisibility(View.GONE);
        } else {
            holder.tv_course_upload_change.setText(list.get(position).getPpt_status());
            holder.tv_course_upload_change.setVisibility(View.GONE);
            holder.iv_course_del.setVisibility(View.VISIBLE);
        }
        // This check runs last, so it overrides the visibility set above. The label shows and the
        // delete icon hides for an empty status (still uploading) and for these two exact strings.
        // Any other status ends with the delete icon visible.
        if (TextUtils.isEmpty(list.get(position).getPpt_status()) || "转换中···".equals(list.get(position).getPpt_status()) || ("上传中···".equals(list.get(position).getPpt_status()))) {
            holder.tv_course_upload_change.setVisibility(View.VISIBLE);
            holder.iv_course_del.setVisibility(View.GONE);
        } else {
            holder.tv_course_upload_change.setVisibility(View.GONE);
            holder.iv_course_del.setVisibility(View.VISIBLE);
        }

        // The listener keeps the position from this bind and reads the id from the list at click
        // time, so it acts on whatever item is at that index when tapped.
        holder.iv_course_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChnnelFile(list.get(position).getId());
            }
        });
    }

    private void deleteChnnelFile(int id) {

    }

    @Override
    public int getItemCount() {
        // One row per file in the list given to the constructor.
        return list.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_course_name;
        private final TextView tv_course_state;
        private final TextView tv_course_upload_change;
        private final ImageView iv_course_del;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_course_name = itemView.findViewById(R.id.tv_course_name);
            tv_course_state = itemView.findViewById(R.id.tv_course_state);
            tv_course_upload_change = itemView.findViewById(R.id.tv_course_upload_change);
            iv_course_del = itemView.findViewById(R.id.iv_course_del);
        }
    }
}
