/*
 * A ViewPager that also reports horizontal flings to an optional PagerListener. Every touch event
 * goes first to a GestureDetector and then to the normal ViewPager handling. The listener
 * therefore fires alongside the usual page swipe, not instead of it.
 */
package com.peltario.comicsisland.tv.unit.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class EndViewPager extends ViewPager {

    private GestureDetector mGestureDetector;

    /**
     * Fling threshold in pixels per second, the unit GestureDetector reports velocity in; a fling
     * at 150 px/s in either direction triggers neither callback.
     */
    private final int FLING_MIN_VELOCITY = 200;

    private PagerListener mEndPager;

    public EndViewPager(Context context) {
        this(context, null);
    }

    public EndViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector is fed before super, so it sees every event even when the pager's own
        // handling throws below.
        mGestureDetector.onTouchEvent(ev);

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mEndPager != null) {
                // Negative velocity means the finger moved left; -350 passes the -200 bound and
                // calls rightPager, while a positive 350 calls leftPager.
                if (velocityX < 0 && velocityX < -FLING_MIN_VELOCITY) {
                    mEndPager.rightPager();
                } else if (velocityX > 0 && velocityX > FLING_MIN_VELOCITY) {
                    mEndPager.leftPager();
                }
            }

            // The listener does not consume the fling; the base listener's result is returned
            // either way.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    public void setEndPager(PagerListener mEndPager) {
        this.mEndPager = mEndPager;
    }

    public PagerListener getEndPager() {
        return mEndPager;
    }

    public interface PagerListener {
        void rightPager();

        void leftPager();
    }
}
