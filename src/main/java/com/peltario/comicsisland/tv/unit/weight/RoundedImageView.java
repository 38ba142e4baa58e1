/*
 * Image view with rounded corners. A rounded-rectangle path covering the whole view is rebuilt on
 * size changes and used as the clip when drawing.
 */
package com.peltario.comicsisland.tv.unit.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peltario.comicsisland.tv.utils.DensityUtil;

/**
 * 圆角图片（封面）：图片四角裁成 6dp 的圆角。
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is fixed at construction: 6 dp converted to pixels for the device density.
        radius = DensityUtil.dip2px(context, 6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // Both corner radii are equal, so the corners are circular arcs.
        clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
