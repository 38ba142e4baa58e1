/*
 * A TextView forced to a single line with a marquee that repeats without end.
 */
package com.peltario.comicsisland.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行显示，ellipsize 设为 MARQUEE 时不需要自身获得焦点也会滚动
 * （焦点通常在外层条目上）。
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        super(context);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee only runs while the view reports focus, so always answering true keeps it
        // scrolling; any other code that asks this view about focus also gets true.
        return true;
    }
}
