/*
 * Builds the recommend page: two fixed tiles that open the collection and history screens, next to
 * a horizontal list of recommended comics fetched from the server. onCreate opens the shared
 * database helper and registers for EventBus messages. onActivityCreated sizes the tiles, wires
 * the list and listeners, and sends the request whose reply reaches finishQuery. Each onResume
 * reloads the history and collection lists from local tables, so the tiles pass current rows to
 * the screens they open. A "switchover" message resets the list to its start and moves focus back
 * to the collection tile.
 */
package com.peltario.comicsisland.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.adapter.RecommendAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.CollectionBean;
import com.peltario.comicsisland.tv.bean.HistoryBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的Fragment
 * 
 */
public class RecommendFragment extends BaseFragment implements RecommendAdapter.OnItemClickListener, RecommendAdapter.OnItemSelectListener {

	/**
	 * Clickable, focusable tile for the collection screen; its focus frame is collectionFrame and
	 * its picture is collectionIV.
	 */
	private RelativeLayout collectionLayout;

	private RelativeLayout historyLayout;

	private RecyclerView recyclerView;

	/**
	 * Highlight overlays shown only while their tile has focus; focus handling keeps at most one
	 * of them visible at a time.
	 */
	private ImageView collectionFrame;

	private ImageView historyframe;

	private ImageView collectionIV;

	private ImageView historyIV;

	/**
	 * Rebuilt from the database on every onResume and passed whole to the collection and history
	 * screens on click.
	 */
	private List<CollectionBean> collectionList;

	private List<HistoryBean> historyList;

	private Context context;

	// 图片显示配置
	private DisplayImageOptions options;

	private RecommendAdapter adapter;

	/**
	 * Set from the server reply; a click position indexes into this same list that the adapter
	 * shows.
	 */
	private List<BookShopBannerBean> recommendList;

