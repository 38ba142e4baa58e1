/*
 * Adds a fixed right gap after every RecyclerView item except the one at position itemCount - 1.
 */
package com.peltario.comicsisland.tv.unit.weight;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表的条目间距：每个条目右边留 space 像素，最后一个（itemCount - 1）除外。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int itemCount;

    public SpaceItemDecoration(int space, int itemCount) {
        this.space = space;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares against the count given at construction, not the adapter's current item count.
        if (parent.getChildAdapterPosition(view) != itemCount - 1) {
            outRect.right = space;
        }
    }
}
