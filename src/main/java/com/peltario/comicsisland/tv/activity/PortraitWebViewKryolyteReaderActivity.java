/*
 * Shows one comic chapter as a vertical strip of images in a WebView on a TV, driven by
 * remote-control keys. onCreate reads the chapter and book from the intent, builds the views,
 * loads saved reading progress from the local collection table and posts a read request.
 * finishQuery turns the returned page list into an HTML page of images and then requests the
 * chapter list for the chooser grid. dispatchKeyEvent opens and closes a menu with auto-scroll,
 * chapter and feedback panels, and jumps to the next or previous chapter when the user presses
 * down at the bottom or up at the top. Auto-scroll is a Handler loop that reposts itself every 100
 * ms while isAutoRead is true, and isAutoReadState remembers that it should resume after the menu
 * closes, a pause, or a new page load.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.ChapterAdapter;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.ComicWebView;
import com.peltario.comicsisland.tv.view.ComicWebView.ScrollInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通WebView的阅读器
 * 
 */
@SuppressWarnings("deprecation")
public class PortraitWebViewKryolyteReaderActivity extends BaseActivity implements OnClickListener {

	/**
	 * 数据库操作对象
	 */
	public DatabaseOperator dbo;
	/**
	 * The history row and the collection row of a book are both matched by its MID and are only
	 * updated from this class, never inserted.
	 */
	private final String TABLE_NAME_HISTORY = "MY_HISTORY";
	private final String TABLE_NAME_COLLECTION = "MY_COLLECTION";

	// 首次按键前显示的遮罩图片
	private ImageView linkImage;

	// 阅读器顶部和底部布局
	private RelativeLayout rootLayout,topLayout,autoReadLayout,chooseChapterLayout,feedbackLayout;

	// 书籍名、当前章节名、自动阅读、选择章节、意见反馈按钮
	private TextView bookName, bookChapterName, autoReadBg, autoReadBtn, selectChapterBg, selectChapterBtn, feedbackBg, feedbackBtn;

	// 加载阅读器网页布局和加载网页
	private RelativeLayout readerLayout;
	
	// 阅读器网页
	private ComicWebView webview;

	// 自动反馈箭头（左、右）、开关图标、速度、命名选择章节正逆序图标和命名
	private ImageView openAutoReadLeftArrow,openAutoReadRightArrow,chooseSpeedLeftArrow,chooseSpeedRightArrow,chapterOrderSign;

	// 自动开关、阅读速度、
	private TextView openAutoRead, chooseSpeed, chapterOrder;

	// 选择章节列表
	private GridView chapterGV;

	// webview的Setting
	private WebSettings webSettings;
	/**
	 * Attached to the WebView after each generated page is loaded; its onPageFinished is what sets
	 * isLoadFinish.
	 */
	private HelloWebViewClient webViewClient;

	// 传过来的从详情数据
	private Intent intent;
	/**
	 * readinfo always carries the chapter to open; bookinfo is read only when readinfo's "detail"
	 * value equals "detail".
	 */
	private Bundle readinfo, bookinfo;
	private String viewtype, sourceName, totalpart, fromDetail,
			bigbook_name, bigbook_id, bigbook_author, book_id, source_name;

