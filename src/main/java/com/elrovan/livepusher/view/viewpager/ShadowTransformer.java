package com.elrovan.livepusher.view.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.elrovan.livepusher.R;

/**
 * Shrinks the cards beside the current one and lifts the current card with a larger shadow.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    /**
     * The pager and adapter of the cards; the effect needs only each page's own position.
     */
    public ShadowTransformer(ViewPager viewPager, CardPagerAdapter adapter) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        CardView cardView = page.findViewById(R.id.card_page);
        cardView.setCardElevation(cardView.getMaxCardElevation() * (1f - offset / 2f));
    }
}
