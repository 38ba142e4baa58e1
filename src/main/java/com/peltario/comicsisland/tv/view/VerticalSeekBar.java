/*
 * A SeekBar that measures, lays out and draws as a horizontal bar with width and height swapped,
 * then rotates the canvas a quarter turn so the bar appears vertical.
 */
package com.peltario.comicsisland.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 竖直拖动条：进度从上往下增加
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 以横向的尺寸布局内部的进度条
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped gives the horizontal bar's size, and swapping the
        // result back makes the view tall and thin; a 300 by 40 bar becomes 40 wide and 300 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 顺时针转90度，横向进度条的左端在上
        canvas.rotate(90);
        // After a clockwise turn the content would sit left of the view; shifting by -getWidth
        // along the rotated y axis brings it back inside the bounds.
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // 旋转后的滑块位置要重新计算（构造时尚无尺寸）
        if (getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
