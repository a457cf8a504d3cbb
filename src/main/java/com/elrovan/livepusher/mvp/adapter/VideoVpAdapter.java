/*
 * Supplies a ViewPager2 with pages from a fragment list passed in by the caller, using each
 * fragment's hashCode as its item id. containsItem answers from mFragmentHashCodes, which has to
 * hold the hash codes of the fragments currently in the list. Only then can FragmentStateAdapter
 * keep or discard each page's saved state correctly when the list changes.
 */
package com.elrovan.livepusher.mvp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class VideoVpAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;
    private final List<Integer> mFragmentHashCodes;
    public VideoVpAdapter(FragmentActivity fragment, List<Fragment> fragments,List<Integer> mFragmentHashCodes) {
        super(fragment);
        this.fragments = fragments;
        this.mFragmentHashCodes = mFragmentHashCodes;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the existing instance from the list rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Item ids are fragment hash codes widened to long
        return mFragmentHashCodes.contains((int) itemId);
    }
}
