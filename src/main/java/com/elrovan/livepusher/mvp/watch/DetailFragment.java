/*
 * Shows the details tab: the meeting's name, its time and a list of docents whose introductions
 * expand and collapse. setData writes straight into the views, so it has to run after onCreateView
 * has found them. Each docent row is bound in convert of a CommonAdapter, which also wires that
 * row's toggle button.
 */
package com.elrovan.livepusher.mvp.watch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.WatchMeetingBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.Map;

public class DetailFragment extends Fragment {
    private TextView mTvName;
    private TextView mTvTime;
    private RecyclerView mRecyclerView;
    private String mName;
    private String mTime;
    private List<WatchMeetingBean.DataBean.DocentsBean> mDocents;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_detail, null, false);
        mTvName = view.findViewById(R.id.tv_meetting_name);
        mTvTime = view.findViewById(R.id.tv_meetting_time);
        mRecyclerView = view.findViewById(R.id.rv_meetting);
        return view;

    }

    /**
     * A missing name or time comes out as the text "null". The docents value goes through an
     * unchecked cast.
     */
    public void setData(Map<String, Object> params) {
        mName = (String) params.get("name");
        mTime = (String) params.get("time");
        mDocents = (List<WatchMeetingBean.DataBean.DocentsBean>) params.get("docents");
        mTvName.setText(mName);
        mTvTime.setText("会议时间：" + mTime);
        // With no docents no adapter is set, so the list keeps its earlier adapter or stays empty.
        if (mDocents != null) {
            // CommonAdapter calls convert for each row with that row's ViewHolder and docent.
            CommonAdapter mMeettingAdapter = new CommonAdapter<WatchMeetingBean.DataBean.DocentsBean>(getActivity(), R.layout.item_docent, mDocents) {
                @Override
                protected void convert(ViewHolder holder, WatchMeetingBean.DataBean.DocentsBean docentsBean, int position) {
                    TextView mTvDocentName = holder.getView(R.id.tv_docent_name);
                    mTvDocentName.setText(docentsBean.getRealname());
                    // getResources here is the fragment's own, so binding only works while the
                    // fragment is attached.
                    mTvDocentName.setTextColor(getResources().getColor(R.color.color_0));
                    holder.setText(R.id.tv_hospital, docentsBean.getHospital_name());
                    ImageButton ibButton = holder.getView(R.id.ib_isshow);
                    TextView tvDocentDes = holder.getView(R.id.tv_docent_des);
                    // A null or empty introduction clears the text, so a reused row never shows
                    // the previous docent's introduction.
                    if (!TextUtils.isEmpty(docentsBean.getIntroduction())) {
                        tvDocentDes.setText(docentsBean.getIntroduction());
                    } else {
                        tvDocentDes.setText("");
                    }
                    // Tag "1" marks the description as expanded and "2" as collapsed. Each click
                    // flips the tag together with the icon and the visibility. A reused row
                    // starts expanded again, as its tag says.
                    ibButton.setTag("1");
                    ibButton.setImageResource(R.mipmap.icon_up);
                    tvDocentDes.setVisibility(View.VISIBLE);
                    // The listener captures this row's button and text view. Each bind replaces
                    // it, so it never acts on another docent's row.
                    ibButton.setOnClickListener(v -> {
                        if (ibButton.getTag().equals("1")) {
                            ibButton.setTag("2");
                            ibButton.setImageResource(R.mipmap.icon_down_des);
                            tvDocentDes.setVisibility(View.GONE);
                        } else {
                            ibButton.setTag("1");
                            tvDocentDes.setVisibility(View.VISIBLE);
                            ibButton.setImageResource(R.mipmap.icon_up);
                        }
                    });


                }
            };
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(mMeettingAdapter);
        }
    }

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public DetailFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }
}
