/*
 * Shows a payment choice screen that, as set up, offers only the VIP option: the other option's
 * views are hidden, and clicking the VIP text opens VipActivity with the incoming "days" extra.
 * The activity listens on the default EventBus for its whole lifetime. A String event with the
 * payment outcome closes it, returning result 1 or 0 to a caller from "reader". Pressing back
 * returns result 0.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;

public class PaySectionActivity extends BaseActivity implements
		OnClickListener {

	public TextView vipPay;
	public TextView daodanPay;
	public RelativeLayout vipPayLay;
	public RelativeLayout daodanPayLay;
	public TextView daodanCount;
	public Intent intent;
	/**
	 * Overwritten in onCreate; getStringExtra gives null when the launching intent has no "days"
	 * extra, so the "0" default does not survive in that case.
	 */
	public String days = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_section);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Paired with the unregister in onDestroy; while registered, onEventMainThread receives
		// every String posted to the default bus, delivered on the main thread.
		EventBus.getDefault().register(this);
		intent = getIntent();
		days = intent.getStringExtra("days");
		initview();
	}

	public void initview() {
		vipPayLay = (RelativeLayout)findViewById(R.id.vip_pay_layout);
		vipPay = (TextView) findViewById(R.id.vip_pay);
		daodanPayLay = (RelativeLayout)findViewById(R.id.daodan_pay_layout);
		daodanPay = (TextView) findViewById(R.id.daodan_pay);
		daodanCount = (TextView) findViewById(R.id.daodan_count);
		setFocus(vipPayLay,vipPay);
		daodanPayLay.setVisibility(View.INVISIBLE);
		daodanCount.setVisibility(View.INVISIBLE);
	}

	public void setFocus(final RelativeLayout lay,TextView view) {
		view.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus is shown on the surrounding layout, not on the text itself; resource 0
				// removes the frame again.
				if (hasFocus) {
					lay.setBackgroundResource(R.drawable.blue_frame_2);
				} else {
					lay.setBackgroundResource(0);
				}
			}
		});
		view.setOnClickListener(this);
	}

	public void onEventMainThread(String flag) {
		// Example: from "reader" with flag "pay_success" gives result 1; an unrecognised flag sets
		// no result but still finishes. From "comicview" any flag just finishes; other sources
		// ignore the event.
		if (TextUtils.equals("reader", intent.getStringExtra("from"))) {
			if ("pay_success".equals(flag)) {
				setResult(1, intent);
			} else if ("pay_no_success".equals(flag)) {
				setResult(0, intent);
			}
			finish();
		} else if (TextUtils.equals("comicview", intent.getStringExtra("from"))) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				setResult(0, intent);
				finish();
				overridePendingTransition(0, R.anim.push_up_out);
				// Returning true consumes the key so the default back handling does not also run;
				// if anything throws, control falls through to it.
				return true;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_pay:
			startActivity(new Intent(PaySectionActivity.this,VipActivity.class).putExtra("days", days));
			break;

		default:
			break;
		}

	}

}
