/*
 * Feeds a list of five fixed auto-read speed buttons, each labelled with an interval in seconds.
 * The reader screen pushes state through the setters: the speed multiplier, the focused row,
 * whether that focus is drawn, and the selected row. getView reads these fields on every bind.
 * None of the setters refreshes the list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.peltario.comicsisland.tv.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltario.comicsisland.tv.R;

public class AutoReadSpeedAdapter extends android.widget.BaseAdapter {

    private android.content.Context context;
    private int focusPosition= -1;
    private boolean selPosFoc = false;
    /**
     * Starts at 1, so the second button (label 2×speed) is highlighted until the caller picks
     * another; focusPosition -1 matches no row.
     */
    private int selectPosition = 1;
    private int speed=1;


    public AutoReadSpeedAdapter(android.content.Context context) {
        this.context = context;
    }
    public void setSelPosFoc(boolean selPosFoc) {
        this.selPosFoc = selPosFoc;
    }
    public void setFocusPosition(int focusPosition) {

        this.focusPosition = focusPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int getCount() {
        // The row count is fixed, and the labels come from position and speed rather than from a
        // data list.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewSpeedHoder hoder;
        // 1.加载布局,需要在条目中将所有控件要查找一遍,耗费时间,
        // 2.使用holder 将所有的控件保存到holder中,holder对应convertView
        if (convertView == null) {
            hoder = new ViewSpeedHoder();
            convertView = View.inflate(context,R.layout.item_reader_read_speed_button, null);
            hoder.speedBg = (RelativeLayout)convertView.findViewById(R.id.choose_speed_bg);
            hoder.speedBtn = (Button)convertView.findViewById(R.id.choose_speed);
            convertView.setTag(hoder);
        } else {
            // 取出不为null的 holder
            hoder = (ViewSpeedHoder) convertView.getTag();
        }

        // The label value is (position+1)*speed: with speed 2 the five buttons read 2, 4, 6, 8 and
        // 10, each followed by the suffix.
        hoder.speedBtn.setText((position+1)*speed+"S切换");
        // The blue frame needs both a matching focus row and selPosFoc set to true, so clearing
        // selPosFoc hides it without moving focusPosition.
        if (focusPosition==position && selPosFoc){
            hoder.speedBg.setBackgroundResource(R.drawable.blue_frame_2);
        }else {
            hoder.speedBg.setBackgroundResource(0);
        }
        if (selectPosition==position){
            hoder.speedBtn.setBackgroundResource(R.drawable.shape_reader_btn_select_bg);
            hoder.speedBtn.setTextColor(context.getResources().getColor(R.color.TV_color_C1_30));
        }else {
            hoder.speedBtn.setBackgroundResource(R.drawable.shape_search_fillet_corner_btn_bg);
            hoder.speedBtn.setTextColor(context.getResources().getColor(R.color.TV_color_C1));
        }

        return convertView;
    }

}
