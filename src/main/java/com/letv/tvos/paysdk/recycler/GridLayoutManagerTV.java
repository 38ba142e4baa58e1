/*
 * A GridLayoutManager whose onFocusSearchFailed always returns null, so when a directional focus
 * search finds no next view, this layout manager offers no view of its own for focus.
 */
package com.letv.tvos.paysdk.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridLayoutManagerTV extends GridLayoutManager {

    private int[] location = new int[2];

    public GridLayoutManagerTV(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public final View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return null;
    }
}
