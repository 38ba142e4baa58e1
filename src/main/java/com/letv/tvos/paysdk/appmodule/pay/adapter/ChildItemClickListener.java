/*
 * Gives the child list single-choice behaviour. A click on an unchecked item unchecks every other
 * holder the adapter has bound, checks this one and reports its model to the adapter's listener; a
 * click on an already checked item does nothing.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.letv.tvos.paysdk.appmodule.pay.model.PaymentChildModel;

final class ChildItemClickListener implements View.OnClickListener {

	final PaymentChildAdapter adapter;
	final ChildViewHolder holder;
	final PaymentChildModel model;

	ChildItemClickListener(PaymentChildAdapter adapter, ChildViewHolder holder, PaymentChildModel model) {
		this.adapter = adapter;
		this.holder = holder;
		this.model = model;
	}

	@Override
	public final void onClick(View v) {
		if (!holder.checkBox.isChecked()) {
			if (adapter.boundHolders != null) {
				for (RecyclerView.ViewHolder h : adapter.boundHolders) {
					// Skipping this holder keeps it checked; a holder bound more than once is
					// simply unchecked again.
					if (h != null && h != holder) {
						((ChildViewHolder) h).checkBox.setChecked(false);
					}
				}
			}
			holder.checkBox.setChecked(true);
			if (adapter.listener != null) {
				adapter.listener.onSelected(model);
			}
		}
	}
}
