/*
 * ViewPager calls this for every attached page with its offset, which runs from -1 to 1 while the
 * page is on screen, and it sets alpha, translation and scale from that offset.
 */
package com.peltario.comicsisland.tv.view.PageTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：左移的页照常滑出，右边的页在原位淡入并由75%放大到原大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1 || position > 1) {
            // 屏幕外
            view.setAlpha(0);
        } else if (position <= 0) {
            // 当前页向左滑出
            view.setAlpha(1);
            // Resets values a previous position may have left, since the same views pass through
            // every branch as they scroll.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            // 下一页：抵消滑动，原位淡入并放大
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            // At position 0.4 the scale is 0.75 + 0.25 × 0.6 = 0.9 and alpha is 0.6. The
            // translation of -0.4 page widths cancels the pager's own shift, keeping the page in
            // place.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
