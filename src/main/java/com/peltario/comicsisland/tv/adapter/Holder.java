/*
 * Bundles two ImageView references so a row can keep them together.
 */
package com.peltario.comicsisland.tv.adapter;

import android.widget.ImageView;

class Holder{
    ImageView imagel;
    ImageView imager;// 左右的ImageView
}
