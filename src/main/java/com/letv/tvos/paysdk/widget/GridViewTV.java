/*
 * A FrameLayout that places the views of a BaseAdapter on a fixed grid by itself. setAdapter
 * stores the adapter, and populateViews creates one child per adapter item at the configured item
 * size. onLayout then moves every child to a cell computed from its index, the span count and the
 * orientation.
 */
package com.letv.tvos.paysdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.letv.tvos.paysdk.utils.ResUtil;

public class GridViewTV extends FrameLayout {

	private int spanCount;// 列数
	private int orientation;// 排序方向[0=横向,1=竖向]

	// 子控件间距
	private int horizontalSpacing;// 横向间距
	private int verticalSpacing;// 纵向间距

	private int itemWidth;// item宽
	private int itemHeight;// item高
	private BaseAdapter adapter;

	private int itemCount;

	private int selectedIndex;

	public GridViewTV(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public GridViewTV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attributeSet) {
		// These are the defaults when no attributes are given: one span, horizontal order, spacing
		// from the s_20 dimension and an item count of 4. itemWidth and itemHeight are only set
		// from the styleable.
		spanCount = 1;
		orientation = LinearLayout.HORIZONTAL;
		int spacing = getResources().getDimensionPixelSize(ResUtil.getDimenId(context, "s_20"));
		horizontalSpacing = spacing;
		verticalSpacing = spacing;
		int w = getResources().getDimensionPixelSize(ResUtil.getDimenId(context, "s_200"));
		int h = getResources().getDimensionPixelSize(ResUtil.getDimenId(context, "s_200"));
		itemCount = 4;
		if (attributeSet != null) {
			// 获取TypedArray对象
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResUtil.getStyleableArrayIds(context,
					"GridViewTV"));
			// 初始化列数[默认为1]
			spanCount = typedArray.getInt(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "lePay_spanCount"), 1);
			// 初始化排序方向[默认为horizontal]
			orientation = typedArray.getInt(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "rangeOrientation"), 0);
			// 初始化横向间隔
			horizontalSpacing = typedArray.getDimensionPixelSize(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "horizontalSpacing"), spacing);
			// 初始化纵向间隔
			verticalSpacing = typedArray.getDimensionPixelSize(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "verticalSpacing"), spacing);
			// 获取Item宽
			itemWidth = typedArray.getDimensionPixelSize(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "itemWidth"), w);
			// 获取Item高
			itemHeight = typedArray.getDimensionPixelSize(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "itemHeight"), h);
			// 获取预设Item
			itemCount = typedArray.getInt(
					ResUtil.getStyleableFieldId(context, "GridViewTV", "itemCount"), h);

			typedArray.recycle();
		}
		// Children may draw outside their own bounds and this view's padding, so decorations or
		// scaling that reach past a child are not cut off.
		setClipChildren(false);
		setClipToPadding(false);
	}

	private void populateViews() {
		if (adapter == null) {
			throw new IllegalStateException("Adapter con't be null");
		}
		// All children share one LayoutParams of itemWidth by itemHeight, and getView receives a
		// null convertView each time, so no view is recycled.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i < adapter.getCount()) {
				View child = adapter.getView(i, null, this);
				child.setLayoutParams(lp);
				// Views are only appended here; children from an earlier setAdapter call are not
				// removed.
				addView(child);
			}
		}
	}

	public final BaseAdapter getAdapter() {
		return adapter;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public final void setAdapter(BaseAdapter adapter) {
		if (adapter == null) {
			throw new IllegalStateException("Adapter con't be null");
		}
		this.adapter = adapter;
		populateViews();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super.onLayout first places the children by FrameLayout rules; the loop below then
		// overrides every child's position.
		super.onLayout(changed, l, t, r, b);
		Rect rect = new Rect();
		// 获取子View数量
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View childView = getChildAt(index);
			// Cells start at this view's top-left corner with padding ignored, and each child's
			// own measured size sets the step to the next cell.
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();

			// With spacing 20 and 200-by-200 children, index 5 with spanCount 3 lands at row 1,
			// column 2 (left 440, top 220) in horizontal order, and at row 2, column 1 (left 220,
			// top 440) otherwise.
			int row = 0, col = 0;
			// Horizontal order fills rows first and any other orientation value fills columns
			// first; a spanCount of 0 makes the division throw ArithmeticException.
			if (orientation == LinearLayout.HORIZONTAL) {// 横向排序
				row = index / spanCount;
				col = index % spanCount;
			} else {// 竖向排序
				row = index % spanCount;
				col = index / spanCount;
			}
			// 获取view的left坐标
			rect.left = col * (horizontalSpacing + childWidth);
			// 获取view的top坐标
			rect.top = row * (verticalSpacing + childHeight);
			// 获取view的right坐标
			rect.right = rect.left + childWidth;
			// 获取view的bottom坐标
			rect.bottom = rect.top + childHeight;

			// 对子view进行布局
			childView.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}
}
