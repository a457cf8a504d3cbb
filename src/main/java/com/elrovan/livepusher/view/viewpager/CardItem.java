package com.elrovan.livepusher.view.viewpager;

/**
 * One card of CardPagerAdapter: a drawable shown on the card.
 */
public class CardItem {
    private final int mDrawableRes;

    public CardItem(int drawableRes) {
        mDrawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return mDrawableRes;
    }
}
