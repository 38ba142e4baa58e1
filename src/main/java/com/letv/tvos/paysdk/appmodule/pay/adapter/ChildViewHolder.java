/*
 * Caches the name text, check box and root layout of one child item, looking each view up by
 * resource name through ResUtil. It stores itself as the view's tag so code holding only the view
 * can reach the holder.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.tvos.paysdk.utils.ResUtil;

public final class ChildViewHolder extends RecyclerView.ViewHolder {

    TextView nameView;
    CheckBox checkBox;
    RelativeLayout rootLayout;

    public ChildViewHolder(View view) {
        super(view);
        view.setTag(this);
        nameView = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "tv_name"));
        checkBox = (CheckBox) view.findViewById(ResUtil.getId(view.getContext(), "cb_checked"));
        rootLayout = (RelativeLayout) view.findViewById(ResUtil.getId(view.getContext(), "rtv_item_root"));
    }
}
