/*
 * Grid layout manager that scrolls whenever a child asks to be shown, as happens on a focus
 * change. It scrolls so the centre of the requested rectangle lands on the centre of the padded
 * list area along the scroll axis.
 */
package com.peltario.comicsisland.tv.unit.weight;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 电视用的网格布局：焦点移动时滚动列表，让获得焦点的条目停在列表中间，
 * 前后的行因而一直显示着，遥控器上下移动焦点不会移出列表。
 */
public class TvGridLayoutManagerScrolling extends GridLayoutManager {

    public TvGridLayoutManagerScrolling(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        int dx = 0;
        int dy = 0;
        if (getOrientation() == VERTICAL) {
            // Example: with no padding and height 1000, a child at top 800 asking for rect 0..200
            // has centre 900, so it scrolls by dy = 900 - 500 = 400.
            int center = child.getTop() + rect.top + rect.height() / 2;
            dy = center - (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        } else {
            int center = child.getLeft() + rect.left + rect.width() / 2;
            dx = center - (getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2);
        }
        if (dx == 0 && dy == 0) {
            // Returning false tells RecyclerView that no scroll happened.
            return false;
        }
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }
}
