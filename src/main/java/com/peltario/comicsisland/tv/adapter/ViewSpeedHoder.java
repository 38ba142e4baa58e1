/*
 * Holds one speed button's text view and background layout and has no behaviour.
 */
package com.peltario.comicsisland.tv.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

//viewholder
class ViewSpeedHoder {
    public TextView speedBtn;
    public RelativeLayout speedBg;
}
