/*
 * Shows ProductInfoBean products in item_vip_days rows through BaseAdapter. Tapping a row makes it
 * the only checked product. getInfoBean then returns that product, or null when none is checked.
 */
package com.peltario.comicsisland.tv.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.ProductInfoBean;

public class VipDaysAdapter extends BaseAdapter<ProductInfoBean> {

	@Override
	public int getContentView() {
		return R.layout.item_vip_days;
	}

	/**
	 * Returns the first product with isCheak set. It returns null for a null or empty list, or
	 * when nothing is checked.
	 */
	public ProductInfoBean getInfoBean() {
		if (list == null || list.isEmpty()) {
			return null;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ProductInfoBean productInfoBean = list.get(i);
			if (productInfoBean.isCheak) {
				return productInfoBean;
			}
		}
		return null;
	}
	
	@Override
	public void initView(View convertView, final int position, ViewGroup viewGroup) {
		RelativeLayout layout=(RelativeLayout) getView(convertView, R.id.layout);
		TextView tv1=(TextView)getView(convertView, R.id.textView1);
		TextView tv2=(TextView)getView(convertView, R.id.textView2);
		TextView strike = (TextView)getView(convertView, R.id.textView2_1);

		viewGroup.getContext();

        ProductInfoBean productInfoBean=getItem(position);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets isCheak to true only at the tapped index and clears it everywhere else,
				// then redraws all rows.
				for (int i = 0; i < list.size(); i++) {
					if (i==position) {
						list.get(i).isCheak=true;
						continue;
					}
					list.get(i).isCheak=false;

				}
				notifyDataSetChanged();
			}
		});
		tv1.setText(productInfoBean.name);
		// setFlags replaces the paint's existing flags, so ANTI_ALIAS_FLAG is included again next
		// to the strike-through.
		strike.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

}
