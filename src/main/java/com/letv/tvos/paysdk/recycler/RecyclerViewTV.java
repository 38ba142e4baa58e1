/*
 * A RecyclerView set up for key-driven focus, whose child drawing order is decided by a
 * ChildDrawingOrderHelper. Both constructors call initView, so the helper exists before
 * bringChildToFront or getChildDrawingOrder can run.
 */
package com.letv.tvos.paysdk.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 电视使用的recyclerview，方便电视上的点击、滚动
 */

public class RecyclerViewTV extends RecyclerView {

	ChildDrawingOrderHelper drawOrderHelper;

	public RecyclerViewTV(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RecyclerViewTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Children get the first chance to take focus; the list itself takes focus only when no
		// child does.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Tells RecyclerView that adapter changes never alter its own size, so item updates need
		// not relayout the view itself.
		setHasFixedSize(true);
		setWillNotDraw(true);//去除不必要的需要绘图操作的ondraw方法，true表示直接不走ondraw
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Android calls getChildDrawingOrder only when this flag is set.
		setChildrenDrawingOrderEnabled(true);
		drawOrderHelper = new ChildDrawingOrderHelper(this);
	}

	// 把view移动到前面显示
    @Override
    public void bringChildToFront(View child) {
        drawOrderHelper.bringToFront(this, child);
    }

    // 绘制子view时忽略异常
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return drawOrderHelper.getDrawingOrder(childCount, i);
    }
}
