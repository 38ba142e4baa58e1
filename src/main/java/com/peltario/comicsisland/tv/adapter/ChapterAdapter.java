/*
 * Supplies the reader's chapter picker: one button per PartInfoBean in partList, showing the
 * chapter name. The caller sets the list, the focused row, whether focus is drawn and the selected
 * row. Only cleanList refreshes the view by itself, so after the other setters the caller must
 * call notifyDataSetChanged. getView draws a focus frame on the focused row, and a highlight
 * background and text colour on the selected one.
 */
package com.peltario.comicsisland.tv.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.ArrayList;

public class ChapterAdapter extends android.widget.BaseAdapter {

    private android.content.Context context;
    /**
     * Starts empty rather than null; setPartList may still replace it with null, and getCount and
     * getItem then report nothing.
     */
    private ArrayList<PartInfoBean> partList = new ArrayList<>();
    private int focusPosition= -1;
    private boolean selPosFoc = false;
    /**
     * -1 matches no row, so nothing is highlighted until a selection is set.
     */
    private int selectPosition = -1;


    public ChapterAdapter(android.content.Context context) {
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

    public void setPartList(ArrayList<PartInfoBean> partList) {

        this.partList = partList;
    }

    /**
     * Clears the list object held here, which is the same object given to setPartList, so the
     * caller's list is emptied too; it then redraws.
     */
    public void cleanList(){
        if (partList != null) {
            partList.clear();
            ChapterAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return partList == null ? 0 : partList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        if (partList != null && position >= 0 && position < partList.size()) {
            return partList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding, such as an index past the end of the list, is printed, and
        // convertView is returned as it stands.
        try{
            PartInfoBean item = partList.get(position);
            ViewChapterHoder hoder;
            // 1.加载布局,需要在条目中将所有控件要查找一遍,耗费时间,
            // 2.使用holder 将所有的控件保存到holder中,holder对应convertView
            if (convertView == null) {
                hoder = new ViewChapterHoder();
                convertView = View.inflate(context, R.layout.item_reader_chapter_button, null);
                hoder.chapterBg = (TextView) convertView.findViewById(R.id.ivAppIcon_frame);
                hoder.chapterBtnLay = convertView.findViewById(R.id.choose_chapter_bg);
                hoder.chapterBtn = (TextView) convertView.findViewById(R.id.choose_chapter);
                hoder.isVipChapter = (ImageView) convertView.findViewById(R.id.iv_vip_chapter);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) hoder.chapterBg.getLayoutParams();
                // Frame size follows a 1920x1080 design plus 20 px: on a 1920 px wide screen it is
                // 302+20 = 322 px wide, and on a 1080 px tall screen 75+20 = 95 px tall.
                param.width = ScreenUtils.getScreenWidth(context) * 302 / 1920 + 20;
                param.height = ScreenUtils.getScreenHeight(context) * 75 / 1080 + 20;
                hoder.chapterBg.setLayoutParams(param);
                hoder.chapterBg.setGravity(Gravity.CENTER_VERTICAL);
                convertView.setTag(hoder);
            } else {
                // 取出不为null的 holder
                hoder = (ViewChapterHoder) convertView.getTag();
            }

            if (!TextUtils.isEmpty(item.name)) {
                hoder.chapterBtn.setText(item.name);
            }

            // The VIP badge is hidden for every chapter, whatever the bean holds.
            hoder.isVipChapter.setVisibility(View.GONE);
            if (focusPosition==position && selPosFoc){
                hoder.chapterBg.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the frame's space, so rows do not shift as
                // focus moves.
                hoder.chapterBg.setVisibility(View.INVISIBLE);
            }

            if (selectPosition==position){
                hoder.chapterBtnLay.setBackgroundResource(R.drawable.shape_reader_btn_select_bg);
                hoder.chapterBtn.setTextColor(context.getResources().getColor(R.color.TV_color_C1_30));
            }else {
                hoder.chapterBtnLay.setBackgroundResource(R.drawable.shape_search_fillet_corner_btn_bg);
                hoder.chapterBtn.setTextColor(context.getResources().getColor(R.color.TV_color_C1));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }


}
