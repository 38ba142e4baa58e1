/*
 * Lists PaymentModel entries as rows built from the "item_payment" layout, filling each row's
 * logo, corner image, name and tips visibility. Each row keeps a PaymentItemHolder that records
 * its view, position and model. getView adds each holder to the list that getHolders exposes and
 * installs a new PaymentClickListener bound to this adapter, the parent, the row and its position.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.tvos.paysdk.appmodule.pay.model.PaymentModel;
import com.letv.tvos.paysdk.utils.ImageLoaderUtil;
import com.letv.tvos.paysdk.utils.ResUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class PaymentAdapter extends BaseAdapter {

    private List<PaymentModel> models;
    private List<PaymentItemHolder> holders = new ArrayList<>();
    PaymentSelectListener listener;

    public PaymentAdapter(List<PaymentModel> models, PaymentSelectListener listener) {
        this.models = models;
        this.listener = listener;
    }

    public final List<PaymentItemHolder> getHolders() {
        return holders;
    }

    @Override
    public final int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the PaymentModel at that
        // position.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        PaymentItemHolder holder;
        // A new row is inflated once and its views are cached in a holder stored as the view's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(),
                    "item_payment"), null);
            holder = new PaymentItemHolder(this);
            holder.icon = (ImageView) convertView.findViewById(ResUtil.getId(parent.getContext(), "iv_icon"));
            holder.nameView = (TextView) convertView.findViewById(ResUtil.getId(parent.getContext(), "tv_payment"));
            holder.tipsView = (TextView) convertView.findViewById(ResUtil.getId(parent.getContext(), "tv_payment_tips"));
            holder.markView = (ImageView) convertView.findViewById(ResUtil.getId(parent.getContext(), "iv_mark"));
            convertView.setTag(holder);
        } else {
            holder = (PaymentItemHolder) convertView.getTag();
        }
        if (models != null && position < models.size()) {
            PaymentModel model = models.get(position);
            if (model != null) {
                // Without a resource object, the logo request is given a null URI.
                ImageLoader.getInstance().displayImage(model.resource != null ? model.resource.logoUrl : null, holder.icon);
                ImageLoader.getInstance().displayImage(model.cornerAdvPic, holder.markView, ImageLoaderUtil.getNoDefaultImageOptions());
                holder.nameView.setText(model.name);
                // These three channel codes hide the tips line; any other code, including null,
                // shows it, because equals is called on the literal.
                if ("VIRTUAL_CURRENCY".equals(model.channelCode) || "SZF_CARD".equals(model.channelCode) || "CREDIT_PAYMENT".equals(model.channelCode)) {
                    holder.tipsView.setVisibility(View.GONE);
                } else {
                    holder.tipsView.setVisibility(View.VISIBLE);
                }
                // When the model at this position is null, the holder's views and model keep what
                // an earlier bind set.
                holder.model = model;
            }
        }
        holder.view = convertView;
        holder.position = position;
        // The contains check stops the same recycled holder from being added again on each rebind.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        convertView.setOnClickListener(new PaymentClickListener(this, parent, convertView, position));
        return convertView;
    }

}
