/*
 * Shows one adapter item at a time, filling the whole view, and moves between items with the D-pad
 * left and right keys. A turn snapshots the current drawing into a bitmap, swaps in the new item's
 * view, then animates a progress value from 0 to 1 over 500 ms. dispatchDraw draws the snapshot,
 * clipped to a shrinking strip, over the new page, along with a fading shadow at the moving edge.
 * turnTo, the animator listeners and dispatchDraw share the snapshot, the progress and the
 * animator.
 */
package com.peltario.comicsisland.tv.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 横屏翻页阅读视图：显示适配器的一个跨页，左右键翻页。翻页时把旧页截图盖在新页上，
 * 从翻页一侧卷起收走，卷边处画一道阴影。
 */
public class PageWidget extends FrameLayout {
    private static final int TURN_DURATION = 500;
    private static final int SHADOW_WIDTH = 40;

    private Adapter mAdapter;
    /**
     * Index of the shown item; onKeyDown keeps it within 0 to count-1.
     */
    private int mPosition;
    private View mPageView;
    private Bitmap mTurningPage;// 正在翻走的旧页
    private boolean mTurnNext;
    private float mProgress;// 翻页进度 0~1
    private ValueAnimator mAnimator;
    private final Paint mShadowPaint = new Paint();

    public PageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    /**
     * 换一话的内容时调用，从第一个跨页开始显示
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mPosition = 0;
        showPage();
        requestFocus();
    }

    private void showPage() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViews();
            mPageView = null;
            return;
        }
        // Passes the current view as convertView so the adapter can rebind it. The view is only
        // re-added to the layout when the adapter returns a different one.
        View view = mAdapter.getView(mPosition, mPageView, this);
        if (view != mPageView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPageView = view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAdapter != null) {
            // Keys are consumed only when a turn is possible. At either end they fall through to
            // the superclass so focus can move elsewhere.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mPosition < mAdapter.getCount() - 1) {
                turnTo(mPosition + 1, true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mPosition > 0) {
                turnTo(mPosition - 1, false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void turnTo(int position, boolean next) {
        // Ending a running turn fires its end listener, which clears the old snapshot before a new
        // one is taken.
        if (mAnimator != null) {
            mAnimator.end();
        }
        // At zero size there is nothing to capture, so the page changes without animation.
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap oldPage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(oldPage));
            mTurningPage = oldPage;
        }
        mPosition = position;
        mTurnNext = next;
        showPage();
        if (mTurningPage == null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(TURN_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTurningPage = null;
                mAnimator = null;
                invalidate();
            }
        });
        mProgress = 0f;
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTurningPage == null) {
            return;
        }
        int width = getWidth();
        // 下一页：旧页从右边卷向左边；上一页：从左边卷向右边
        int edge = mTurnNext ? (int) (width * (1 - mProgress)) : (int) (width * mProgress);
        // Example: with width 1000 and progress 0.3, edge is 700; a forward turn keeps the old
        // page over 0..700, and a backward turn keeps it over 300..1000.
        int left = mTurnNext ? 0 : edge;
        int right = mTurnNext ? edge : width;
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        canvas.drawBitmap(mTurningPage, 0, 0, null);
        canvas.restore();
        // 卷边阴影画在已露出的新页上
        int shadowEnd = mTurnNext ? edge + SHADOW_WIDTH : edge - SHADOW_WIDTH;
        // The shadow spans 40 px from the edge into the uncovered side, fading from half-opaque
        // black to transparent.
        mShadowPaint.setShader(new LinearGradient(edge, 0, shadowEnd, 0, 0x80000000, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(edge, shadowEnd), 0, Math.max(edge, shadowEnd), getHeight(), mShadowPaint);
    }
}
