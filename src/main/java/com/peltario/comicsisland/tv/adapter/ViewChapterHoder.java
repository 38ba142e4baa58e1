/*
 * Holds references to one chapter button's views, including a VIP-chapter image, and has no
 * behaviour.
 */
package com.peltario.comicsisland.tv.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//viewholder
class ViewChapterHoder {
    public View chapterBtnLay;
    public TextView chapterBtn;
    public TextView chapterBg;
    public ImageView isVipChapter;
}