	// handler和更新消息
	// 自动阅读时按速度逐步滚动网页
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each what==1 message scrolls once and, while isAutoRead stays true, posts the next
			// one 100 ms later, so clearing isAutoRead ends the loop after at most one more step.
			// The step uses integer division: with a screenHeight of 1080 and speed 3 it is
			// 1080/100*3 = 30 pixels, about 300 pixels a second, and a height under 100 gives a
			// step of zero.
			if (msg.what == 1) {
				webview.scrollBy(0, screenHeight / 100 * speed);
				if (isAutoRead) {
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessageDelayed(message, 100);
				}
			}
		}
	};
	private Message msg;

	// 书籍信息：本地书籍id、源书籍id、版本、源地址、阅读进度、阅读预设
	private String bookid,  readPid, partid, partVersion, sourcePartUrl = "", readPart;
	/**
	 * Page images of the loaded chapter, replaced on each successful read response; its first
	 * image URL is saved as the history page URL.
	 */
	private List<SourceReadBean> readList = new ArrayList<SourceReadBean>();

	// 书籍名称、目录名、阅读量、目录号
	private String bookname, partnum, partnumdesc = "",  readPartId = "-1", partnumber;
	private PartInfoBean partInfoBean;
	private ChapterAdapter chapterAdapter;
	private boolean isCollection = false;
	/**
	 * allPartListDesc holds the chapter list in server order and is also published as
	 * Constant.bookDownInfolist; allPartList holds the same entries reversed. Chapter navigation
	 * expects the shared list ordered from highest to lowest part number.
	 */
	private ArrayList<PartInfoBean> allPartListDesc = new ArrayList<PartInfoBean>();
	private ArrayList<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();


	private int readNum= 0;
	
	// 阅读器的所有内容读取完毕
	private boolean isLoadFinish = false;
	// 用户拖动到顶部
	private boolean isScrollTop = true;
	// 用户拖动到底部
	private boolean isScrollBottom = false;
	// 焦点是否处于章节上
	private boolean selChaPosFoc = false;
	
	// 当前章节在列表中的序号
	private int selectChapterPosition = -1;
	// 自动与速度焦点状态
	private boolean isAutoReadFocus = false, isChooseSpeedFocus = false;

	// 判断阅读器主界面几个按钮是否可点击
	private boolean clickLinkPage = true, clickMenu = true, clickAuto = true, clickChapter = true, clickFeedBack = true;

	/**
	 * What the next left or right press on the on/off row will do: true means the press turns
	 * auto-scroll on.
	 */
	private boolean AutoRead_ON = true;
	/**
	 * When true the grid shows allPartListDesc; flipped only through the order button.
	 */
	private boolean isOrderDesc = true;

	// 速度
	private int speed = 1;
	// 自动阅读标志符
	private boolean isAutoRead = false;
	// 自动阅读的状态
	private boolean isAutoReadState = false;
	private long readerTime = 0;

	/**
	 * Order matters: getDataFromIntent sets bookid and the chapter fields that initView,
	 * updataReadPart and startSearch read, and initView must create the WebView before the request
	 * clears and later fills it. The opened database handle stays in dbo for every later read and
	 * write.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kryolyte_reader_portrait_webview);

		dbo = DatabaseOperator.getInstance(getApplicationContext());
		dbo.openDatabase();
		
		msg = new Message();
		msg.what = 1;

		getDataFromIntent();
		initView();
		updataReadPart();

		startSearch(bookid, partid, partVersion, sourcePartUrl);

	}

	private void getDataFromIntent() {
		intent = getIntent();
		// Defaults to true, so the full-screen hint image is shown unless the caller turns it off.
		clickLinkPage = intent.getBooleanExtra("clickLinkPage", true);
		readinfo = intent.getBundleExtra("readinfo");
		if (readinfo != null) {
			viewtype = readinfo.getString("viewtype");
			bigbook_id = readinfo.getString("bigbookid");
			partVersion = readinfo.getString("partversion");
			sourcePartUrl = readinfo.getString("sourceparturl");
			bookid = readinfo.getString("bookid");
			partid = readinfo.getString("partid");
			bookname = readinfo.getString("bookname");
			partnum = readinfo.getString("partnum");
			partnumdesc = partnum;
			partnumber = readinfo.getString("partnumber");
			// A missing part number falls back to "1" so parseInt and the later index arithmetic
			// have a number; selectChapterPosition is the ascending grid index, e.g. part 5 gives
			// 4.
			if (TextUtils.isEmpty(partnumber)) {
				partnumber = "1";
			}
			selectChapterPosition = Integer.parseInt(partnumber)-1;

			fromDetail = readinfo.getString("detail");
			// The book-level bundle is read only when opened from the detail screen, and it then
			// overrides the viewtype and bigbook_id taken from readinfo.
			if (!TextUtils.isEmpty(fromDetail) && TextUtils.equals(fromDetail, "detail")) {
				bookinfo = intent.getBundleExtra("bookinfo");
				if (bookinfo != null) {
					viewtype = bookinfo.getString("viewtype");
					sourceName = bookinfo.getString("sourceName");
					bigbook_name = bookinfo.getString("bigbook_name");
					bigbook_id = bookinfo.getString("bigbook_id");
					book_id = bookinfo.getString("book_id");
					source_name = bookinfo.getString("source_name");
					totalpart = bookinfo.getString("totalpart");
					isCollection = bookinfo.getBoolean("isCollection");
				}
			}
		}
	}

	private void initView() {

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		// The hint image covers the whole reader; dispatchKeyEvent removes it on the first key
		// press and swallows that key.
		if (clickLinkPage) {
			linkImage = new ImageView(getApplicationContext());
			linkImage.setImageResource(R.drawable.link_page);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linkImage.setLayoutParams(lp);
			rootLayout.addView(linkImage);
		}

		// 标题
		topLayout = (RelativeLayout) findViewById(R.id.top_);
		bookName = (TextView) findViewById(R.id.book_title_name);
		bookName.setText(bookname);
		bookChapterName = (TextView) findViewById(R.id.book_title_chapter);
		bookChapterName.setText(partnum);

		// 底部标题和按钮
		autoReadBg = (TextView) findViewById(R.id.auto_reader_bg);
		autoReadBtn = (TextView) findViewById(R.id.auto_reader);

		selectChapterBg = (TextView) findViewById(R.id.choose_chapter_bg);
		selectChapterBtn = (TextView) findViewById(R.id.choose_chapter);
		feedbackBg = (TextView) findViewById(R.id.feedback_bg);
		feedbackBtn = (TextView) findViewById(R.id.feedback);

		// 加载阅读器布局
		initWebView();

		// 自动阅读布局
		autoReadLayout = (RelativeLayout) findViewById(R.id.auto_read_frame);
		openAutoReadLeftArrow = (ImageView) findViewById(R.id.auto_arrow_left);
		openAutoRead = (TextView) findViewById(R.id.auto_on_off);
		openAutoReadRightArrow = (ImageView) findViewById(R.id.auto_arrow_right);
		chooseSpeedLeftArrow = (ImageView) findViewById(R.id.choose_arrow_left);
		chooseSpeed = (TextView) findViewById(R.id.choose_speed);
		chooseSpeedRightArrow = (ImageView) findViewById(R.id.choose_arrow_right);

		// 选择章节布局
		chooseChapterLayout = (RelativeLayout) findViewById(R.id.choose_chapter_frame);
		chapterOrderSign = (ImageView) findViewById(R.id.chapter_order_sign);
		chapterOrder = (TextView) findViewById(R.id.chapter_order);
		chapterGV = (GridView) findViewById(R.id.chapter_gridview);

		// 意见反馈布局
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_frame);

		// Runs after every view lookup because it wires focus listeners onto the WebView, the
		// buttons and the panel views found above.
		setFocusInfo();

		autoReadBtn.setOnClickListener(this);
		selectChapterBtn.setOnClickListener(this);
		feedbackBtn.setOnClickListener(this);
		chapterOrder.setOnClickListener(this);
	}

	/**
	 * 阅读器加载布局
	 */
	private void initWebView() {

		// 加载阅读器
		readerLayout = (RelativeLayout) findViewById(R.id.item_reader_layout);
		// The WebView is built in code and added to item_reader_layout at the end of this method;
		// software rendering and a transparent background let the layout behind it show through.
		webview = new ComicWebView(getApplicationContext());
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webViewClient = new HelloWebViewClient();

		webSettings = webview.getSettings();
		webSettings.setDisplayZoomControls(false);
		// Overview mode with a wide viewport fits each 100%-wide image to the screen width; zoom
		// controls stay hidden because only the remote drives the view.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setUseWideViewPort(true);

		webview.setOnCustomScrollChangeListener(new ScrollInterface() {

			// 设置网页的宽和高
			float webnow;
			float webcontent;

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// Compares the scaled content height with the visible bottom edge: a gap under 3
				// pixels counts as the bottom and also stops auto-scroll, and scrollY 0 counts as
				// the top. E.g. content 5000 px at scale 1, view 1080 px, scrollY 3918 gives 5000
				// - 4998 = 2, so bottom. These flags decide whether DPAD_DOWN or DPAD_UP changes
				// chapter.
				webcontent = webview.getContentHeight() * webview.getScale();
				webnow = webview.getHeight() + webview.getScrollY();
				if ((webcontent - webnow) < 3) {// 底部
					isScrollBottom = true;
					isAutoRead = false;
				} else {
					isScrollBottom = false;
				}
				if (webview.getScrollY() == 0) {// 顶部
					isScrollTop = true;
				} else {
					isScrollTop = false;
				}
			}

		});

		readerLayout.addView(webview);
	}

	private void setFocusInfo() {

		// The WebView takes focus first so keys scroll the page while the menu is hidden; the grid
		// adapter starts empty and is filled when the chapter list arrives.
		webview.setFocusable(true);
		webview.requestFocus();

		chapterAdapter = new ChapterAdapter(PortraitWebViewKryolyteReaderActivity.this);
		chapterGV.setAdapter(chapterAdapter);
		chapterGV.setSelection(selectChapterPosition);
		// A transparent selector hides the grid's own highlight; focus and selection are drawn by
		// the adapter through setFocusPosition, setSelPosFoc and setSelectPosition.
		chapterGV.setSelector(new ColorDrawable(0));

		webview.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
		

			}
		});

		setAutoReadFocus();
		setChapterFocus();
		feedbackBtn.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					feedbackBg.setVisibility(View.VISIBLE);
					feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);

				} else {
					feedbackBg.setVisibility(View.INVISIBLE);
					feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
				}
				// From feedback, focus can move only left to the chapter button; the other
				// directions point back at itself so focus cannot leave the button row.
				feedbackBtn.setNextFocusLeftId(R.id.choose_chapter);
				feedbackBtn.setNextFocusRightId(R.id.feedback);
				feedbackBtn.setNextFocusUpId(R.id.feedback);
				feedbackBtn.setNextFocusDownId(R.id.feedback);
			}
		});
	}

	/**
	 * Wires the auto-scroll button and its two panel rows so focus moves down into the panel and
	 * left/right presses are left to dispatchKeyEvent.
	 */
	private void setAutoReadFocus() {
		autoReadBtn.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the auto button gains focus, the on/off row is made focusable only if its
				// panel is showing, otherwise the chapter button is, so the next focus move has a
				// target.
				if (hasFocus) {

					if (autoReadLayout.getVisibility() == View.VISIBLE) {
						openAutoRead.setFocusable(true);
					} else {
						selectChapterBtn.setFocusable(true);
					}
					autoReadBg.setVisibility(View.VISIBLE);
					autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
				} else {
					autoReadBg.setVisibility(View.INVISIBLE);
					autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
				}

				// Left and up stay on the button; down goes to the on/off row.
				autoReadBtn.setNextFocusLeftId(R.id.auto_reader);
				autoReadBtn.setNextFocusRightId(R.id.choose_chapter);
				autoReadBtn.setNextFocusDownId(R.id.auto_on_off);
				autoReadBtn.setNextFocusUpId(R.id.auto_reader);
			}
		});
		openAutoRead.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Tells dispatchKeyEvent that left and right presses now toggle auto-scroll
					// rather than move focus.
					isAutoReadFocus = true;
					chooseSpeed.setFocusable(true);
					autoReadBtn.setFocusable(true);
					openAutoReadLeftArrow.setImageResource(R.drawable.blueleft);
					openAutoRead.setTextColor(getResources().getColor(R.color.C5));
					openAutoReadRightArrow.setImageResource(R.drawable.blueright);
				} else {
					isAutoReadFocus = false;
					openAutoReadLeftArrow.setImageResource(R.drawable.whiteleft);
					openAutoRead.setTextColor(getResources().getColor(R.color.TV_color_C1));
					openAutoReadRightArrow.setImageResource(R.drawable.whiteright);
				}
				openAutoRead.setNextFocusLeftId(R.id.auto_on_off);
				openAutoRead.setNextFocusRightId(R.id.auto_on_off);
				openAutoRead.setNextFocusUpId(R.id.auto_reader);
				openAutoRead.setNextFocusDownId(R.id.choose_speed);
			}
		});
		chooseSpeed.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Makes left and right change the speed; the auto button is made unfocusable
					// while this row has focus.
					isChooseSpeedFocus = true;
					openAutoRead.setFocusable(true);
					autoReadBtn.setFocusable(false);
					chooseSpeedLeftArrow.setImageResource(R.drawable.blueleft);
					chooseSpeed.setTextColor(getResources().getColor(R.color.C5));
					chooseSpeedRightArrow.setImageResource(R.drawable.blueright);
				} else {
					isChooseSpeedFocus = false;
					chooseSpeedLeftArrow.setImageResource(R.drawable.whiteleft);
					chooseSpeed.setTextColor(getResources().getColor(R.color.TV_color_C1));
					chooseSpeedRightArrow.setImageResource(R.drawable.whiteright);
				}
				openAutoRead.setNextFocusLeftId(R.id.choose_speed);
				openAutoRead.setNextFocusRightId(R.id.choose_speed);
				openAutoRead.setNextFocusUpId(R.id.auto_on_off);
				openAutoRead.setNextFocusDownId(R.id.choose_speed);
			}
		});
	}

	private void setChapterFocus() {
		chapterGV.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Keeps the adapter's highlighted cell in step with the grid's selection as the
				// user moves through it.
				if (chapterAdapter != null) {
					chapterAdapter.setFocusPosition(position);
					chapterAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		selectChapterBtn.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The chapter button makes feedback focusable when its panel is hidden, or the
					// order toggle when shown; down leads into the panel only while it is visible.
					if (chooseChapterLayout.getVisibility() == View.GONE) {
						feedbackBtn.setFocusable(true);
					} else {
						chapterOrder.setFocusable(true);
					}
					selectChapterBg.setVisibility(View.VISIBLE);
					selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
				} else {
					selectChapterBg.setVisibility(View.INVISIBLE);
					selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
				}
				selectChapterBtn.setNextFocusLeftId(R.id.auto_reader);
				selectChapterBtn.setNextFocusRightId(R.id.feedback);
				selectChapterBtn.setNextFocusUpId(R.id.choose_chapter);
				if (chooseChapterLayout.getVisibility() == View.VISIBLE) {
					selectChapterBtn.setNextFocusDownId(R.id.chapter_order);
				}
			}
		});
		chapterOrder.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					chapterGV.setFocusable(true);
					chapterOrder.setBackgroundResource(R.drawable.shine);
				} else {
					chapterOrder.setBackgroundResource(0);
				}
				chapterOrder.setNextFocusDownId(R.id.chapter_gridview);
				chapterOrder.setNextFocusUpId(R.id.choose_chapter);
				chapterOrder.setNextFocusLeftId(R.id.chapter_order);
				chapterOrder.setNextFocusRightId(R.id.chapter_order);

			}
		});
		chapterGV.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Tells the adapter whether the grid itself has focus, so it can draw the selected
				// cell differently.
				if (hasFocus) {
					chapterOrder.setFocusable(true);
					selChaPosFoc = true;
				} else {
					selChaPosFoc = false;
				}
				if (chapterAdapter != null) {
					chapterAdapter.setSelPosFoc(selChaPosFoc);
					chapterAdapter.notifyDataSetChanged();
				}
				// Up leaves the grid for the order toggle; the other directions stay in the grid
				// so focus cannot slip out sideways.
				chapterGV.setNextFocusUpId(R.id.chapter_order);
				chapterGV.setNextFocusDownId(R.id.chapter_gridview);
				chapterGV.setNextFocusLeftId(R.id.chapter_gridview);
				chapterGV.setNextFocusRightId(R.id.chapter_gridview);

			}
		});
		chapterGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking a cell loads that chapter: the chapter fields are replaced from the
				// clicked item, partnumber is kept for the order and navigation code, a new read
				// request is posted and the menu hides. The position indexes whichever order the
				// adapter currently shows.
				partInfoBean = (PartInfoBean) chapterAdapter.getItem(position);
				sourcePartUrl = partInfoBean.sourceparturl;
				partid = partInfoBean.getPart_id();
				partnum = partInfoBean.getName();
				partnumdesc = partnum;
				bookChapterName.setText(partnum);//漫画对话框章节名称

				partnumber = partInfoBean.getPartnumber();
				startSearch(bookid, partid, partVersion, sourcePartUrl);
				setLayoutShow(false);
				chapterAdapter.setSelectPosition(position);
				chapterAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Each menu button toggles its own panel and hides the other two; its click flag records
	 * whether the next press opens or closes. Focusability is switched so that while a panel is
	 * open focus goes into it instead of to the sibling buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_reader:
			chooseChapterLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			if (clickAuto) {
				autoReadLayout.setVisibility(View.VISIBLE);
			} else {
				autoReadLayout.setVisibility(View.GONE);
			}
			openAutoRead.setFocusable(clickAuto);
			selectChapterBtn.setFocusable(!clickAuto);
			feedbackBtn.setFocusable(!clickAuto);
			// E.g. the first press shows the panel with clickAuto true, making the on/off row
			// focusable and the other buttons not; clickAuto then becomes false so the next press
			// closes it.
			clickAuto = !clickAuto;
			break;
		case R.id.choose_chapter:
			MobclickAgent.onEvent(this, "comicisland_tv_reader",
					this.getString(R.string.choose_chapter_count));
			autoReadLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			if (clickChapter) {
				chooseChapterLayout.setVisibility(View.VISIBLE);
				// Opening the chooser reapplies the current order without flipping it, which also
				// moves the adapter's selection to the current chapter.
				setChapterOrder(isOrderDesc, false);
			} else {
				chooseChapterLayout.setVisibility(View.GONE);
			}
			chapterOrder.setFocusable(clickChapter);
			chapterGV.setFocusable(!clickChapter);
			autoReadBtn.setFocusable(!clickChapter);
			feedbackBtn.setFocusable(!clickChapter);
			clickChapter = !clickChapter;
			break;
		case R.id.chapter_order:
		    MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.order_desc_result));
			// setChapterOrder flips isOrderDesc itself here because its second argument is true.
			setChapterOrder(!isOrderDesc, true);
			break;
		case R.id.feedback:
			autoReadLayout.setVisibility(View.GONE);
			chooseChapterLayout.setVisibility(View.GONE);
			if (clickFeedBack) {
				feedbackLayout.setVisibility(View.VISIBLE);
			} else {
				feedbackLayout.setVisibility(View.GONE);
			}
			autoReadBtn.setFocusable(!clickFeedBack);
			selectChapterBtn.setFocusable(!clickFeedBack);
			clickFeedBack = !clickFeedBack;
			break;
		default:
			break;
		}
	}

	/**
	 * While the hint image shows, any key only removes it and is consumed, whatever its action.
	 * After that, key-up events go straight to the default dispatch, and key-down events run the
	 * switch and then also reach the default dispatch, so focus moves and scrolling still happen.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (clickLinkPage) {
			if (linkImage != null) {
				rootLayout.removeView(linkImage);
				linkImage = null;
			}
			clickLinkPage = false;
		} else {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				flag = super.dispatchKeyEvent(event);
			}else{
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_MENU:
					// MENU toggles the menu only after the page has finished loading; clickMenu
					// alternates through setLayoutShow.
					if (isLoadFinish) {
						setLayoutShow(clickMenu);
					}else{
						Toast.makeText(this, R.string.loading_off_menu, Toast.LENGTH_SHORT).show();
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					// BACK with the menu hidden saves history, clears the image memory cache and
					// the shared chapter list, and closes; with the menu shown it only hides it.
					// It returns true without the default dispatch, so the key is consumed.
					if (topLayout.getVisibility() == View.GONE) {
						addReadHistory();
						imageLoader.clearMemoryCache();
						cleanList(Constant.bookDownInfolist);
						finish();
					} else {
						setLayoutShow(false);
					}
					return flag;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left and right act the same on the on/off row: each press flips auto-scroll.
					// Turning it on only sets the flags; scrolling starts when
					// setLayoutShow(false) hides the menu.
					if (isAutoReadFocus && autoReadLayout.getVisibility() == View.VISIBLE) {
						if (AutoRead_ON) {
							isAutoRead = true;
							isAutoReadState = true;
							openAutoRead.setText(R.string.open_autoRead);
						} else {
							isAutoRead = false;
							isAutoReadState = false;
							openAutoRead.setText(R.string.close_autoRead);
						}
						AutoRead_ON = !AutoRead_ON;
					}
						
					if (isChooseSpeedFocus && autoReadLayout.getVisibility() == View.VISIBLE) {
						// Speed cycles through 1 to 5; left from 1 wraps to 5.
						if (speed > 1) {
							speed--;
						} else {
							speed = 5;
						}
						chooseSpeed.setText(speed + "");
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (isAutoReadFocus && autoReadLayout.getVisibility() == View.VISIBLE) {
						if (AutoRead_ON) {
							isAutoRead = true;
							isAutoReadState = true;
							openAutoRead.setText(R.string.open_autoRead);
						} else {
							isAutoRead = false;
							isAutoReadState = false;
							openAutoRead.setText(R.string.close_autoRead);
						}
						AutoRead_ON = !AutoRead_ON;
					}

					if (isChooseSpeedFocus && autoReadLayout.getVisibility() == View.VISIBLE) {
						// Right from 5 wraps to 1.
						if (speed < 5) {
							speed++;
						} else {
							speed = 1;
						}
						chooseSpeed.setText(speed + "");
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Down at the bottom of a fully loaded chapter with the menu closed opens the
					// next chapter.
					if (isLoadFinish && topLayout.getVisibility() == View.GONE) {
						if (isScrollBottom) {
							nextPart();
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up at the top with the menu closed opens the previous chapter; unlike down,
					// this does not wait for isLoadFinish.
					if (topLayout.getVisibility() == View.GONE) {
						if (isScrollTop) {
							previousPart();
						}
					}
					break;
				default:
					break;
				}
				flag = super.dispatchKeyEvent(event);
			}
		}
		return flag;
	}

	/**
	 * Showing the menu moves focus from the WebView to the auto button and clears isAutoRead,
	 * which stops the scroll loop while isAutoReadState keeps the wish to resume. Hiding closes
	 * every panel, makes the buttons unfocusable and returns focus to the WebView; if the page is
	 * loaded and auto-scroll is on or was interrupted, the loop restarts.
	 */
	private void setLayoutShow(boolean isShow) {
		if (isShow) {
			topLayout.setVisibility(View.VISIBLE);
			webview.setFocusable(false);
			autoReadBtn.setFocusable(true);
			autoReadBtn.requestFocus();
			isAutoRead = false;
		} else {
			autoReadLayout.setVisibility(View.GONE);
			chooseChapterLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			webview.setFocusable(true);
			webview.requestFocus();
			autoReadBtn.setFocusable(false);
			openAutoRead.setFocusable(false);
			selectChapterBtn.setFocusable(false);
			feedbackBtn.setFocusable(false);
			if (isLoadFinish) {
				if (isAutoRead) {
					sendMsg();
					isAutoReadState = true;
				} else if (isAutoReadState) {// 幕后状态
					isAutoRead = true;
					sendMsg();
				}
			}
		}
		 // Always the opposite of the current state, so the next MENU press flips it.
		 clickMenu = !isShow;
	}

	/**
	 * The parameter shadows the field: it picks which list to show, while the field flips only
	 * when isOder is true. The selected cell is mapped from the part number: with 50 chapters and
	 * partnumber 12, descending gives 50 - 12 = 38 and ascending gives 12 - 1 = 11, which holds
	 * when part numbers run from 1 to the count without gaps.
	 */
	private void setChapterOrder(boolean isOrderDesc, boolean isOder) {
		if (isOrderDesc) {
			chapterAdapter.setPartList(allPartListDesc);
			chapterOrderSign.setImageResource(R.drawable.down);
			chapterOrder.setText(R.string.orderby_asc);
			selectChapterPosition = chapterAdapter.getCount()-Integer.parseInt(partnumber);
		} else {
			chapterAdapter.setPartList(allPartList);
			chapterOrderSign.setImageResource(R.drawable.up);
			chapterOrder.setText(R.string.orderby);
			selectChapterPosition = Integer.parseInt(partnumber)-1;
		}
		chapterAdapter.setSelectPosition(selectChapterPosition);
		chapterAdapter.notifyDataSetChanged();
		if (isOder) {
			chapterGV.clearFocus();
			chapterOrder.requestFocus();
			this.isOrderDesc = !this.isOrderDesc;
		}
	}

	/**
	 * isLoadFinish goes false so MENU, DOWN and auto-scroll wait until another page finishes
	 * loading, and bookid and partid take the passed ids. The response comes back through
	 * finishQuery with flag 4; offline only a toast is shown and the current page stays.
	 */
	public void startSearch(String mid, String cid, String partVersion,
			String sourcePartUrl) {
		isLoadFinish = false;
		webview.clearHistory();
		if (Utils.isConnect(this)) {
			reqParam.clear();
			bookid = mid;
			partid = cid;
			JSONObject object = new JSONObject();
			try {
				object.put("bookid", mid);
				object.put("partid", cid);
				object.put("width", ScreenUtils.getScreenWidth(this) + "");
				// Only partVersion 3 sends the source part URL; any other or empty version is sent
				// as "1".
				if (!TextUtils.isEmpty(partVersion)) {
					if (Integer.parseInt(partVersion) == 3) {
						object.put("parturl", sourcePartUrl);
						object.put("partVersion", partVersion);
					} else {
						object.put("partVersion", "1");
					}
				} else {
					object.put("partVersion", "1");
				}
				exePostQureyForEncrypt("http://comic.example/comic_v2/comicsread", object.toString(), false, 4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests the book's chapter list, sending an empty user id when none is set; the answer
	 * arrives in finishQuery with flag 3. Offline it does nothing.
	 */
	private void getPartList() {
		if (Utils.isConnect(this)) {
			reqParam.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("bookid", bookid);
				object.put("userid", TextUtils.isEmpty(Constant.user.uid) ? ""	: Constant.user.uid);
				exePostQureyForEncrypt("http://comic.example/comic_v2/partlistbybook_v4",	object.toString(), false, 3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null result and any exception while parsing show the same generic message; a code other
	 * than "200" shows the server's code_msg.
	 */
	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		if (result == null) {
			showMsg("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
		} else {
			try {
				String code = Utils.getJsonStr(result, "code");
				if ("200".equals(code)) {
					// Flag 4 is the chapter read: the "pages" array under "info" is parsed with
					// Gson, and a non-empty list replaces readList, builds the page, requests the
					// chapter list and hides the menu. So the chapter list is fetched again after
					// every successful chapter load.
					if (flag == 4) {
						String info = Utils.getJsonStr(result, "info");
						if (TextUtils.isEmpty(info)) {
							showToast(getString(R.string.detail_net_error));
						} else {
							String pages = Utils.getJsonStr(info, "pages");//单页图片
							Type listType = new TypeToken<List<SourceReadBean>>() {
							}.getType();
							Gson gson = new Gson();
							List<SourceReadBean> list = gson.fromJson(pages, listType);
							if (list != null && !list.isEmpty()
									&& list.size() >= 1) {
								readList.clear();
								readList.addAll(list);
								setImageWebInfo(readList);
								getPartList();
								setLayoutShow(false);
							} else {
								showToast(getString(R.string.detail_net_error));
							}

						}
					} else if (flag == 3) {
						String info = Utils.getJsonStr(result, "info");
						String booklist = Utils.getJsonStr(info,"bookPartList");
						List<PartInfoBean> list = JsonUtils.jsonStrToList(booklist, new TypeToken<ArrayList<PartInfoBean>>() {
									}.getType());
						// Flag 3 is the chapter list: it is copied as-is into allPartListDesc,
						// which becomes the shared Constant.bookDownInfolist, and only then
						// reversed into allPartList, so the two lists hold opposite orders. An
						// empty or missing list leaves the previous lists untouched.
						if (list != null && list.size() > 0) {
							Constant.bookDownInfolist.clear();
							allPartList.clear();
							allPartListDesc.clear();
							allPartListDesc.addAll(list);
							Constant.bookDownInfolist = allPartListDesc;
							Collections.reverse(list);
							allPartList.addAll(list);
							if (isOrderDesc) {
								chapterAdapter.setPartList(allPartListDesc);
							} else {
								chapterAdapter.setPartList(allPartList);
							}
							chapterAdapter.notifyDataSetChanged();
						}
					} 
				} else {
					String code_msg = Utils.getJsonStr(result, "code_msg");
					showMsg(code_msg, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				showMsg("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Builds one HTML page from the page images in order, each at full width, followed by a
	 * 120-pixel end marker taken from the app's drawable resources. The page is loaded from the
	 * string with no base URL, and the client set afterwards receives onPageFinished.
	 */
	private void setImageWebInfo(List<SourceReadBean> list) {
		StringBuilder data = new StringBuilder();
		data.append("<html><head></head><body>");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			data.append("<img ");
			data.append("width=\"100%\"");
			data.append(" src=\"");
			data.append(list.get(i).imgurl);
			data.append("\">");
		}
		data.append("<img width=\"100%\" height=\"120\" src=\"file:///android_res/drawable/lastpage.png\"></body></html>");
		webview.loadDataWithBaseURL(null, data.toString(), "text/html","utf-8", null);
		webview.setWebViewClient(webViewClient);
	}

	// 发消息
	private void sendMsg() {
		// Starts one step of the scroll loop at once; handleMessage keeps it going only while
		// isAutoRead is true.
		msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/** 更新书籍信息 */
	private void updataReadPart() {
		
		// Loads the read count and the comma-separated read part ids from the collection row
		// matching bookid; with no row both keep their defaults (0 and null). Errors are printed
		// and ignored, and the cursor is closed in every case.
		Cursor cursor = null;
		try {
			cursor = dbo.queryBySql("select * from " + TABLE_NAME_COLLECTION	+ " where MID = ?", new String[] { bookid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
				readPart = cursor.getString(cursor.getColumnIndex("READPART"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Kept below 6 by nextPart and written back with readPart in onStop.
	 */
	private int readCount = 0;

	/**
	 * Moves to the chapter with the next higher part number. The shared list runs from highest to
	 * lowest, so findBookIndex with flag 1 returns the entry just before the current one. It calls
	 * toMiguAcitvity, writes the new chapter into the collection row, adds version and source URL
	 * to the same values for the history row, updates the fields and starts loading.
	 */
	private void nextPart() {
		if (Constant.bookDownInfolist != null && Constant.bookDownInfolist.size() > 0) {
			if (!TextUtils.isEmpty(partnumber)) {
				// Being on the first entry means no later chapter exists, so only a toast is
				// shown.
				if (!partnumber.equals(Constant.bookDownInfolist.get(0).getPartnumber())) {
					int index = findBookIndex(partnumber, 1);
					if (index != -1) {
						PartInfoBean pib = Constant.bookDownInfolist.get(index);
						toMiguAcitvity(viewtype,pib.sourceparturl, bookname, pib.getName());
						partInfoBean = pib;

						ContentValues cv = new ContentValues();
						cv.put("cid", Integer.parseInt(pib.getPart_id()));
						cv.put("cname", pib.getName());
						cv.put("readtime", Utils.toLocalDate(new Date()));
						cv.put("cnum", pib.getPartnumber());
						dbo.updateData(TABLE_NAME_COLLECTION, cv, "mid=?",
								new String[] { bookid });

						cv.put("partversion", partVersion);
						cv.put("sourceparturl", pib.getSourceparturl());
						dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?",
								new String[] { bookid });

						partnumber = pib.getPartnumber();
						partnumdesc = pib.getName();
						partnum = pib.getName();
						sourcePartUrl = pib.getSourceparturl();



						Constant.ifChangeScreen = true;
						sourcePartUrl = pib.getSourceparturl();
						startSearch(bookid, pib.getPart_id(), partVersion,
								sourcePartUrl);

						// While readCount is under 6 and the "readpreset" setting (default true)
						// is on, each new part id is added once, e.g. "12,15" plus part 16 becomes
						// "12,15,16" with readCount 3; an id already found by indexOf is not added
						// again.
						if (readCount < 6 && getLocalBoolean("readpreset", true)) {
							if (!TextUtils.isEmpty(readPart)) {
								if (readPart.indexOf(pib.getPart_id()) == -1) {
									readCount++;
									readPart = readPart+ "," + pib.getPart_id();
								}
							} else {
								readCount++;
								readPart = pib.getPart_id();
							}
						}
						bookChapterName.setText(partnum);//更新回来图标名称
					}
				} else {
					Toast.makeText(this, R.string.read_part_null,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Moves to the chapter with the next lower part number, with the same database updates and
	 * load as nextPart; it leaves the read count and read ids unchanged.
	 */
	private void previousPart() {
		if (Constant.bookDownInfolist != null && Constant.bookDownInfolist.size() > 0) {
			if (!TextUtils.isEmpty(partnumber)) {
				// The last entry holds the lowest part number, so being on it means no earlier
				// chapter exists.
				if (!partnumber.equals(Constant.bookDownInfolist.get(Constant.bookDownInfolist.size() - 1).getPartnumber())) {
					int index = findBookIndex(partnumber, 0);
					if (index != -1) {
						PartInfoBean pib = Constant.bookDownInfolist.get(index);
						toMiguAcitvity(viewtype, pib.sourceparturl, bookname,pib.getName());
						partInfoBean = pib;
						
						ContentValues cv = new ContentValues();
						cv.put("cid", Integer.parseInt(pib.getPart_id()));
						cv.put("cname", pib.getName());
						cv.put("readtime", Utils.toLocalDate(new Date()));
						cv.put("cnum", Integer.parseInt(pib.getPartnumber()));
						dbo.updateData(TABLE_NAME_COLLECTION, cv, "mid=?",new String[] { bookid });

						cv.put("partversion", partVersion);
						cv.put("sourceparturl", pib.getSourceparturl());
						dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?",	new String[] { bookid });

						partnumber = pib.getPartnumber();
						partnumdesc = pib.getName();
						partnum = pib.getName();
						sourcePartUrl = pib.getSourceparturl();
						Constant.ifChangeScreen = true;
						sourcePartUrl = pib.getSourceparturl();
						startSearch(bookid, pib.getPart_id(), partVersion,
								sourcePartUrl);
					}
					bookChapterName.setText(partnum);//更新回来图标名称
				} else {
					Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.read_part_null_last,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** 根据章节序号查找跟他相连的一章的的在集合的位置 */
	private int findBookIndex(String partNumber, int flag) {
		// Binary search over Constant.bookDownInfolist sorted by numeric part number descending: a
		// larger wanted number moves the search towards lower indexes. A match returns a
		// neighbour, middle + 1 (lower number) for flag 0 or middle - 1 (higher number) otherwise;
		// no match returns -1. E.g. parts 5,4,3,2,1 and "3": middle 2 matches, flag 1 gives index
		// 1 (part 4), flag 0 index 3 (part 2).
		int low = 0;
		int high = Constant.bookDownInfolist.size() - 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			if (partNumber.equals(Constant.bookDownInfolist.get(middle).getPartnumber())) {
				if (flag == 0) {
					return middle + 1;
				} else {
					return middle - 1;
				}
			} else if (Integer.parseInt(partNumber) > Integer.parseInt(Constant.bookDownInfolist.get(middle).getPartnumber())) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		return -1;
	}

	/**
	 * Restarts auto-scroll on return if it was running or remembered, but only once the page has
	 * loaded; otherwise onPageFinished restarts it.
	 */
	@Override
	public void onResume() {
		if (isLoadFinish) {
			if (isAutoRead) {// 前台状态
				sendMsg();
				isAutoReadState = true;
			} else if (isAutoReadState) {// 幕后状态
				isAutoRead = true;
				sendMsg();
				isAutoReadState = true;
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Clearing isAutoRead lets a pending scroll message run once and stop; isAutoReadState
		// stays set so onResume can resume.
		isAutoRead = false;
		super.onPause();
	}

	/**
	 * History is saved on every stop; the read ids and count go to the collection row only once at
	 * least one id has been recorded.
	 */
	@Override
	public void onStop() {
		super.onStop();
		addReadHistory();

		if (!TextUtils.isEmpty(readPart)) {
			ContentValues cv = new ContentValues();
			cv.put("READPART", readPart);
			cv.put("READCOUNT", readCount);
			dbo.updateData(TABLE_NAME_COLLECTION, cv, "mid=?", new String[] { bookid });
		}
	}

	/**
	 * Updates the book's history row with the current chapter; pageurl is the first page image's
	 * URL, or "00" when no pages are loaded, and partid must parse as an integer.
	 */
	private void addReadHistory() {
		
		String pageurl = "00";
		if (readList != null && !readList.isEmpty()) {
			pageurl = readList.get(0).imgurl;
		}
		ContentValues cv = new ContentValues();
		cv.put("clickpid", 1);
		cv.put("pageurl", pageurl);
		cv.put("partversion", partVersion);
		cv.put("sourceparturl",sourcePartUrl);
		cv.put("cid", Integer.parseInt(partid));
		cv.put("cname", partnum);
		cv.put("cnum",partnumber);
		dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?",new String[] { bookid });
	}


	/**
	 * Releases resources and then calls System.exit(0), which ends the whole app process, not only
	 * this screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		freeResource();
		MobclickAgent.onKillProcess(this);// 查看应用程序占用情况的实现调用
		System.exit(0);
	}

	/** 释放资源 */
	private void freeResource() {
		// Removing every queued message stops the scroll loop before the handler reference is
		// dropped.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// The WebView is detached from its parent before it is destroyed.
		if (webview != null) {
			webview.clearHistory();
			webview.removeAllViews();
			readerLayout.removeView(webview);
			webview.destroy();
		}
		if (webViewClient != null) {
			webViewClient = null;
		}
		if (chapterAdapter != null) {
			chapterAdapter = null;
		}
		if (allPartListDesc != null) {
			allPartListDesc = null;
		}
		if (allPartList != null) {
			allPartList = null;
		}

		if (readList != null) {
			readList = null;
		}
	}

	/**
	 * Keeps links inside the reader and signals when a chapter page is ready.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every navigation is loaded in this same view, and returning true marks the request
			// as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A finished load unlocks MENU, the DOWN chapter change and auto-scroll; a remembered
			// auto-scroll restarts at once on the new chapter.
			isLoadFinish = true;
			if (isAutoReadState) {
				isAutoRead = true;
				sendMsg();
				isAutoReadState = true;
			}
		}
	}

}
