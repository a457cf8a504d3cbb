/*
 * Feeds a banner with image addresses. Glide loads each image into its page, and each page is
 * labeled with a one-based "n/total" counter.
 */
package com.elrovan.livepusher.mvp.adapter;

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
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ImageNumAdapter extends BannerAdapter<String, ImageNumAdapter.BannerViewHolder> {

    private final Context context;

    public ImageNumAdapter(Context context, List<String> list) {
        super(list);
        this.context = context;

    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_image, parent, false));
    }

    @Override
    public void onBindView(BannerViewHolder holder, String data, int position, int size) {
        //加载网络图片
        Glide.with(context).load(data).into(holder.imageView);
        //图片指示器
        holder.numIndicator.setText(position + 1 + "/" + size);
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView numIndicator;

        public BannerViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            numIndicator = view.findViewById(R.id.numIndicator);
        }
    }


}
