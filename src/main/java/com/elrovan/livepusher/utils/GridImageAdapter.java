/*
 * Shows picked images in a grid, with one extra trailing cell that calls the listener to open the
 * picker while fewer than the maximum are picked. The count and bind steps both rely on that cell
 * sitting at index list.size().
 */
package com.elrovan.livepusher.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrovan.livepusher.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked images followed by an "add" cell while fewer than selectMax are picked.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> mList = new ArrayList<>();
    /**
     * Stays at 9 until setSelectMax changes it.
     */
    private int mSelectMax = 9;

    /**
     * Called when the "add" cell is tapped.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    /**
     * The list is used as given; call notifyDataSetChanged afterwards so the grid redraws.
     */
    public void setList(List<LocalMedia> list) {
        mList = list;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    @Override
    public int getItemCount() {
        // For example, 3 picked with a max of 9 gives 4 cells, the last being the add cell; 9
        // picked gives 9 cells and no add cell.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the add cell can have this position, because image positions run from 0 to size-1.
        if (position == mList.size()) {
            holder.mIvImage.setVisibility(View.GONE);
            holder.mTvAdd.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
        } else {
            holder.mTvAdd.setVisibility(View.GONE);
            holder.mIvImage.setVisibility(View.VISIBLE);
            // Holders are recycled, so without this an image cell that reuses a former add cell's
            // view would still open the picker.
            holder.itemView.setOnClickListener(null);
            Glide.with(mContext).load(mList.get(position).getPath()).centerCrop().into(holder.mIvImage);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvImage;
        final TextView mTvAdd;

        ViewHolder(View itemView) {
            super(itemView);
            mIvImage = itemView.findViewById(R.id.iv_grid_image);
            mTvAdd = itemView.findViewById(R.id.tv_grid_add);
        }
    }
}
