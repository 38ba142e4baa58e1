/*
 * Shows two focusable blocks, reading history and collection, each with a count, the latest
 * comic's cover and a line naming that comic. onCreate opens the database and wires the views.
 * onResume reloads both lists from the database and then calls setView, so the blocks reflect
 * changes made on other screens. Focus on a block shows its frame and hides the other one.
 * Clicking a block opens the matching list screen and passes it the loaded list in a Bundle.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.CollectionBean;
import com.peltario.comicsisland.tv.bean.HistoryBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//用户
public class UserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both lists are rebuilt on every onResume. setView reads their size and index 0, and onClick
	 * passes the whole list to the next screen.
	 */
	private List<CollectionBean> collectionList;
	private List<HistoryBean> historyList;
	private DatabaseOperator dbo;
	private DisplayImageOptions options;
	private ImageView historyFrame, collectFrame, historyCover, collectCover;
	private TextView historyCount, collectCount, historyLastBook,
			collectLastBook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);

		dbo = DatabaseOperator.getInstance(this);
		// Opened once here, before onResume runs its first query.
		dbo.openDatabase();
		options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
		RelativeLayout rlHistory = (RelativeLayout) findViewById(R.id.rl_history);
		RelativeLayout rlCollection = (RelativeLayout) findViewById(R.id.rl_collection);

		historyFrame = (ImageView) findViewById(R.id.frame_history);
		collectFrame = (ImageView) findViewById(R.id.frame_collection);
		historyCover = (ImageView) findViewById(R.id.iv_history);
		collectCover = (ImageView) findViewById(R.id.iv_collection);
		historyCount = (TextView) findViewById(R.id.tv_count_history);
		collectCount = (TextView) findViewById(R.id.tv_count_collection);
		historyLastBook = (TextView) findViewById(R.id.tv_last_comic_history);
		collectLastBook = (TextView) findViewById(R.id.tv_last_comic_collection);

		rlHistory.setOnFocusChangeListener(new MyFocusChangeListener());
		rlCollection.setOnFocusChangeListener(new MyFocusChangeListener());

		rlHistory.setOnClickListener(this);
		rlCollection.setOnClickListener(this);

		// Makes the history block the first focus target. Through its focus listener, this also
		// shows the history frame.
		rlHistory.setFocusable(true);
		rlHistory.requestFocus();
	}

	/**
	 * Acts only when a block gains focus. The block that gains it shows its frame and hides the
	 * other, so with two blocks, losing focus needs no handling.
	 */
	class MyFocusChangeListener implements android.view.View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				switch (v.getId()) {
				case R.id.rl_history:
					historyFrame.setVisibility(View.VISIBLE);
					collectFrame.setVisibility(View.INVISIBLE);
					break;
				case R.id.rl_collection:
					collectFrame.setVisibility(View.VISIBLE);
					historyFrame.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both loads must finish before setView, which reads the lists.
		getHistoryData();
		getCollectionData();
		setView();
	}

	private void getHistoryData() {
		// The 5 is only the starting capacity, and the list grows to hold every row.
		historyList = new ArrayList<HistoryBean>(5);
		Cursor cursor = null;
		try {
			// Grouping by BIGMID gives one row per BIGMID. Ordering by READTIME descending puts
			// the most recently read first, which setView relies on.
			cursor = dbo
					.queryBySql(
							"select * ,max(readtime) from MY_HISTORY group by BIGMID order by READTIME desc",null);
			// Any exception ends the loop and keeps the rows read so far, and finally closes the
			// cursor either way.
			while (cursor.moveToNext()) {
				HistoryBean bean = new HistoryBean();
				bean.sizetype = cursor.getString(cursor
						.getColumnIndex("SIZETYPE"));
				bean.UPDATAPARTNAME = cursor
						.getString(cursor
								.getColumnIndex("UPDATAPARTNAME"));
				bean.MID = cursor.getInt(cursor
						.getColumnIndex("MID"));
				bean.MNAME = cursor.getString(cursor
						.getColumnIndex("MNAME"));
				bean.CID = cursor.getInt(cursor
						.getColumnIndex("CID"));
				bean.CNAME = cursor.getString(cursor
						.getColumnIndex("CNAME"));
				bean.AUTHOR = cursor
						.getString(cursor
								.getColumnIndex("AUTHOR"));
				bean.CLICKPID = cursor
						.getInt(cursor
								.getColumnIndex("CLICKPID"));
				bean.LOGOURL = cursor
						.getString(cursor
								.getColumnIndex("LOGOURL"));
				bean.CATE = cursor.getInt(cursor
						.getColumnIndex("CATE"));
				bean.READMODE = cursor
						.getInt(cursor
								.getColumnIndex("READMODE"));
				bean.READWAY = cursor
						.getInt(cursor
								.getColumnIndex("READWAY"));
				bean.LASTUPCID = cursor
						.getInt(cursor
								.getColumnIndex("LASTUPCID"));
				bean.READTIME = cursor
						.getString(cursor
								.getColumnIndex("READTIME"));
				bean.LASTUPTIME = cursor
						.getString(cursor
								.getColumnIndex("LASTUPTIME"));
				bean.UPFLAG = cursor.getInt(cursor
						.getColumnIndex("UPFLAG"));
				bean.CNUM = cursor.getInt(cursor
						.getColumnIndex("CNUM"));
				bean.PROCESSTYPE = cursor
						.getString(cursor
								.getColumnIndex("PROCESSTYPE"));
				bean.BIGMID = cursor
						.getString(cursor
								.getColumnIndex("BIGMID"));
				historyList.add(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Follows the same pattern as getHistoryData, but fills the bean through setters and also
	 * reads the SCORE, UPDATEPARTNUM and COMMUNITYSECTIONID columns.
	 */
	private void getCollectionData() {
		collectionList = new ArrayList<CollectionBean>(5);
		Cursor cursor = null;
		try {
			// Only rows with FIRST = 1 are listed, newest readtime first, so index 0 is the
			// latest.
			cursor = dbo
					.queryBySql(
							"select * from MY_COLLECTION where FIRST = 1 order by readtime desc",null);
			while (cursor.moveToNext()) {
				CollectionBean bean = new CollectionBean();
				bean.UPDATAPARTNAME = cursor.getString(cursor
						.getColumnIndex("UPDATAPARTNAME"));
				bean.setFIRST(cursor.getInt(cursor
						.getColumnIndex("FIRST")));
				bean.setBIGMID(cursor.getInt(cursor
						.getColumnIndex("BIGMID")));
				bean.setBIGMNAME(cursor.getString(cursor
						.getColumnIndex("BIGMNAME")));
				bean.setLASTSELECT(cursor.getString(cursor
						.getColumnIndex("LASTSELECT")));
				bean.setMID(cursor.getInt(cursor
						.getColumnIndex("MID")));
				bean.setMNAME(cursor.getString(cursor
						.getColumnIndex("MNAME")));
				bean.setCID(cursor.getInt(cursor
						.getColumnIndex("CID")));
				bean.setCNAME(cursor.getString(cursor
						.getColumnIndex("CNAME")));
				bean.setAUTHOR(cursor.getString(cursor
						.getColumnIndex("AUTHOR")));
				bean.setCLICKPID(cursor.getInt(cursor
						.getColumnIndex("CLICKPID")));
				bean.setLOGOURL(cursor.getString(cursor
						.getColumnIndex("LOGOURL")));
				bean.setCATE(cursor.getInt(cursor
						.getColumnIndex("CATE")));
				bean.setREADMODE(cursor.getInt(cursor
						.getColumnIndex("READMODE")));
				bean.setREADWAY(cursor.getInt(cursor
						.getColumnIndex("READWAY")));
				bean.setLASTUPCID(cursor.getInt(cursor
						.getColumnIndex("LASTUPCID")));
				bean.setREADTIME(cursor.getString(cursor
						.getColumnIndex("READTIME")));
				bean.setLASTUPTIME(cursor.getString(cursor
						.getColumnIndex("LASTUPTIME")));
				bean.setUPFLAG(cursor.getInt(cursor
						.getColumnIndex("UPFLAG")));
				bean.setCNUM(cursor.getInt(cursor
						.getColumnIndex("CNUM")));
				bean.setPROCESSTYPE(cursor.getString(cursor
						.getColumnIndex("PROCESSTYPE")));
				bean.setScore(cursor.getString(cursor
						.getColumnIndex("SCORE")));
				bean.setUpdateNum(cursor.getString(cursor
						.getColumnIndex("UPDATEPARTNUM")));
				bean.setCOMMUNITYSECTIONID(cursor.getInt(cursor
						.getColumnIndex("COMMUNITYSECTIONID")));
				collectionList.add(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Index 0 of each list is the most recent entry because of the query ordering. An empty list
	 * hides the count and shows the default cover and tip.
	 */
	private void setView() {
		if (!historyList.isEmpty()) {
			// The count is the number of distinct BIGMID groups, not the number of history rows.
			historyCount.setText(String.valueOf(historyList.size()));
			historyCount.setVisibility(View.VISIBLE);
			imageLoader.displayImage(historyList.get(0).getLOGOURL(),
					historyCover, options, null);
			historyLastBook.setText(String.format(
					getString(R.string.history_last),
					historyList.get(0).MNAME));
		} else {
			historyCount.setVisibility(View.GONE);
			historyLastBook.setText(R.string.history_last_tip);
			// Clears any cover loaded on an earlier resume so the default background shows
			// through.
			historyCover.setImageDrawable(null);
			historyCover.setBackgroundResource(R.drawable.history_default);
		}

		if (!collectionList.isEmpty()) {
			// Counts only the collection rows with FIRST = 1.
			collectCount.setText(String.valueOf(collectionList.size()));
			collectCount.setVisibility(View.VISIBLE);
			imageLoader.displayImage(collectionList.get(0).getLOGOURL(),
					collectCover, options, null);
			collectLastBook.setText(String.format(
					getString(R.string.collect_last),
					collectionList.get(0).MNAME));
		} else {
			collectCount.setVisibility(View.GONE);
			collectLastBook.setText(R.string.collect_last_tip);
			collectCover.setImageDrawable(null);
			collectCover.setBackgroundResource(R.drawable.collection_def);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// A new Bundle is built for each click. The list goes into it under its own key, and the
		// Bundle goes into the Intent under "bundle", so the receiving screen must read both keys.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.rl_history:
				it = new Intent(UserActivity.this, HistoryActivity.class);
				// The cast holds because getHistoryData, the only place that assigns the list,
				// builds it as an ArrayList.
				bundle.putSerializable("historyList", (Serializable) historyList);
				it.putExtra("bundle", bundle);
				startActivity(it);
				break;
			case R.id.rl_collection:
				it = new Intent(UserActivity.this, CollectActivity.class);
				bundle.putSerializable("collectList", (Serializable) collectionList);
				it.putExtra("bundle", bundle);
				startActivity(it);
				break;
			default:
				break;
		}
	}
}
