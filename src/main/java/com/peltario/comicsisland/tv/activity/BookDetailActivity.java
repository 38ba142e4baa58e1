/*
 * Shows the detail screen for one comic on a focus-driven TV layout, and lets the user read, pick
 * a chapter or add it to the bookrack. The book id comes from the "bigbookid" extra or from a
 * link's query parameter. onCreate sends requests for details, sources and recommendations, and
 * finishQuery matches each response to its request code; a source response then triggers the
 * part-list request. Collect and read state live in local tables (MY_COLLECTION, SYNC_INFO,
 * MY_HISTORY, BOOK_MARK), are reloaded in onResume and drive the button drawables. readBook needs
 * bigBookBean and sourceList already loaded, and for a first read it also needs allPartList;
 * startRead then opens ComicViewActivity with the saved position.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.BookRecommendAdapter;
import com.peltario.comicsisland.tv.bean.BigBookBean;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the read, chapter and collect buttons, and the click and select callbacks from
 * the horizontal recommendation list.
 */
public class BookDetailActivity extends BaseActivity implements
		View.OnClickListener, BookRecommendAdapter.OnItemClickListener, BookRecommendAdapter.OnItemSelectListener{

	/**
	 * Database helper opened in onCreate before any query runs; every table read and write on this
	 * screen goes through it.
	 */
	public DatabaseOperator dbo;
	/**
	 * Set by readBook just before each startRead call, which forwards it to the reader as
	 * "bookinfo".
	 */
	private Bundle bookBundle;
	private RelativeLayout backLay;
	/**
	 * Background view built in code and added to backLay; onDestroy removes it from the layout and
	 * drops the reference.
	 */
	private ImageView backimg;
	private ImageView bookCover;
	private TextView bookName, bookBrief;
	private TextView bookType1;
	private TextView bookType2;
	private TextView bookAuthor;
	private ImageView readBtn;
	private ImageView chapterBtn;
	private ImageView collectBtn;
	/**
	 * True when MY_COLLECTION holds a row for this book; onResume sets it, collectBook toggles it,
	 * and the focus listener picks the collect drawable from it.
	 */
	public boolean ifcollect = false;
	/**
	 * Set in onResume from MY_HISTORY; it chooses between the first-read path and the continue
	 * path in readBook, and the read button drawable.
	 */
	public boolean hasRead = false;
	/**
	 * First entry of the detail response (code 103); it stays null until that arrives, and both
	 * readBook and the chapter button refuse to go on without it.
	 */
	public BigBookBean bigBookBean;
	/**
	 * Replaced by the source response (code 102), but only when that response is non-empty;
	 * element 0 is the default source for collecting and for the part list.
	 */
	public ArrayList<SourceBean> sourceList = new ArrayList<SourceBean>();
	/**
	 * Key for every request and table lookup on this screen; it is "" when the extra is missing,
	 * or may be null when a link carries no such parameter.
	 */
	private String bigBookId;
	private DisplayImageOptions options;
	/**
	 * Copied from bigBookBean in setInfoUI and reused for database rows and for the bundles handed
	 * to other screens.
	 */
	public String subject_name, coverurl, superscript, bigbook_brief,
			gradescore, key_name, bigbook_author, bigbook_id;
	private RecyclerView recyclerView;
	private BookRecommendAdapter adapter;
	/**
	 * Replaced by the recommendation response (code 106); onItemClick indexes it by the adapter
	 * position.
	 */
	private List<BookShopBannerBean> recommendList = new ArrayList<BookShopBannerBean>();
	/**
	 * Parts of the default source, filled by the part-list response (code 116); readBook starts a
	 * first read from its last entry.
	 */
	private List<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();
	/**
	 * Stored from the part-list response and written into the MY_HISTORY row that readBook
	 * inserts.
	 */
	private String sizetype;
	/**
	 * read_* fields hold the reading position; onResume loads them from the newest MY_HISTORY row,
	 * readBook sets them for a first read, and startRead consumes them.
	 */
	private String read_bookID;
	private String read_partID;
	private String read_pID;
	private String read_partName, read_partNumber;
	/**
	 * bigBookInfo and sourceName hold the raw detail and source responses, passed on as strings;
	 * sourceName is the whole 102 response, not a name.
	 */
	private String bigBookInfo, sourceName, bigbook_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		dbo = DatabaseOperator.getInstance(getApplicationContext());
		// The database must be open before initView and onResume run their queries.
		dbo.openDatabase();
		// Options shared by the cover and the recommendation adapter; RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// A missing extra becomes "", so later checks see an empty id rather than null.
		bigBookId = getIntent().getStringExtra("bigbookid") == null ? ""
				: getIntent().getStringExtra("bigbookid");
		Uri data = getIntent().getData();
		// A link URI wins over the extra; if the link has no bigbookid parameter,
		// getQueryParameter returns null.
		if (data != null) {
			bigBookId = data
					.getQueryParameter("bigbookid");
		}
		// Views and the adapter must exist before any response reaches finishQuery, which writes
		// into them.
		initView();
		// The three requests run independently; the part list is requested only once sources
		// arrive, inside finishQuery.
		startSearch();
		getSource();
		getRecommendList();
	}

	private void initView() {
		backLay = (RelativeLayout) findViewById(R.id.back_lay);
		// If the full-screen background cannot be allocated, the OutOfMemoryError is swallowed and
		// the screen carries on without it.
		try {
			backimg = new ImageView(this);
			backimg.setBackgroundResource(R.drawable.back_ground);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			backimg.setLayoutParams(params);
			backLay.addView(backimg);
		} catch (OutOfMemoryError e) {

		}

		bookCover = (ImageView) findViewById(R.id.bookCover);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bookCover
				.getLayoutParams();
		// Scales the cover from a 1920x1080 design size; on a 1280x720 screen this gives
		// 1280*344/1920 = 229 wide and 720*518/1080 = 345 high. Multiplying before dividing keeps
		// integer precision.
		params.width = (ScreenUtils.getScreenWidth(this) * 344 / 1920);
		params.height = (ScreenUtils.getScreenHeight(this) * 518 / 1080);

		// Margins are given in dp and converted to pixels so spacing matches across screen
		// densities.
		params.setMargins(DensityUtil.dip2px(this, 50),
				DensityUtil.dip2px(this, 36), DensityUtil.dip2px(this, 40), 0);
		bookCover.setLayoutParams(params);
		bookName = (TextView) findViewById(R.id.bookName);
		bookBrief = (TextView) findViewById(R.id.brief);
		bookType1 = (TextView) findViewById(R.id.type1);
		bookType2 = (TextView) findViewById(R.id.type2);
		bookAuthor = (TextView) findViewById(R.id.author);
		collectBtn = (ImageView) findViewById(R.id.collect_btn);
		collectBtn.setOnClickListener(this);
		// Each button gets its own listener instance; the listener picks the drawable by view id
		// and reads the current hasRead and ifcollect flags.
		collectBtn.setOnFocusChangeListener(new MyOnFocusChangeListener());
		readBtn = (ImageView) findViewById(R.id.read_btn);
		readBtn.setOnClickListener(this);
		readBtn.setOnFocusChangeListener(new MyOnFocusChangeListener());
		chapterBtn = (ImageView) findViewById(R.id.chapter_btn);
		chapterBtn.setOnClickListener(this);
		chapterBtn.setOnFocusChangeListener(new MyOnFocusChangeListener());
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		try {
			LinearLayoutManager manager = new LinearLayoutManager(this);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(manager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// The adapter is built here, but it is attached to recyclerView only when the
			// recommendation response arrives.
			adapter = new BookRecommendAdapter(this, imageLoader, options);
			adapter.setOnItemClickListener(this);
			adapter.setOnItemSelectListener(this);
			// Pass focus on to the first recommended item
			recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						// With no items yet, focus stays on the RecyclerView itself.
						if (recyclerView.getChildCount()>0) {
							recyclerView.getChildAt(0).requestFocus();
						}
					}
				}
			});
		} catch (Exception e) {
			// A failure here leaves the list without a layout manager or adapter; the rest of the
			// screen still works.
			e.printStackTrace();
		}
	}

	/**
	 * Requests the book's details; the response is handled in finishQuery under code 103.
	 */
	public void startSearch() {
		if (Utils.isConnect(this)) {
			// With an empty id nothing is sent and no message is shown, unlike the offline case.
			if (!Utils.isNull(bigBookId)) {
				// reqParam is shared by every request this screen builds, so it is emptied first;
				// this request carries its data in the JSON body instead.
				reqParam.clear();
				JSONObject obj = new JSONObject();
				try {
					obj.put("bigbookid", bigBookId);
					this.exePostQureyForEncrypt("http://comicapi.example/comic_v2/comicsdetail_v2", obj.toString(),
							true, 103);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requests the list of sources for the book, handled under code 102; the network message is
	 * also shown when the id is empty.
	 */
	public void getSource() {
		if (Utils.isConnect(this) && !TextUtils.isEmpty(bigBookId)) {
			reqParam.clear();
			JSONObject obj = new JSONObject();
			try {
				obj.put("bigbookid", bigBookId);
				obj.put("apptype", 7);
				obj.put("channel", ChannelsUtils.getChannel(this));
				// APP当前版本号
				obj.put("appversion", AppUtils.getVersionName(this));
				// If uid is null, org.json's put removes the key, so the request goes out without
				// "userid".
				obj.put("userid", Constant.user.uid);
				this.exePostQureyForEncrypt("http://comicapi.example/comic_v2/bigbooksource_v3", obj.toString(), true,
						102);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Fetches the recommendation group "99" with a GET; the result arrives under code 106, and
	 * offline nothing happens.
	 */
	private void getRecommendList() {
		if (Utils.isConnect(this)) {
			reqParam.clear();
			reqParam.put("adgroupid", "99");
			this.exeGetQuery("http://comicapi.example/comic_v2/getproad", true,
					106);
		}
	}
	
	/**
	 * Only called after the source response has filled sourceList, so element 0 exists; the parts
	 * of that first source arrive under code 116.
	 */
	private void getPartList(){
		if (Utils.isConnect(this)) {
			reqParam.clear();
			JSONObject obj = new JSONObject();
			try {
				obj.put("bookid", sourceList.get(0).book_id);
				// Sends "" rather than dropping the key when no user is logged in.
				obj.put("userid", TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);
				this.exePostQureyForEncrypt("http://comicapi.example/comic_v2/partlistbybook_v4", obj.toString(), false,
						116);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finishQuery(String response, int reqCode) {
		// A null response shows a server-error message; any parsing exception below is only
		// printed, leaving the earlier state as it was.
		super.finishQuery(response, reqCode);
		if (response == null) {
			this.showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		} else {
			try {
				if (reqCode == 103) {
					// Kept raw so the chapter and reader screens can parse it again themselves.
					bigBookInfo = response;
					String codeInfo = Utils.getJsonStr(response,
							"info");
					String comicsdetail = Utils.getJsonStr(codeInfo,
							"comicsdetail");
					List<BigBookBean> listBook = JsonUtils.jsonStrToList(
							comicsdetail,
							new TypeToken<ArrayList<BigBookBean>>() {
							}.getType());
					// Only the first book in comicsdetail is used; an empty list leaves the screen
					// blank.
					if (listBook != null && listBook.size() > 0) {
						bigBookBean = listBook.get(0);
						setInfoUI(listBook.get(0));
					}
				} else if (reqCode == 102) {
					sourceName = response;
					String codeInfo = Utils.getJsonStr(response,
							"info");
					String comicssource = Utils.getJsonStr(codeInfo,
							"comicssource");
					List<SourceBean> listBook = JsonUtils
							.jsonStrToList(
									comicssource,
									new TypeToken<ArrayList<SourceBean>>() {
									}.getType());
					// An empty source list keeps the previous sourceList and shows the
					// server-error message instead of requesting parts.
					if (listBook != null && listBook.size() > 0) {
						sourceList.clear();
						sourceList.addAll(listBook);
						// This chaining makes sure allPartList belongs to sourceList.get(0).
						getPartList();
					} else {
						this.showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
					}
				}else if (reqCode == 106) {
					String code = Utils.getJsonStr(response, "code");
					// Recommendations are applied only when the response's code field is "200";
					// otherwise the list stays empty.
					if ("200".equals(code)) {
						String info = Utils.getJsonStr(response, "info");
						recommendList = JsonUtils.jsonStrToList(info,
								new TypeToken<ArrayList<BookShopBannerBean>>(){}.getType());
						// The adapter is attached only now, so the list shows nothing until this
						// response arrives.
						adapter.setData(recommendList);
						recyclerView.setAdapter(adapter);
					}
				}else if (reqCode == 116) {
					String code = Utils.getJsonStr(response, "code");
					if ("200".equals(code)) {
						String info = Utils.getJsonStr(response, "info");
						String bookPartList = Utils.getJsonStr(info, "bookPartList");
						// sizetype is stored even when the part list itself fails to parse.
						sizetype = Utils.getJsonStr(info, "sizetype");
						List<PartInfoBean> list = JsonUtils.jsonStrToList(bookPartList,
								new TypeToken<ArrayList<PartInfoBean>>(){}.getType());
						// A null parse result keeps whatever parts were loaded before.
						if (list != null) {
							allPartList.clear();
							allPartList.addAll(list);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes focus away from all three action buttons at once.
	 */
	private void removeFocus() {
		readBtn.clearFocus();
		chapterBtn.clearFocus();
		collectBtn.clearFocus();
	}

	/**
	 * Copies the book fields into this activity for later rows and bundles, then fills the text
	 * views and loads the cover.
	 */
	private void setInfoUI(BigBookBean bean) {
		if (bean != null) {
			try {
				this.subject_name = bean.subject_name;
				this.coverurl = bean.coverurl;
				this.superscript = bean.superscript;
				this.bigbook_name = bean.bigbook_name;
				this.bigbook_brief = bean.bigbook_brief;
				this.gradescore = bean.gradescore;
				this.bigbook_author = bean.bigbook_author;
				this.bigbook_id = bean.bigbook_id;
				this.key_name = bean.key_name;

				bookName.setText(bigbook_name);
				imageLoader.displayImage(bean.coverurl, bookCover, options, null);
				bookType1.setText(bean.subject_name);
				// Only the first comma-separated tag is shown: "a,b" shows "a". bookType2 becomes
				// visible only when that tag is non-empty.
				String[] strArray = bean.key_name
						.split(",");
				if (strArray != null && strArray.length > 0) {
					if (!Utils.isNull(strArray[0])) {
						bookType2.setVisibility(View.VISIBLE);
						bookType2.setText(strArray[0]);
					}
				}
				bookAuthor.setText(bean.bigbook_author);
				bookBrief.setText(bigbook_brief);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Toggles the bookrack state and mirrors it in SYNC_INFO and MY_COLLECTION, and on the server
	 * through collectBookServe.
	 */
	private void collectBook() {
		if (!Utils.isNull(bigBookId)) {
			// The flag is flipped first and flipped back on each path that saves nothing.
			ifcollect = !ifcollect;
			
			// Whether SYNC_INFO already has a row for this book decides between update and insert
			// below.
			boolean issync = false;
			Cursor cc = null;
			try {
				String sql = "select * from SYNC_INFO where BIGMID = ?";
				cc = dbo.queryBySql(sql, new String[] { bigBookId });
				if (cc.getCount()>0) {
					issync = true;
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				if(cc != null){
					cc.close();
				}
			}
			// Nothing is saved while sources have not loaded, because the rows written below need
			// sourceList.get(0), or while offline; the collected state then flips back.
			if (sourceList==null||sourceList.isEmpty()) {
				ifcollect = !ifcollect;
			} else if (!Utils.isConnect(BookDetailActivity.this)) {
				ifcollect = !ifcollect;
				Toast.makeText(this, R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// In SYNC_INFO, TYPE 0 records an add and TYPE 1 a removal; both branches write
				// the pending change for this book.
				if (ifcollect) {
					MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_collect_book));
					// The server call goes out only when a user is logged in; the local rows are
					// written either way.
					collectBookServe(bigBookId, "1");
					
					ContentValues values1 = new ContentValues();
					if (issync){
						values1.put("TYPE", 0);
						dbo.updateData("SYNC_INFO", values1, "BIGMID = ?", new String[] { bigBookId });
					} else{
						values1.put("BIGMID", bigBookId);
						values1.put("CID", "0");
						values1.put("TYPE", 0);
						values1.put("PAGEINDEX", "0");
						values1.put("LASTREADTIME", Utils.getCurrentTime());
						values1.put("MID", sourceList.get(0).book_id);
						values1.put("CNAME", "");
						dbo.insertData("SYNC_INFO", values1);
					}
					
					// The collection row describes the first source; lastselect starts at 0 and
					// lastupcid takes the source's totalpart.
					SourceBean sourceBean = sourceList.get(0);
					ContentValues values = new ContentValues();
					values.put("UPDATAPARTNAME", sourceBean.updatemessage);
					values.put("bigmid", bigBookId);
					values.put("bigmname", bigbook_name);
					values.put("lastselect", 0);
					values.put("mid", sourceBean.book_id);
					values.put("mname", bigbook_name);
					values.put("superscript", superscript);
					values.put("cid", "0");
					values.put("cname", "0");
					values.put("cnum", 0);
					values.put("author", bigbook_author);
					values.put("score", gradescore);
					values.put("logourl", coverurl);
					values.put("processtype", "0");
					values.put("readtime", Utils.toLocalDate(new Date()));
					values.put("LASTUPTIME", sourceBean.updatedate);
					values.put("upflag", 0);
					values.put("cate", 1);
					values.put("pageurl", "null");
					values.put("lastupcid", sourceBean.totalpart);
					values.put("first", 1);
					dbo.insertData("MY_COLLECTION", values);
					
					// The unfocused "collected" drawable is set right away, although the button
					// usually still has focus.
					collectBtn.setBackgroundResource(R.drawable.had_collect);
					Toast.makeText(BookDetailActivity.this,
							R.string.add_bookrack, Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_remove_book));
					collectBookServe(bigBookId, "0");
					// SYNC_INFO is looked up again for the removal path.
					boolean isSync = false;
					Cursor ccc = null;
					try {
						String sql = "select * from SYNC_INFO where BIGMID = ?";
						ccc = dbo.queryBySql(sql, new String[] { bigBookId });
						if (ccc.getCount()>0) {
							isSync = true;
						}
					}catch (Exception e){
						e.printStackTrace();
					}finally {
						if(ccc != null){
							ccc.close();
						}
					}

					ContentValues values2 = new ContentValues();
					if (isSync){
						values2.put("TYPE", 1);
						dbo.updateData("SYNC_INFO", values2, "BIGMID = ?", new String[] { bigBookId });
					} else{
						values2.put("BIGMID", bigBookId);
						values2.put("CID", "0");
						values2.put("TYPE", 1);
						values2.put("PAGEINDEX", "0");
						values2.put("LASTREADTIME", Utils.getCurrentTime());
						values2.put("MID", sourceList.get(0).book_id);
						values2.put("CNAME", "");
						dbo.insertData("SYNC_INFO", values2);
					}

					// Removes every collection row for the book, across all of its sources.
					dbo.deleteData("MY_COLLECTION", "BIGMID=?",
							new String[] { bigBookId });

					// Bookmarks are deleted only when the book has no reading history, so a book
					// that was read keeps its bookmarks.
					Cursor ccHistory = null;
					try {
						String sql = "select * from MY_HISTORY where BIGMID = ?";
						ccHistory = dbo.queryBySql(sql, new String[] { bigBookId });
						if (ccHistory.getCount()<=0) {
							dbo.deleteData("BOOK_MARK",
									"BIGMID=?", new String[] { bigBookId });
						}
					}catch (Exception e){
						e.printStackTrace();
					}finally {
						if(ccHistory != null){
							ccHistory.close();
						}
					}

					collectBtn.setBackgroundResource(R.drawable.collect);
					Toast.makeText(BookDetailActivity.this,
							R.string.remove_bookrack, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
	
	/**
	 * Posts the collect flag ("1" adds, "0" removes) with tag type "2", under code 112, which
	 * finishQuery does not handle; offline it only shows a message.
	 */
	public void collectBookServe(String bookid, String iscollected) {
		if (Utils.isConnect(this)) {
			if (!Utils.isNull(Constant.user.uid)) {
				reqParam.clear();
				JSONObject json = new JSONObject();
				try {
					json.put("userid", (Constant.user.uid == null ? "" :Constant.user.uid));
					json.put("collecttagid", bookid);
					json.put("collecttagtype", "2");
					json.put("iscollected", iscollected);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.exePostQureyForEncrypt("http://comicapi.example/comic_v2/collectadd", json.toString(), false, 112);
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, for example after the reader closes, so collect and
		// read state follow the database.
		super.onResume();
		
		Cursor cc = null;
		try {
			String sql1 = "select * from MY_COLLECTION where BIGMID = ?";
			cc = dbo.queryBySql(sql1, new String[] { bigBookId });
			// Any row for the book counts as collected.
			if (cc.getCount()>0) {
				ifcollect = true;
				collectBtn.setBackgroundResource(R.drawable.had_collect);
			} else {
				ifcollect = false;
				collectBtn.setBackgroundResource(R.drawable.collect);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cc != null){
				cc.close();
			}
		}
		
		Cursor cc_history = null;
		try {
			// Newest READTIME first, so moveToFirst lands on the most recent reading of any
			// source.
			String sql2 = "select * from MY_HISTORY where BIGMID = ? order by READTIME desc";
			cc_history = dbo.queryBySql(sql2, new String[] { bigBookId });
			if (cc_history.getCount()>0) {
				cc_history.moveToFirst();
				hasRead = true;
				// The drawable depends on focus so it matches what the focus listener would set.
				if (readBtn.hasFocus()) {
					readBtn.setBackgroundResource(R.drawable.continue_choose);
				} else {
					readBtn.setBackgroundResource(R.drawable.continue_read);
				}

				// These values say which source and part to resume; readBook and the chapter
				// button match read_bookID against sourceList.
				read_bookID = cc_history.getString(cc_history.getColumnIndex("MID"));
				read_partID = cc_history.getString(cc_history.getColumnIndex("CID"));
				read_pID = cc_history.getString(cc_history.getColumnIndex("CLICKPID"));
				read_partName = cc_history.getString(cc_history.getColumnIndex("CNAME"));
				read_partNumber = cc_history.getString(cc_history.getColumnIndex("CNUM"));
			} else {
				hasRead = false;
				if (readBtn.hasFocus()) {
					readBtn.setBackgroundResource(R.drawable.start_choose);
				} else {
					readBtn.setBackgroundResource(R.drawable.start);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cc_history != null){
				cc_history.close();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_btn:
			readBook();
			break;
		case R.id.chapter_btn:
			MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_choose_chapter));
			// With no sources loaded the chapter button does nothing.
			if (sourceList.size() < 1) {

			} else {
				Intent intent = new Intent(this, BookChapterActivity.class);
				intent.putExtra("book_id", sourceList.get(0).book_id);
				intent.putExtra("viewtype", sourceList.get(0).viewtype);
				intent.putExtra("sourceList", sourceList);
				SourceBean bean = new SourceBean();
				if (sourceList != null && !sourceList.isEmpty() && bigBookBean != null) {
					int readSourcePosition = 0;
					// Picks the last source whose book_id equals read_bookID; when nothing matches
					// or read_bookID is null, it stays at source 0.
					for (int i = 0; i < sourceList.size(); i++) {
						if (sourceList.get(i).book_id.equals(read_bookID)) {
							readSourcePosition = i;
						}
					}
					bean = sourceList.get(readSourcePosition);

					// Same book information bundle that readBook builds, so the chapter screen
					// receives the same keys.
					Bundle bundle = new Bundle();
					bundle.putString("islimited", bigBookBean.islimited);
					bundle.putString("sourceprice", bigBookBean.sourceprice);
					bundle.putString("currentprice", bigBookBean.currentprice);
					bundle.putString("buytype", bigBookBean.buytype);
					bundle.putString("bigBookInfo", bigBookInfo);
					bundle.putString("sourceName", sourceName);
					bundle.putInt("position", 0);
					bundle.putString("subject_name", subject_name);
					bundle.putString("coverurl", coverurl);
					bundle.putString("bigbook_name", bigbook_name);
					bundle.putString("superscript", superscript);
					bundle.putString("bigbook_brief", bigbook_brief);
					bundle.putString("gradescore", gradescore);
					bundle.putString("bigbook_author", bigbook_author);
					bundle.putString("bigbook_id", bigbook_id);
					bundle.putString("key_name", key_name);
					bundle.putString("viewtype", bean.viewtype);
					bundle.putString("book_id", bean.book_id);
					bundle.putString("progresstype", bean.progresstype);
					bundle.putString("updatemessage", bean.updatemessage);
					bundle.putString("updatedate", bean.updatedate);
					bundle.putString("source_name", bean.source_name);
					bundle.putString("totalpart", bean.totalpart);
					intent.putExtra("bookinfo", bundle);
					startActivity(intent);
				} else {
					// Shown when details or sources are still missing.
					Toast.makeText(this, R.string.detail_net_error,
							Toast.LENGTH_SHORT).show();
				}

				
			}
			break;
		case R.id.collect_btn:
			collectBook();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the reader for the matched source: a web page for view type "3", a first read from the
	 * last part, or a continued read from history.
	 */
	private void readBook() {
		SourceBean bean = new SourceBean();
		if (sourceList != null && !sourceList.isEmpty() && bigBookBean != null) {
			int readSourcePosition = 0;
			for (int i = 0; i < sourceList.size(); i++) {
				if (sourceList.get(i).book_id.equals(read_bookID)) {
					
					readSourcePosition = i;
				}
			}
			bean = sourceList.get(readSourcePosition);
			
			// View type "3" opens MiGuWebViewActivity with the source's URL instead of the comic
			// reader.
			if (bean!= null && TextUtils.equals(bean.viewtype, "3")){
				Intent intent = new Intent(BookDetailActivity.this,
						MiGuWebViewActivity.class);
				intent.putExtra("loadurl", bean.sourceurl);
				intent.putExtra("readtype", 1);
				startActivity(intent);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("islimited", bigBookBean.islimited);
				bundle.putString("sourceprice", bigBookBean.sourceprice);
				bundle.putString("currentprice", bigBookBean.currentprice);
				bundle.putString("buytype", bigBookBean.buytype);
				bundle.putString("bigBookInfo", bigBookInfo);
				bundle.putString("sourceName", sourceName);
				bundle.putInt("position", 0);
				
				bundle.putString("subject_name", subject_name);
				bundle.putString("coverurl", coverurl);
				bundle.putString("bigbook_name", bigbook_name);
				bundle.putString("superscript", superscript);
				bundle.putString("bigbook_brief", bigbook_brief);
				bundle.putString("gradescore", gradescore);
				bundle.putString("bigbook_author", bigbook_author);
				bundle.putString("bigbook_id", bigbook_id);
				bundle.putString("key_name", key_name);
				bundle.putString("viewtype", bean.viewtype);
				bundle.putString("book_id", bean.book_id);
				bundle.putString("progresstype", bean.progresstype);
				bundle.putString("updatemessage", bean.updatemessage);
				bundle.putString("updatedate", bean.updatedate);
				bundle.putString("source_name", bean.source_name);
				bundle.putString("totalpart", bean.totalpart);
				
				// Kept for startRead, which attaches it to the reader intent.
				bookBundle = bundle;
				if (!hasRead) {
					MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_start_read));
					
					// Marks the chosen source as selected: first lastselect is reset to 0 on every
					// row of the book, then set to 1 on the row for this source's MID.
					if (ifcollect){
						
						ContentValues values2 = new ContentValues();
						values2.put("lastselect", 0);
						dbo.updateData("MY_COLLECTION", values2, "BIGMID=?",
								new String[] { bigBookId });
						
						ContentValues values1 = new ContentValues();
						values1.put("lastselect", 1);
						dbo.updateData("MY_COLLECTION", values1, "MID=?",
								new String[] { bean.book_id });
					}
					
					// Without loaded parts a first read does nothing and shows no message.
					if (allPartList == null || allPartList.size() == 0) {
					} else {
						// The last entry of the part list is where a first read starts.
						PartInfoBean part = allPartList.get(allPartList
								.size() - 1);
						if (part != null) {
							ContentValues values = new ContentValues();
							values.put("viewtype", bean.viewtype);
							values.put("sourceparturl",
									part.sourceparturl);
							values.put("sizetype", sizetype);
							values.put("UPDATAPARTNAME",
									bean.updatemessage);
							values.put("bigmid", bigbook_id);
							values.put("bigmname", bigbook_name);
							values.put("mid", bean.book_id);
							values.put("mname", bigbook_name);
							values.put("superscript",
									superscript);
							values.put("cid", part.getPart_id());
							values.put("cname", part.getName());
							values.put("cnum",
									part.getPartnumber());
							values.put("readposition", 0);
							values.put("author", bigbook_author);
							values.put("score", gradescore);
							values.put("logourl", coverurl);
							values.put("readtime", Utils.toLocalDate(new Date()));
							values.put("LASTUPTIME", bean.updatedate);
							values.put("processtype",
									bean.progresstype);
							values.put("upflag", 0);
							// This placeholder is written as is into pageurl.
							values.put("pageurl", "nulll");
							// lastupcid holds the part count, e.g. 24 parts store 24.
							values.put("lastupcid",
									allPartList.size());

							// Inserts the history row that startRead then updates and reads back.
							dbo.insertData("MY_HISTORY", values);
							
							Cursor cc = null;
							Cursor cc_history = null;
							try {
								String sql = "select * from MY_COLLECTION where BIGMID = ?";
								cc = dbo.queryBySql(sql, new String[] { bigbook_id });
								// Only when the book is collected: clear FIRST on all its rows,
								// then set FIRST and the new progress on the chosen source's row.
								if (cc.getCount()>0) {
									ContentValues values3 = new ContentValues();
									values3.put("FIRST", 0);
									dbo.updateData("MY_COLLECTION", values3, "bigmid=?",
											new String[] { bigbook_id });
									
									ContentValues values2 = new ContentValues();
									values2.put("UPDATAPARTNAME", bean.updatemessage);
									values2.put("FIRST", 1);
									values2.put("cname", part.getName());
									values2.put("cid", part.getPart_id());
									values2.put("cnum", part.getPartnumber());
									values2.put("lastupcid", allPartList.size());
									values2.put("readtime", Utils.toLocalDate(new Date()));
									dbo.updateData("MY_COLLECTION", values2, "mid=?",
											new String[] { bean.book_id });

									String sql2 = "select * from MY_COLLECTION where MID = ?";
									cc_history = dbo.queryBySql(sql2, new String[] { bean.book_id });
									// If the chosen source has no collection row yet, for example
									// a source other than the one collected, a row is added for
									// it.
									if (cc_history.getCount()<=0) {
										ContentValues values_col = new ContentValues();
										values_col.put("UPDATAPARTNAME", bean.updatemessage);
										values_col.put("bigmid", bigbook_id);
										values_col.put("bigmname", bigbook_name);
										values_col.put("mid", bean.book_id);
										values_col.put("lastselect", 1);
										values_col.put("mname", bigbook_name);
										values_col.put("superscript", superscript);
										values_col.put("cid", part.getPart_id());
										values_col.put("cname", part.getName());
										values_col.put("cnum", part.getPartnumber());
										values_col.put("author", bigbook_author);
										values_col.put("score", gradescore);
										values_col.put("logourl", coverurl);
										values_col.put("processtype", bean.progresstype);
										values_col.put("readtime", Utils.toLocalDate(new Date()));
										values_col.put("LASTUPTIME", bean.updatedate);
										values_col.put("upflag", 0);
										values_col.put("cate", 1);
										values_col.put("pageurl", "null");
										values_col.put("lastupcid", allPartList.size());
										values_col.put("first", 1);

										dbo.insertData("MY_COLLECTION", values_col);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								if(cc!=null){
									cc.close();
								}
								if(cc_history!=null){
									cc_history.close();
								}
							}
							
							// The in-memory position is set to the new history entry, with page
							// and part number both "1", so startRead finds that row.
							read_bookID = bean.book_id;
							read_partID = part.getPart_id();
							read_pID = "1";
							read_partName = part.getName();
							read_partNumber = "1";

							startRead(bean.updatemessage, bean.viewtype);
						}
					}
				} else {
					MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_continue_read));
					
					// The continue path requires a network connection; the first-read path above
					// does not check.
					if(Utils.isConnect(this)){
						startRead(bean.updatemessage, bean.viewtype);
					}else {
						Toast.makeText(this, R.string.detail_net_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}	
		}else {
			Toast.makeText(this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Saves the current position into the MY_HISTORY row for read_bookID, reads that row's stored
	 * details back, and opens ComicViewActivity with both bundles.
	 */
	public void startRead(String updatacname, String viewtype_) {
		ContentValues values = new ContentValues();
		values.put("cid", read_partID);
		values.put("cname", read_partName);
		values.put("readtime", Utils.toLocalDate(new Date()));
		values.put("clickpid", read_pID);
		dbo.updateData("MY_HISTORY", values, "mid=?", new String[] {read_bookID});

		// The local sizetype hides the field, so the value passed on comes from MY_HISTORY, not
		// from the part-list response.
		String partversion = "", sourceparturl = "", sizetype = "";
		int readposition = 0;
		Cursor cc = null;
		try {
			String sql = "select * from MY_HISTORY where MID = ?";
			cc = dbo.queryBySql(sql, new String[] { read_bookID });
			// Without a history row the empty defaults and readposition 0 go to the reader.
			if (cc.getCount()>0) {
				cc.moveToFirst();
				partversion = cc.getString(cc.getColumnIndex("PARTVERSION"));
				sourceparturl = cc.getString(cc.getColumnIndex("SOURCEPARTURL"));
				sizetype = cc.getString(cc.getColumnIndex("SIZETYPE"));
				readposition = cc.getInt(cc.getColumnIndex("READPOSITION"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cc != null){
				cc.close();
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("viewtype", viewtype_);
		bundle.putString("buytype", bigBookBean==null ? "" : bigBookBean.buytype);
		bundle.putString("bigbookid", bigbook_id);
		bundle.putString("updatacname", updatacname);
		bundle.putString("partversion", partversion);
		bundle.putString("sizetype", sizetype);
		bundle.putString("sourceparturl", sourceparturl);
		bundle.putString("bookid", read_bookID);
		bundle.putString("partid", read_partID);
		bundle.putString("bookname", bigbook_name);
		bundle.putString("superscript", superscript);
		bundle.putString("partnum", read_partName);
		bundle.putString("partnumber", read_partNumber);
		bundle.putInt("readposition", readposition);
		bundle.putString("coverurl", coverurl);
		// A missing page index falls back to page 1; otherwise read_pID, "1" on a first read, is
		// parsed as an int.
		if (!TextUtils.isEmpty(read_pID)) {
			bundle.putInt("pagerPosition", Integer.parseInt(read_pID));
		}else {
			bundle.putInt("pagerPosition", 1);
		}
		bundle.putString("isFromDetail", "1");
		bundle.putString("detail", "detail");

		Intent intent = new Intent();
		intent.putExtra("readinfo", bundle);
		intent.putExtra("bookinfo", bookBundle);
		intent.setClass(this, ComicViewActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Switches each button between its focused "_choose" drawable and its plain one; read and
	 * collect also depend on hasRead and ifcollect.
	 */
	class MyOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				switch (v.getId()) {
				case R.id.read_btn:
					if (hasRead) {
						readBtn.setBackgroundResource(R.drawable.continue_choose);
					} else {
						readBtn.setBackgroundResource(R.drawable.start_choose);
					}
					break;
				case R.id.chapter_btn:
					chapterBtn.setBackgroundResource(R.drawable.chapter_choose);
					break;
				case R.id.collect_btn:
					if (ifcollect) {
						collectBtn
								.setBackgroundResource(R.drawable.had_collect_choose);
					} else {
						collectBtn
								.setBackgroundResource(R.drawable.collect_choose);
					}
					break;

				default:
					break;
				}
			} else {
				switch (v.getId()) {
				case R.id.read_btn:
					if (hasRead) {
						readBtn.setBackgroundResource(R.drawable.continue_read);
					} else {
						readBtn.setBackgroundResource(R.drawable.start);
					}
					break;
				case R.id.chapter_btn:
					chapterBtn.setBackgroundResource(R.drawable.chapter);
					break;
				case R.id.collect_btn:
					if (ifcollect) {
						collectBtn.setBackgroundResource(R.drawable.had_collect);
					} else {
						collectBtn.setBackgroundResource(R.drawable.collect);
					}
					break;

				default:
					break;
				}
			}

		}

	}

	/**
	 * Opens the tapped recommendation through toTargetActivity and closes this detail screen.
	 */
	@Override
	public void onItemClick(View view, int position) {
		try {
			toTargetActivity(this, recommendList.get(position), null);
			// Only positions 0 to 19 are logged, with the position appended to the event label,
			// e.g. position 5 adds "5".
			if (position < 20) {
				MobclickAgent.onEvent(this, "book_detail",getString(R.string.umeng_bookdetail_recommend)+position);
			}

			// If opening the target throws, the exception is swallowed and this screen stays open.
			finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemSelect(View view, int position) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null check because initView may have failed to create the background view.
		if (backimg != null) {
			backLay.removeView(backimg);
			backimg = null;
		}
	}
	
}
