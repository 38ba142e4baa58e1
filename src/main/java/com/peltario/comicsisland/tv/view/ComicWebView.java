/*
 * A WebView that forwards every scroll change to one optional listener and can animate vertical
 * scrolling with its own Scroller. scroll starts the animation and invalidates the view. Each
 * redraw then calls computeScroll, which moves one step and requests the next frame until the
 * Scroller finishes. After that, computeScroll hands control back to WebView's own version.
 */
package com.peltario.comicsisland.tv.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Scroller;

/**
 * 竖版阅读用的WebView：滚动变化回调、平滑滚动和刷新
 */
public class ComicWebView extends WebView {

    /**
     * 滚动变化回调，参数同View.onScrollChanged
     */
    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Null until set; until then, scroll changes are simply not forwarded.
     */
    private ScrollInterface mScrollInterface;
    private Scroller mScroller;

    public ComicWebView(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public void setOnCustomScrollChangeListener(ScrollInterface scrollInterface) {
        this.mScrollInterface = scrollInterface;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollInterface != null) {
            mScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 从startY开始向下平滑滚动dy像素，历时duration毫秒
     */
    public void scroll(int startY, int dy, int duration) {
        // Stops any animation in progress, so a new scroll starts from startY instead of
        // continuing the old one.
        mScroller.forceFinished(true);
        // Keeps the current horizontal offset; a dx of 0 means only Y moves.
        mScroller.startScroll(getScrollX(), startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Without this the next frame would not be drawn, and the animation would stop after
            // one step.
            postInvalidate();
        } else {
            // WebView's own scroll handling runs only while this animation is idle.
            super.computeScroll();
        }
    }

    /**
     * 宽度改变后重新布局并重绘内容
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
