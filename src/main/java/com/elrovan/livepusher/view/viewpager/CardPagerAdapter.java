/*
 * Supplies a ViewPager with one page per CardItem, in the order the items were added.
 * instantiateItem inflates the card layout, sets the item's drawable and adds the page to the
 * container, then returns the page view itself as the page's key. isViewFromObject matches on that
 * identity, and destroyItem removes the same view from the container.
 */
package com.elrovan.livepusher.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elrovan.livepusher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of cards, each showing the drawable of its CardItem.
 */
public class CardPagerAdapter extends PagerAdapter {
    private final List<CardItem> mItems = new ArrayList<>();

    /**
     * addCardItem does not call notifyDataSetChanged, so a caller that adds items after the pager
     * is attached must make that call itself.
     */
    public void addCardItem(CardItem item) {
        mItems.add(item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_card_page, container, false);
        ImageView imageView = view.findViewById(R.id.iv_card_page);
        imageView.setImageResource(mItems.get(position).getDrawableRes());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