	private DatabaseOperator dbo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The database is opened here, before onResume queries it, so the history and collection
		// loads have a usable helper.
		dbo = DatabaseOperator.getInstance(getActivity());
		dbo.openDatabase();
		// Registration must stay paired with the unregister in onDestroy, or the bus keeps
		// delivering to a destroyed fragment.
		EventBus.getDefault().register(this);
		// EXACTLY scaling with RGB_565 decodes covers to the view size at two bytes per pixel,
		// which keeps memory lower than a full-colour bitmap.
		options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_recommend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getRecommendList();
	}

	private void initView() {
		// Scales the 647 design pixels for a 1080-high screen to the actual screenHeight, halves
		// the result for the two stacked tiles, then subtracts an 18dp margin.
		float width = screenHeight / 1080 * 647 / 2 - DensityUtil.dip2px(context, 18.0F);
		// 背景图是长404 宽287
		float height = 404.0F * width / 287.0F;
		collectionLayout = (RelativeLayout) getView().findViewById(R.id.layout_left_top);
		collectionFrame = (ImageView) getView().findViewById(R.id.frame_left_top);
		collectionIV = (ImageView) getView().findViewById(R.id.image_left_top);
		historyLayout = (RelativeLayout) getView().findViewById(R.id.layout_left_bottom);
		historyframe = (ImageView) getView().findViewById(R.id.frame_left_bottom);
		historyIV = (ImageView) getView().findViewById(R.id.image_left_bottom);
		

		RelativeLayout.LayoutParams cLp = (android.widget.RelativeLayout.LayoutParams) collectionIV.getLayoutParams();
		// Width and height are swapped on purpose: the view is 404 units wide by 287 tall, in the
		// background's proportion. For example, a computed width of 287 gives a view 404 wide and
		// 287 high.
		cLp.width = (int) height;
		cLp.height = (int) width;
		collectionIV.setLayoutParams(cLp);
		
		RelativeLayout.LayoutParams hLp = (android.widget.RelativeLayout.LayoutParams) historyIV.getLayoutParams();
		hLp.width = (int) height;
		hLp.height = (int) width;
		historyIV.setLayoutParams(hLp);

		// 推荐控件
		recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
		try {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			adapter = new RecommendAdapter(context, imageLoader, options);
			adapter.setOnItemClickListener(this);
			adapter.setOnItemSelectListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each tile gets its own listener instance, but both share the same id switch, so one
		// class serves both tiles.
		collectionLayout.setOnClickListener(new MyOnClickListener());
		historyLayout.setOnClickListener(new MyOnClickListener());
		collectionLayout.setOnFocusChangeListener(new MyFocusChangeListener());
		historyLayout.setOnFocusChangeListener(new MyFocusChangeListener());
	}

	/**
	 * EventBus delivers String events here on the main thread by method name, so views can be
	 * touched directly.
	 */
	public void onEventMainThread(String message) {
		if ("switchover".equals(message)) {
			recyclerView.scrollToPosition(0);
			collectionLayout.requestFocus();
		}
	}

	private void getRecommendList() {
		// With no connection, no request is sent and the list stays without an adapter.
		if (Utils.isConnect(getActivity())) {
			reqParam.clear();
			// Same endpoint and paging as the other home fragments, with only the ad group id
			// changed.
			reqParam.put("adgroupid", "121");
			reqParam.put("pageno", "1");
			reqParam.put("pagesize", "100"); // 一次取多少个
			reqParam.put("maxtargetmethod", "99");
			exeGetQuery("http://comicapi.example/comic_v2/getproad", true, 1);
		}
	}

	@Override
	protected void finishQuery(String result, int flag) {
		// The flag is not checked here, because this fragment issues only the one request.
		super.finishQuery(result, flag);
		if (result != null) {
			try {
				String param = "code";
				String code = Utils.getJsonStr(result, param);
				// Only a reply whose "code" field is the string "200" is parsed; any other reply
				// leaves the list as it was.
				if ("200".equals(code)) {
					param = "info";
					String info = Utils.getJsonStr(result, param);
					recommendList = (List<BookShopBannerBean>) JsonUtils.jsonStrToList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
					}.getType());
					// The adapter is attached only once a list exists, so a null parse shows
					// nothing rather than an empty adapter.
					if (recommendList != null) {
						adapter.setData(recommendList);
						recyclerView.setAdapter(adapter);
						recyclerView.smoothScrollToPosition(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		toTargetActivity(getActivity(), recommendList.get(position), null);
	}

	@Override
	public void onItemSelect(View view, int position) {
	}

	/**
	 * Hides both frames before showing the given one, so moving focus straight between tiles never
	 * leaves two highlighted.
	 */
	private void addFocus(ImageView imageView) {
		collectionFrame.setVisibility(View.GONE);
		historyframe.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	}

	private void removeFocus(ImageView imageView) {
		imageView.setVisibility(View.GONE);
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			try {
				Intent intent = null;
				Bundle bundle = new Bundle();
				// The ArrayList built in onResume is Serializable, so it can ride in the bundle
				// under the key the target activity reads.
				switch (view.getId()) {
				case R.id.layout_left_top:
					intent = new Intent(getActivity(), CollectActivity.class);
					bundle.putSerializable("collectList", (Serializable) collectionList);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					break;
				case R.id.layout_left_bottom:
					intent = new Intent(getActivity(), HistoryActivity.class);
					bundle.putSerializable("historyList", (Serializable) historyList);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					break;
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume rather than once, so rows added or removed while another screen
		// was open show up here.
		getHistoryData();
		getCollectionData();
	}

	// 取历史数据
	private void getHistoryData() {
		// The 5 is only an initial capacity; every row the query returns is added.
		historyList = new ArrayList<HistoryBean>(5);
		Cursor cursor = null;
		try {
			// Grouping by BIGMID with max(readtime) keeps one row per BIGMID, and the newest read
			// comes first.
			String sql = "select * ,max(readtime) from MY_HISTORY group by BIGMID order by READTIME desc";
			cursor = dbo.queryBySql(sql, null);
			// If a read fails part-way, the exception is printed and the list keeps the rows
			// already added; the cursor is closed in the finally block either way.
			while (cursor.moveToNext()) {
				HistoryBean history = new HistoryBean();
				history.sizetype = cursor.getString(cursor.getColumnIndex("SIZETYPE"));
				history.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
				history.MID = cursor.getInt(cursor.getColumnIndex("MID"));
				history.MNAME = cursor.getString(cursor.getColumnIndex("MNAME"));
				history.CID = cursor.getInt(cursor.getColumnIndex("CID"));
				history.CNAME = cursor.getString(cursor.getColumnIndex("CNAME"));
				history.AUTHOR = cursor.getString(cursor.getColumnIndex("AUTHOR"));
				history.CLICKPID = cursor.getInt(cursor.getColumnIndex("CLICKPID"));
				history.LOGOURL = cursor.getString(cursor.getColumnIndex("LOGOURL"));
				history.CATE = cursor.getInt(cursor.getColumnIndex("CATE"));
				history.READMODE = cursor.getInt(cursor.getColumnIndex("READMODE"));
				history.READWAY = cursor.getInt(cursor.getColumnIndex("READWAY"));
				history.LASTUPCID = cursor.getInt(cursor.getColumnIndex("LASTUPCID"));
				history.READTIME = cursor.getString(cursor.getColumnIndex("READTIME"));
				history.LASTUPTIME = cursor.getString(cursor.getColumnIndex("LASTUPTIME"));
				history.UPFLAG = cursor.getInt(cursor.getColumnIndex("UPFLAG"));
				history.CNUM = cursor.getInt(cursor.getColumnIndex("CNUM"));
				history.PROCESSTYPE = cursor.getString(cursor.getColumnIndex("PROCESSTYPE"));
				history.BIGMID = cursor.getString(cursor.getColumnIndex("BIGMID"));
				historyList.add(history);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	// 取收藏的数据
	private void getCollectionData() {
		collectionList = new ArrayList<CollectionBean>(5);
		Cursor cursor = null;
		try {
			// Only rows with FIRST = 1 are loaded, most recently read first.
			String sql = "select * from MY_COLLECTION where FIRST = 1 order by readtime desc";
			cursor = dbo.queryBySql(sql, null);
			while (cursor.moveToNext()) {
				CollectionBean collection = new CollectionBean();
				collection.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
				collection.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
				collection.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
				collection.setBIGMNAME(cursor.getString(cursor.getColumnIndex("BIGMNAME")));
				collection.setLASTSELECT(cursor.getString(cursor.getColumnIndex("LASTSELECT")));
				collection.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
				collection.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
				collection.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
				collection.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
				collection.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
				collection.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
				collection.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
				collection.setCATE(cursor.getInt(cursor.getColumnIndex("CATE")));
				collection.setREADMODE(cursor.getInt(cursor.getColumnIndex("READMODE")));
				collection.setREADWAY(cursor.getInt(cursor.getColumnIndex("READWAY")));
				collection.setLASTUPCID(cursor.getInt(cursor.getColumnIndex("LASTUPCID")));
				collection.setREADTIME(cursor.getString(cursor.getColumnIndex("READTIME")));
				collection.setLASTUPTIME(cursor.getString(cursor.getColumnIndex("LASTUPTIME")));
				collection.setUPFLAG(cursor.getInt(cursor.getColumnIndex("UPFLAG")));
				collection.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
				collection.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
				collection.setScore(cursor.getString(cursor.getColumnIndex("SCORE")));
				collection.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
				collection.setCOMMUNITYSECTIONID(cursor.getInt((cursor.getColumnIndex("COMMUNITYSECTIONID"))));
				collectionList.add(collection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	class MyFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// On gaining focus, the matching tile's frame is shown and both global scroll flags
			// are set to true; on losing focus, both frames are hidden.
			if (hasFocus) {
				switch (view.getId()) {
				case R.id.layout_left_top:
					addFocus(collectionFrame);
					break;
				case R.id.layout_left_bottom:
					addFocus(historyframe);
					break;
				}
				// 标记首页滚动状态
				MyConstants.FRAGMENT_SCROLL_END = true;
				MyConstants.FRAGMENT_SCROLL_FIRST = true;
			} else {

				collectionFrame.setVisibility(View.GONE);
				historyframe.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
