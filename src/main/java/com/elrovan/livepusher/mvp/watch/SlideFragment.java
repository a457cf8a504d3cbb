/*
 * Shows the meeting's slides in a Banner, or a no-file note when there are none. Slides can arrive
 * before or after the view exists. setPpt stores them and rebinds the banner once it exists, and
 * onViewCreated binds whatever was stored before. Both paths build a new ImageNumAdapter and move
 * to the stored position.
 */
package com.elrovan.livepusher.mvp.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.mvp.adapter.ImageNumAdapter;
import com.youth.banner.Banner;

import java.util.List;
import java.util.Map;

public class SlideFragment extends Fragment {

    private Banner mBanner;
    private ImageNumAdapter mPptAdapter;
    private List<String> mPpt;
    private int mPpt_current_position;
    private LinearLayout mNofile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_slide, null, false);
        mBanner = view.findViewById(R.id.watch_ppt);
        mNofile=view.findViewById(R.id.ll_nofile);
        return view;
    }


    public SlideFragment() {
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The adapter is built even when mPpt is still null, before any slides have arrived.
        mPptAdapter = new ImageNumAdapter(getActivity(), mPpt);
        mBanner.setAdapter(mPptAdapter)
                .addBannerLifecycleObserver(this);
        mBanner.setCurrentItem(mPpt_current_position + 1);
        // Slides handed over before the view existed show in place of the no-file note.
        if (mPpt != null) {
            mNofile.setVisibility(View.GONE);
            mBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position comes from a cast that unboxes an Integer, so a missing "ppt_current_position"
     * key throws NullPointerException.
     */
    public void setPpt(Map<String, Object> params) {
        mPpt = (List<String>) params.get("ppt_detail");
        mPpt_current_position = (int) params.get("ppt_current_position");
        // Before onCreateView the banner is null. The values then only wait in the fields until
        // onViewCreated uses them.
        if (mBanner != null) {
            mNofile.setVisibility(View.GONE);
            mBanner.setVisibility(View.VISIBLE);
            mPptAdapter = new ImageNumAdapter(getActivity(), mPpt);
            mBanner.setAdapter(mPptAdapter)
                    .addBannerLifecycleObserver(this);
            mBanner.setCurrentItem(mPpt_current_position + 1);
        }

    }
}
