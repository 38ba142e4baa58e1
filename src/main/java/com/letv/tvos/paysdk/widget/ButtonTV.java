/*
 * A Button that, while focused, draws either a stroked border or a drawable shadow around itself,
 * pushed outward by per-side spacing, and that can play a scale animation when focus changes.
 * readAttributes fills the fields from the ButtonTV styleable, resolved by name through ResUtil,
 * and initPaint turns them into a stroke paint. onDraw paints the decoration, and onFocusChanged
 * triggers the redraw and the animation.
 */
package com.letv.tvos.paysdk.widget;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.letv.tvos.paysdk.utils.AnimationUtil;
import com.letv.tvos.paysdk.utils.ResUtil;

/**
 * Button控件,主要是重新绘制焦点状态
 */
@SuppressLint("NewApi")
public class ButtonTV extends Button {

	private int borderWidth;
	/**
	 * -1 means no border color. It is also the int value of opaque white (0xFFFFFFFF), so a white
	 * color attribute counts as none and the shadow drawable is read instead.
	 */
	private int borderColor = -1;
	/**
	 * 0 draws a plain rectangle; any other value draws a rounded rectangle using cornerRadius.
	 */
	private int cornerShape;
	private float cornerRadius;
	private int shadowSpaceTop, shadowSpaceBottom, shadowSpaceLeft, shadowSpaceRight;
	private int shadowSpace;
	private Paint borderPaint;
	private Rect drawingRect;
	private Drawable borderShadow;
	private AnimatorSet scaleAnimator;
	/**
	 * Set when focus is gained and cleared by the next focused onDraw, which then posts one extra
	 * redraw.
	 */
	private boolean needsInvalidate;
	private boolean animEnabled;

	public ButtonTV(Context context, AttributeSet attr) {
		super(context, attr);
		if (!isInEditMode()) {// 编辑模式下不读取属性
			readAttributes(context, attr);// 从布局文件中对自定义参数进行赋值
			initPaint();// 初始化边框笔刷
		}
	}

	public ButtonTV(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		readAttributes(context, attr);
		initPaint();
	}

	private void initPaint() {
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderWidth);
	}

	private void readAttributes(Context context, AttributeSet attributeSet) {
		// Keeps onDraw running for this view, since the focus decoration is painted there.
		setWillNotDraw(false);
		if (attributeSet != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResUtil.getStyleableArrayIds(context,
					"ButtonTV"));
			borderColor = typedArray.getColor(ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_borderColor"),
					-1);// 边框颜色

			// The shadow drawable is read only when no border color is given, so a color wins over
			// the drawable.
			if (borderColor == -1) {
				borderShadow = typedArray.getDrawable(ResUtil.getStyleableFieldId(context, "ButtonTV",
						"lePay_borderShadowSrc"));
			} else {
				cornerShape = typedArray.getInt(
						ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_borderCornerShape"), 0);// 获取边框样式
				borderWidth = typedArray.getDimensionPixelSize(
						ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_borderWidth"), 1);// 获取边框宽
				// cornerRadius stays 0 for shapes other than 1, so shape 2, for example, draws a
				// rounded rectangle with square corners.
				if (cornerShape == 1) {
					cornerRadius = typedArray.getFloat(
							ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_borderCornerRadius"), 5f);// 边框圆角半径
				}
			}
			if (borderColor != -1 || borderShadow != null) {
				shadowSpace = typedArray.getDimensionPixelSize(
						ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_shadowSpace"), -1);// 获取所有边的阴影间距
				// -1 stands for no common spacing; each side is then read on its own, defaulting
				// to 0.
				if (shadowSpace == -1) {
					shadowSpaceTop = typedArray.getDimensionPixelSize(
							ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_shadow_spaceTop"), 0);// 获取上边的阴影间距
					shadowSpaceBottom = typedArray.getDimensionPixelSize(
							ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_shadow_spaceBottom"), 0);// 获取下边的阴影间距
					shadowSpaceLeft = typedArray.getDimensionPixelSize(
							ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_shadow_spaceLeft"), 0);// 获取左边的阴影间距
					shadowSpaceRight = typedArray.getDimensionPixelSize(
							ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_shadow_spaceRight"), 0);// 获取右边的阴影间距
				} else {
					shadowSpaceTop = shadowSpace;
					shadowSpaceBottom = shadowSpace;
					shadowSpaceLeft = shadowSpace;
					shadowSpaceRight = shadowSpace;
				}
			}
			animEnabled = typedArray.getBoolean(
					ResUtil.getStyleableFieldId(context, "ButtonTV", "lePay_animEnable"), false);// 获取是否启动动画
			typedArray.recycle();
		}
		drawingRect = new Rect();
	}

	@Override
	public void draw(Canvas canvas) {
		// With the first constructor in edit mode, borderPaint and drawingRect are never created,
		// and skipping super.draw keeps onDraw from reaching them.
		if (!isInEditMode()) {// 编辑模式下不绘制
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hasFocus()) {// 当控件获取焦点的时候
			if (borderColor != -1) {
				if (cornerShape == 0) {
					// The rectangle is grown outward: with shadowSpace 6, a drawing rect of
					// (0,0,100,40) becomes (-6,-6,106,46). The part outside the view shows only if
					// the parent does not clip children.
					super.getDrawingRect(drawingRect);
					drawingRect.left -= shadowSpaceLeft;
					drawingRect.top -= shadowSpaceTop;
					drawingRect.right += shadowSpaceRight;
					drawingRect.bottom += shadowSpaceBottom;

					canvas.drawRect(drawingRect, borderPaint);
				} else {
					super.getDrawingRect(drawingRect);
					int left = drawingRect.left - shadowSpaceLeft;
					int top = drawingRect.top - shadowSpaceTop;
					int right = drawingRect.right + shadowSpaceRight;
					int bottom = drawingRect.bottom + shadowSpaceBottom;
					canvas.drawRoundRect(new RectF(left, top, right, bottom), cornerRadius, cornerRadius, borderPaint);
				}
			} else if (borderShadow != null) {
				super.getDrawingRect(drawingRect);
				int left = drawingRect.left - shadowSpaceLeft;
				int top = drawingRect.top - shadowSpaceTop;
				int right = drawingRect.right + shadowSpaceRight;
				int bottom = drawingRect.bottom + shadowSpaceBottom;
				borderShadow.setBounds(left, top, right, bottom);
				// Saving and restoring around the drawable keeps any canvas state it changes from
				// reaching the text drawn afterwards.
				canvas.save();
				borderShadow.draw(canvas);
				canvas.restore();
			}
			if (needsInvalidate) {
				needsInvalidate = false;
				postInvalidate();
			}
		}
		// Calling super last draws the button's text on top of the border or shadow.
		super.onDraw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// A running animation is cancelled first, so the gain and loss animations never overlap.
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
			scaleAnimator = null;
		}
		if (gainFocus) {
			// 通知控件重绘
			needsInvalidate = true;
			requestLayout();
			postInvalidate();
			if (animEnabled) {
				// 让控件动起来
				scaleAnimator = AnimationUtil.setScaleAnimation(this, 1.05F, 0, null);
				scaleAnimator.start();
			}
		} else {
			if (animEnabled) {
				scaleAnimator = AnimationUtil.setScaleAnimation(this, 1.05F, 1, null);
				scaleAnimator.start();
			}
		}
	}
}
