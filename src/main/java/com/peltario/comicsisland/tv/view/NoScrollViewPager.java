/*
 * A ViewPager whose page changes only through setCurrentItem. The touch dragging and the key
 * handling that ViewPager uses for paging are disabled by returning false.
 */
package com.peltario.comicsisland.tv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 不能由用户滑动翻页的 ViewPager：触摸滑动和方向键都不翻页，只由 setCurrentItem 切换（首页由标题栏切换）。
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches reach child views instead of starting a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also leaves the event unconsumed, so parents can handle it.
        return false;
    }

    /** Arrow keys still move focus inside the current page, but never turn the page. */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }
}
