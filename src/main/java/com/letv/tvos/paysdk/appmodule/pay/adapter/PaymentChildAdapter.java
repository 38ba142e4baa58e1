/*
 * Binds PaymentChildModel entries into "item_recharge_card" items and records each bound holder in
 * boundHolders, which ChildItemClickListener walks to keep a single item checked. Item 0 starts
 * checked and is reported to the listener during its bind. setListener must therefore be called
 * before the first bind for that initial choice to be reported.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.tvos.paysdk.appmodule.pay.model.PaymentChildModel;
import com.letv.tvos.paysdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public final class PaymentChildAdapter extends RecyclerView.Adapter {

    private List<PaymentChildModel> models;
    List<RecyclerView.ViewHolder> boundHolders = new ArrayList<>();
    ChildSelectListener listener;

    public PaymentChildAdapter(List<PaymentChildModel> models) {
        this.models = models;
    }

    public final void setListener(ChildSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Holders are appended on every bind, including rebinds of the same holder, so the list
        // can hold duplicates.
        boundHolders.add(holder);
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        PaymentChildModel model = models.get(i);
        if (model != null) {
            viewHolder.nameView.setText(model.name);
            // Each time position 0 is bound again, for example after scrolling back to it, it is
            // rechecked and onSelected fires again for its model.
            if (i == 0) {
                viewHolder.checkBox.setChecked(true);
                if (listener != null) {
                    listener.onSelected(model);
                }
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Positions 0, 1 and 2 get their up-focus target set to their own root id; later
            // positions keep the layout's setting.
            if (i < 3) {
                viewHolder.rootLayout.setNextFocusUpId(viewHolder.rootLayout.getId());
            }

            viewHolder.itemView.setOnClickListener(new ChildItemClickListener(this, viewHolder, model));
            viewHolder.itemView.setOnFocusChangeListener(new ChildFocusListener(this));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(viewGroup.getContext())
                .inflate(ResUtil.getLayoutId(viewGroup.getContext(), "item_recharge_card"), viewGroup, false);
        return new ChildViewHolder(mView);
    }

}
