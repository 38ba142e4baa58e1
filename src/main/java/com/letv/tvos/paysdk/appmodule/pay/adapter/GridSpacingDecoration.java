/*
 * Adds gaps between the items of a vertical GridLayoutManager; other layout managers and
 * horizontal grids get no offsets from here.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView rv, RecyclerView.State state) {
        int position = rv.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int column = ((GridLayoutManager) layoutManager).getSpanCount();
            if (((GridLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
                // Positions below the span count get no top gap. With spanCount 3 and spacing 10,
                // items 0 to 2 get top 0 and item 3 gets top 10, while every item gets right 10.
                if (position >= column) {
                    rect.top = spacing;
                }
                rect.right = spacing;
            }
        }
    }

}
