/*
 * Supplies the four fixed tab headers for a tab host: titles read from string resources in the
 * constructor and view ids from a matching list. Position n pairs the nth title with the nth id,
 * so getView can give each new tab view both its text and its widget id. Tab text width is scaled
 * with screen width against a 1280-pixel baseline.
 */
package com.peltario.comicsisland.tv.view.TabHost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.view.TextViewWithTTF;

import java.util.ArrayList;
import java.util.List;

public class OpenTabTitleAdapter extends BaseTabTitleAdapter {

    private List<String> titleList = new ArrayList<>();

    /**
     * Order must match titleList, because the same position indexes both lists.
     */
    private List<Integer> ids = new ArrayList<Integer>() {
        {
            add(R.id.tab_recommend);
            add(R.id.tab_selection);
            add(R.id.tab_ranking);
            add(R.id.tab_category);
        }
    };

    private Context context;

    public OpenTabTitleAdapter(Context context) {
        this.context = context;
        titleList.add(context.getString(R.string.tab_recommend));
        titleList.add(context.getString(R.string.tab_select));
        titleList.add(context.getString(R.string.tab_ranking));
        titleList.add(context.getString(R.string.tab_category));
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public Integer getTitleWidgetID(int pos){
        return ids.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final String title = titleList.get(position);

        // A recycled view is returned as it is, keeping the title and id it was given when it was
        // created.
        if (convertView == null) {
            convertView = newTabIndicator(parent.getContext(), title, false);
            convertView.setId(ids.get(position));
        }

        return convertView;
    }

    private View newTabIndicator(Context context, String tabName, boolean focused) {
        final View viewC = View.inflate(context, R.layout.tab_view_indicator_item, null);
        final TextViewWithTTF viewT = (TextViewWithTTF) viewC.findViewById(R.id.tv_tab_indicator);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewT.getLayoutParams();
        // Multiplying before dividing keeps integer precision: if dip2px returns 100 and the
        // screen is 1920 wide, 100 * 1920 / 1280 gives 150 pixels, and a 1280-wide screen keeps
        // 100.
        params.width = DensityUtil.dip2px(context, 75.0F) * ScreenUtils.getScreenWidth(context) / 1280;
        viewT.setLayoutParams(params);
        viewT.setText(tabName);
        return viewC;
    }
}
