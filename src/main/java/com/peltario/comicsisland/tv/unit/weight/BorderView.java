/*
 * Focus highlight overlay. The first attachTo adds this view, full-size, to the page's content
 * root and registers it as a pre-draw listener. Before every frame, onPreDraw takes the focused
 * view, keeps it only if it lies inside an attached view, moves the enlargement to it and
 * recomputes the frame rectangles. onDraw then paints the frame drawable over the outer rectangle
 * with the inner one clipped out, so only a ring shows.
 */
package com.peltario.comicsisland.tv.unit.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.peltario.comicsisland.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 焦点框：attachTo 的控件里有子控件获得焦点时（列表则是其选中条目），把它放大
 * getEffect().setScale 倍，并在它四周 getEffect().setMargin 像素宽的一圈画上背景图
 * （setBackgroundResource，默认 blue_frame_2）。焦点框盖在整个页面上，不接收触摸和焦点。
 */
public class BorderView<X extends View> extends View implements ViewTreeObserver.OnPreDrawListener {

    /** 焦点框参数 */
    public static class Effect {
        /**
         * The default of 0 means no ring is drawn until setMargin sets a positive width.
         */
        private int margin = 0;
        private float scale = 1.1f;

        /** 焦点框宽度（像素） */
        public void setMargin(int margin) {
            this.margin = margin;
        }

        /** 获得焦点的控件放大的倍数，1 为不放大 */
        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    private final Effect effect = new Effect();
    /**
     * Views whose subtrees are tracked; duplicate entries are not filtered out.
     */
    private final List<X> attached = new ArrayList<X>();
    private Drawable frame;
    private View target;
    private final Rect inner = new Rect();
    private final Rect outer = new Rect();
    private final int[] location = new int[2];

    public BorderView(Context context) {
        super(context);
        setWillNotDraw(false);
        frame = getResources().getDrawable(R.drawable.blue_frame_2);
    }

    public Effect getEffect() {
        return effect;
    }

    /** 焦点框的图，不作为整个控件的背景 */
    @Override
    public void setBackgroundResource(int resid) {
        frame = getResources().getDrawable(resid);
        invalidate();
    }

    /** 让焦点框跟随 view 及其子控件的焦点；第一次调用时把焦点框加到页面上 */
    public void attachTo(X view) {
        attached.add(view);
        // Later calls only add to the tracked list; the overlay and the listener are installed
        // once.
        if (getParent() != null) {
            return;
        }
        View root = view.getRootView();
        View content = root.findViewById(android.R.id.content);
        // Falls back to the root view when android.R.id.content is missing or is not a ViewGroup.
        ViewGroup parent = (ViewGroup) (content instanceof ViewGroup ? content : root);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Listening on the tree observer means every frame drawn in the window runs onPreDraw
        // first.
        parent.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /** 每帧前找出当前焦点控件，更新放大和焦点框的位置 */
    @Override
    public boolean onPreDraw() {
        View focused = getRootView().findFocus();
        View next = isAttached(focused) ? focused : null;
        // For a list, the highlight goes to its selected row instead of the whole list.
        if (next instanceof AbsListView) {
            next = ((AbsListView) next).getSelectedView();
        }
        // The old target is reset to scale 1 before the new one is scaled, so only one view is
        // ever enlarged.
        if (next != target) {
            if (target != null) {
                target.setScaleX(1f);
                target.setScaleY(1f);
            }
            target = next;
            if (target != null) {
                target.setScaleX(effect.scale);
                target.setScaleY(effect.scale);
            }
        }
        Rect old = new Rect(outer);
        // A target with no View parent cannot be located, so the frame is hidden.
        if (target == null || !(target.getParent() instanceof View)) {
            outer.setEmpty();
        } else {
            locate(target);
        }
        if (!old.equals(outer)) {
            invalidate();
        }
        return true;
    }

    private boolean isAttached(View view) {
        // Walks up the parents until one is tracked or a parent that is not a View ends the chain.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (attached.contains(v)) {
                return true;
            }
        }
        return false;
    }

    /** 目标控件（连同放大）在本控件坐标中的范围：inner，再加上 margin 得到 outer */
    private void locate(View view) {
        View parent = (View) view.getParent();
        parent.getLocationInWindow(location);
        float left = location[0] - parent.getScrollX() + view.getLeft() + view.getTranslationX();
        float top = location[1] - parent.getScrollY() + view.getTop() + view.getTranslationY();
        getLocationInWindow(location);
        // Scaling happens around the pivot, so the visible left edge shifts by pivot*(1-scale).
        // Example: width 200, pivot 100 and scale 1.1 give 100*(-0.1) = -10, so the edge moves 10
        // px left and the width becomes 220.
        left += view.getPivotX() * (1 - view.getScaleX()) - location[0];
        top += view.getPivotY() * (1 - view.getScaleY()) - location[1];
        inner.set(Math.round(left), Math.round(top),
                Math.round(left + view.getWidth() * view.getScaleX()),
                Math.round(top + view.getHeight() * view.getScaleY()));
        outer.set(inner);
        outer.inset(-effect.margin, -effect.margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when there is no target or the margin is 0 or less.
        if (frame == null || outer.isEmpty() || effect.margin <= 0) {
            return;
        }
        canvas.save();
        // Clipping out inner leaves only the margin ring, so the drawable never covers the focused
        // view.
        canvas.clipRect(inner, Region.Op.DIFFERENCE);
        frame.setBounds(outer);
        frame.draw(canvas);
        canvas.restore();
    }
}
