/*
 * Holds the name text and check box of one denomination item, resolved by resource name through
 * ResUtil, and tags the item view with itself so the holder can be found from the view.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.letv.tvos.paysdk.utils.ResUtil;

public final class DenominationViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    CheckBox checkBox;

    public DenominationViewHolder(View view) {
        super(view);
        view.setTag(this);
        nameView = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "tv_name"));
        checkBox = (CheckBox) view.findViewById(ResUtil.getId(view.getContext(), "cb_checked"));
    }
}
