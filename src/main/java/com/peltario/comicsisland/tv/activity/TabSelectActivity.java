/*
 * Hosts six tabs, each an embedded activity, and a radio-button bar that decides which one is
 * shown. Checking a button triggers onCheckedChanged, which maps the view id to a tab tag and
 * switches the TabHost. The static setRadioButton lets other code pick a tab by tag through that
 * same path. The host and buttons are static, so they hold the views of the most recently created
 * instance. Search and settings buttons open their screens, and Back must be pressed twice within
 * two seconds to exit.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.common.ActivitiesManager;

public class TabSelectActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	/**
	 * Static so that setRadioButton can reach it without an instance. It is assigned in onCreate.
	 */
	public static TabHost mTabHost;
	public static String BookId = null;
	/**
	 * Tab tags. Each is used as the spec tag in onCreate and as the key in setRadioButton and
	 * onCheckedChanged, so all three places must agree.
	 */
	public static String TAB_TAG_USER = "user";
	public static String TAB_TAG_RECOMMEND = "recommend";
	public static String TAB_TAG_SELECTION = "selection";
	public static String TAB_TAG_TOP = "top";
	public static String TAB_TAG_CATEGORY = "category";
	public static String TAB_TAG_ANIME = "anime";
	
	public RadioGroup mRadioGroup = null;
	public static RadioButton bar_user = null;
	public static RadioButton bar_recommend = null;
	public static RadioButton bar_selection = null;
	public static RadioButton bar_top = null;
	public static RadioButton bar_category = null;
	public static RadioButton bar_anime = null;
	
	private TextView search,tvSetting;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_select);
		
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_USER).setIndicator(TAB_TAG_USER)
					.setContent(new Intent(this, UserActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_RECOMMEND)
				.setIndicator(TAB_TAG_RECOMMEND)
				.setContent(new Intent(this, RecommendActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_SELECTION)
				.setIndicator(TAB_TAG_SELECTION)
				.setContent(new Intent(this, SelectionActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_TOP)
				.setIndicator(TAB_TAG_TOP)
				.setContent(new Intent(this, RankingActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_CATEGORY)
				.setIndicator(TAB_TAG_CATEGORY)
				.setContent(new Intent(this, CategoryActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_ANIME)
				.setIndicator(TAB_TAG_ANIME)
				.setContent(new Intent(this, AnimeActivity.class)));
		init();
		// Runs after init so that the checked-change listener is already registered. Checking the
		// recommend button therefore also switches the host, which would otherwise show the first
		// tab added, to the recommend tab at start.
		setRadioButton(TAB_TAG_RECOMMEND);

	}
	private void init() {
		mRadioGroup = (RadioGroup)findViewById(R.id.main_radiogroup);
		bar_user = (RadioButton)findViewById(R.id.bar_user);
		bar_recommend = (RadioButton)findViewById(R.id.bar_recommend);
		bar_selection = (RadioButton)findViewById(R.id.bar_selection);
		bar_top = (RadioButton)findViewById(R.id.bar_top);
		bar_category = (RadioButton)findViewById(R.id.bar_category);
		bar_anime = (RadioButton)findViewById(R.id.bar_anime);
		search = (TextView) findViewById(R.id.search_btn_tv);
		search.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		tvSetting = (TextView)findViewById(R.id.tv_setting);
		
		tvSetting.setOnClickListener(this);
    }
	/**
	 * Requires init to have run, since the buttons are null until then. The == test matches when a
	 * caller passes one of the constants itself, and equals covers an equal string from elsewhere.
	 * An unknown tag changes nothing, and an already checked button is left alone.
	 */
	public static void setRadioButton(String TAG) {
		if (TAG == TAB_TAG_USER || TAG.equals(TAB_TAG_USER)) {
			if (!bar_user.isChecked()) {
				bar_user.setChecked(true);
			}
		}else if (TAG == TAB_TAG_RECOMMEND || TAG.equals(TAB_TAG_RECOMMEND)) {
			if (!bar_recommend.isChecked())
				bar_recommend.setChecked(true);
		}else if (TAG == TAB_TAG_SELECTION || TAG.equals(TAB_TAG_SELECTION)) {
			if (!bar_selection.isChecked())
				bar_selection.setChecked(true);
		}else if (TAG == TAB_TAG_TOP || TAG.equals(TAB_TAG_TOP)) {
			if (!bar_top.isChecked())
				bar_top.setChecked(true);
		}else if (TAG == TAB_TAG_CATEGORY || TAG.equals(TAB_TAG_CATEGORY)) {
			if (!bar_category.isChecked())
				bar_category.setChecked(true);
		}else if (TAG == TAB_TAG_ANIME || TAG.equals(TAB_TAG_ANIME)) {
			if (!bar_anime.isChecked())
				bar_anime.setChecked(true);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown ids fall to default and leave the current tab in place.
		switch (checkedId) {
		case R.id.bar_user:
			mTabHost.setCurrentTabByTag(TAB_TAG_USER);
			break;
		case R.id.bar_recommend:
			mTabHost.setCurrentTabByTag(TAB_TAG_RECOMMEND);
			break;
		case R.id.bar_selection:
			mTabHost.setCurrentTabByTag(TAB_TAG_SELECTION);
			break;
		case R.id.bar_top:
			mTabHost.setCurrentTabByTag(TAB_TAG_TOP);
			break;
		case R.id.bar_category:
			mTabHost.setCurrentTabByTag(TAB_TAG_CATEGORY);
			break;
		case R.id.bar_anime:
			mTabHost.setCurrentTabByTag(TAB_TAG_ANIME);
			break;
		default:
			break;
		}
	}
	/**
	 * Time of the last Back press that showed the hint. Starting at 0 means the first press always
	 * shows it.
	 */
	private long mExitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Repeat events from holding Back are skipped, so only separate presses count toward
			// the two-press exit.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// Example: a press at time t shows the toast and records t. A second press at
				// t+1500 ms exits, while one at t+2500 ms shows the toast again and records the
				// new time.
				if (System.currentTimeMillis() - mExitTime < 2000) {
					ActivitiesManager.getInstance().moveAllActivities();
					finish();
					return super.onKeyDown(keyCode, event);
				}else {
					Toast.makeText(TabSelectActivity.this,
							R.string.and_then_press_again_exit_not, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn_tv:
			Intent it = new Intent(TabSelectActivity.this,SearchActivity.class);
			startActivity(it);
			break;
		case R.id.tv_setting:
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
