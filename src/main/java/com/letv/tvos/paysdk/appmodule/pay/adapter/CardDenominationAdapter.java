/*
 * Shows one selectable item per CardDenominationEnum constant, so the item count always follows
 * the enum. onCreateViewHolder inflates the "item_card_denomination" layout, found by name through
 * ResUtil. onBindViewHolder maps the position to a denomination, shows its name and attaches fresh
 * click and focus listeners that carry this adapter.
 */
package com.letv.tvos.paysdk.appmodule.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.tvos.paysdk.appmodule.pay.model.CardDenominationEnum;
import com.letv.tvos.paysdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CardDenominationAdapter extends RecyclerView.Adapter {

    DenominationListener listener;
    DenominationViewHolder holder;

    public CardDenominationAdapter(DenominationListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return CardDenominationEnum.values().length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The denomination list and the denomination-to-name map are rebuilt on every bind. If two
        // constants share a denomination, the map keeps the name of the later one.
        DenominationViewHolder viewHolder = (DenominationViewHolder) holder;
        List<Integer> denominations = new ArrayList<>();
        Map<Integer, String> nameMap = new HashMap<>();
        for (CardDenominationEnum c : CardDenominationEnum.values()) {
            nameMap.put(c.getDenomination(), c.getName());
            denominations.add(c.getDenomination());
        }
        int denomination = 0;
        String name;
        // Positions come from getItemCount, so this normally holds; position 2, for example, takes
        // the third constant's denomination. Otherwise the denomination stays 0 and the text keeps
        // whatever the recycled view showed.
        if (position < denominations.size()) {
            denomination = denominations.get(position);
            name = nameMap.get(denomination);
            viewHolder.nameView.setText(name);
        }
        viewHolder.itemView.setOnClickListener(new DenominationClickListener(this, viewHolder, denomination));
        viewHolder.itemView.setOnFocusChangeListener(new DenominationFocusListener(this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(viewGroup.getContext())
                .inflate(ResUtil.getLayoutId(viewGroup.getContext(), "item_card_denomination"), viewGroup, false);
        return new DenominationViewHolder(mView);
    }

}
