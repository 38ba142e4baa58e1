/*
 * setAdapter builds one focusable view per adapter entry, gives it the adapter's id, and adds it
 * both as a child and to titleViews. A focus gain or a click on a title goes through selectTab,
 * which records currentPosition and notifies the listener. addFocusables reads currentPosition, so
 * focus coming from outside lands on the last selected title.
 */
package com.peltario.comicsisland.tv.view.TabHost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视用的横向标题栏：标题由 BaseTabTitleAdapter 给出，遥控器焦点移到某个标题或点击它时，
 * 通过 OnTabSelectListener 通知选中了第几个。焦点从外面进入标题栏时落在当前选中的标题上。
 */
public class OpenTabHost extends LinearLayout {

    public interface OnTabSelectListener {
        void onTabSelect(OpenTabHost openTabHost, View titleWidget, int position);
    }

    private OnTabSelectListener onTabSelectListener;
    /**
     * Kept in the same order as the children; addFocusables indexes it by currentPosition.
     */
    private final List<View> titleViews = new ArrayList<View>();
    /**
     * Index of the last title that gained focus or was clicked; reset to 0 on each setAdapter.
     */
    private int currentPosition = 0;

    public OpenTabHost(Context context) {
        this(context, null);
    }

    public OpenTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /** 按适配器重新生成全部标题，选中位置回到 0 */
    public void setAdapter(BaseTabTitleAdapter adapter) {
        // Clears the children and the list together, so the positions given to listeners match
        // indices in titleViews.
        removeAllViews();
        titleViews.clear();
        currentPosition = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View title = adapter.getView(i, null, this);
            // The Integer id is unboxed here, so the adapter must not return null.
            title.setId(adapter.getTitleWidgetID(i));
            title.setFocusable(true);
            // Moving the remote onto a title selects it, with no click needed.
            title.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectTab(title, position);
                    }
                }
            });
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(title, position);
                }
            });
            titleViews.add(title);
            addView(title);
        }
    }

    /** 全部标题控件，顺序与适配器一致 */
    public List<View> getAllTitleView() {
        // Returns the live list, not a copy; its contents change on the next setAdapter.
        return titleViews;
    }

    /**
     * There is no same-position check, so the listener can be called again for the title already
     * selected, for example a focus gain followed by a click.
     */
    private void selectTab(View title, int position) {
        currentPosition = position;
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelect(this, title, position);
        }
    }

    /**
     * The shortcut applies only while no title holds focus and currentPosition is a valid index;
     * once focus is inside, every title is offered and arrow keys move normally. An empty bar or a
     * non-focusable selected title falls back to the default search.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Entering from outside, only the selected title is offered, so focus comes back to it.
        if (!hasFocus() && currentPosition < titleViews.size()
                && titleViews.get(currentPosition).isFocusable()) {
            views.add(titleViews.get(currentPosition));
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }
}
