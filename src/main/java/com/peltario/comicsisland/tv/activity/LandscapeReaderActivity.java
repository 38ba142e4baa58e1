/*
 * A landscape comic reader for a TV-style screen, driven by D-pad keys, that shows each chapter as
 * two-page spreads under a top menu for auto-reading and picking chapters. At startup it reads the
 * chapter from the launching Intent and asks for the book's chapter list (query flag 3).
 * parserPartJson then requests that chapter's pages (flag 4), and parserReaderJson pairs the
 * images into spreads for ImagePagerAdapter. Running past either end of a chapter, or clicking a
 * grid cell, goes through isFreeChapter and startSearch again, and updateDBData only adopts the
 * new chapter once its pages arrive. Auto-reading is a Handler tick that re-posts itself every 100
 * ms while isAutoRead is set, and the reading position is written to the history and collection
 * tables on BACK or in onStop.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.ChapterAdapter;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.unit.weight.EndViewPager;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.FixedSpeedScroller;
import com.peltario.comicsisland.tv.view.PageTransformer.DepthPageTransformer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandscapeReaderActivity extends BaseActivity implements View.OnClickListener {

	//*********UI定义
	private RelativeLayout rootLayout, topLayout, ordinaryReaderLayout;
	/**
	 * Full-screen tip image, added only while the link_page_land preference is still true; the
	 * first key press removes it and nulls this field.
	 */
	private ImageView linkImage;

	// 左上角漫画名称
	private TextView bookName, bookChapterName;
	/**
	 * The *Bg views are made visible only while the matching button holds focus, as its focus
	 * highlight.
	 */
	private TextView autoReadBtn, autoReadBg, selectChapterBtn, selectChapterBg; // 自动阅读, 选话
	
	// 阅读页
	private TextView pageNumLeft, pageNumRight; // 页数, 页数
	/**
	 * Its private scroller is replaced in initView so that each page flip lasts 1000 ms.
	 */
	private EndViewPager pagePager;
	
	private ImageView openAutoReadLeftArrow, openAutoReadRightArrow, 
					  chooseSpeedLeftArrow, chooseSpeedRightArrow, chapterOrderSign; // 自动阅读, 选择速度箭头, 排序标记
	private RelativeLayout autoReadLayout, chooseChapterLayout;
	private TextView openAutoRead, chooseSpeed; // 打开或关闭自动翻页, 选择速度
	private TextView chapterOrder; // 章节排序
	private GridView chapterGV; // 章节的表格
	
	//***Class
	private ImagePagerAdapter pageAdapter; // 阅读页Adapater
	private ChapterAdapter chapterAdapter;
	
	
	//**Intent跳转
	private Intent intent; // 接收
	private Intent intentTo;
	
	////***传过来的参数
	private String bookid, partid;  
	private String userid; // 用户id
	
	/**
	 * Numeric chapter number kept as a string; it is parsed with Integer.parseInt for grid
	 * positions and compared with PartInfoBean.getPartnumber for navigation.
	 */
	private String partnumber; //章节序号
	/**
	 * updateDBData fills this from PartInfoBean.getName, and it is the text shown in
	 * bookChapterName.
	 */
	private String partnum; //章节序号
	private String bookname;
	/**
	 * Sent as parturl only for partVersion 3 chapters, and replaced whenever a new chapter is
	 * chosen.
	 */
	private String sourcePartUrl = "";

	
	//选中章节位置
	private int selectChapterPosition = -1;
	
	//***阅读记录
	private String readPart;
	/**
	 * readPart is a comma-separated list of part ids and readCount is the number nextPart has
	 * added; both are loaded from MY_COLLECTION in updataReadPart and written back in onStop.
	 */
	private int readCount;


	//**参数
	private boolean fromDetail;
	/**
	 * nextPartId keeps the id last passed to isFreeChapter, so that the account reply (flag 115)
	 * can reload that same chapter.
	 */
	private String buytype = null, nextPartId; // 下一章id
	/**
	 * allPartListDesc keeps the server's order, which findBookIndex treats as descending chapter
	 * numbers, and it is also published as Constant.bookDownInfolist; allPartList holds the same
	 * chapters reversed.
	 */
	private ArrayList<PartInfoBean> allPartListDesc = new ArrayList<PartInfoBean>();
	private ArrayList<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();
	/**
	 * The chapter being requested or shown; once its pages load, its fields are copied into
	 * partid, partnumber, partnum and sourcePartUrl.
	 */
	private PartInfoBean partInfoBean;
	private UserAccountBean userAccountBean = null;

	
	/**
	 * days starts as "0", is replaced by the Intent extra, and is replaced again by the account
	 * reply in finishQuery.
	 */
	private String partVersion, days = "0"; 
	
	
	//*******common var
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Mirrors whether the chapter grid has focus and is passed on to ChapterAdapter.setSelPosFoc.
	 */
	private boolean selChaPosFoc = false; // 选择章节位置焦点
	
	// 左右两页的阅读数据
	private SourceReadBean beanLeft, beanRight;
	/**
	 * Parallel lists built by setListInfo: index i of each holds the left and right page of spread
	 * i, so the two always have the same size.
	 */
	private List<SourceReadBean> readList_Left = new ArrayList<SourceReadBean>();
	private List<SourceReadBean> readList_Right = new ArrayList<SourceReadBean>();
	/**
	 * totalPageCount counts images and feeds the page labels; totalPagerCount counts spreads and
	 * bounds pagerNo.
	 */
	private int totalPageCount; // 图片总数
	private int totalPagerCount; // viewpager页数
	
	
	// 自动翻页
	private int pagerNo = 1, isNextPart = 0; // 页数, 是否下一章(0表示否, 1表示是, 2表示上一章)
	/**
	 * speed runs from 1 to 5, and speedTime collects the milliseconds since the last automatic
	 * page turn.
	 */
	private int speed = 1, speedTime = 0; // 速率, 速率时间
	
	/**
	 * Each flag is true while its panel item has focus, and dpadLeft and dpadRight act only on the
	 * one that is set.
	 */
	private boolean isAutoReadFocus = false, isChooseSpeedFocus = false; // 自动阅读焦点
	/**
	 * clickMenu flips on every show or hide so that the MENU key alternates; clickKeyBack stops
	 * onStop from writing history again after BACK has already done so.
	 */
	private boolean clickLinkPage = true, clickMenu = true, clickKeyBack = false;
	/**
	 * Each flips on every click of its button, so the same button opens and closes its panel.
	 */
	private boolean clickAuto = true, clickChapter = true; // 自动, 选集
	/**
	 * True means the next left or right press on the on/off item turns auto-reading on; every
	 * press inverts it.
	 */
	private boolean AutoRead_ON = true; // 关闭 
	private boolean isOrderDesc = true; // 是否降序
	
	/**
	 * isAutoRead decides whether the Handler re-posts its tick. isAutoReadState remembers that
	 * auto-reading was chosen, so it can resume after the menu closes, in onResume, or after a new
	 * chapter loads.
	 */
	private boolean isAutoRead = false; // 自动阅读开关
	private boolean isAutoReadState = false; // 自动阅读状态
	/**
	 * Set only after parserReaderJson has built the spreads; auto-reading is not restarted before
	 * that.
	 */
	private boolean isLoadFinish = false;

	
	//****Layout
	private RelativeLayout.LayoutParams paramsPager;


	
	
	//*********onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_landscape_reader);
		
		// The database is opened here, before updataReadPart queries it at the end of onCreate.
		dbo = DatabaseOperator.getInstance(getApplicationContext());
		dbo.openDatabase();
		
		// ALPHA_8 is the starting bitmap config; parserPartJson switches to RGB_565 when the
		// book's partVersion is 3.
		options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, R.drawable.loading_bookrack,
				true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.ALPHA_8);
		
		msg = new Message();
		msg.what = 1;

		
		beanLeft = new SourceReadBean();
		beanRight = new SourceReadBean();
		
		// Must run before initView, which shows bookname and selects the chapter position read
		// from the Intent.
		getDataFromIntent();
		
		try {
			initView();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// Starts the load chain: part list reply, then the page request, then the spreads.
		getPartList();
		intentTo = new Intent(this, VipActivity.class);
		intentTo.putExtra("from", "reader");
		
		// Loads the READCOUNT and READPART values that nextPart extends.
		updataReadPart();
		
	}

	
	//********从Intent获取参数
	private void getDataFromIntent() {
		
		intent = getIntent();
		Bundle readInfo = intent.getBundleExtra("readinfo");
		// Without the readinfo bundle every field keeps its default value.
		if (null != readInfo) {
			partVersion = readInfo.getString("partversion");
			sourcePartUrl = readInfo.getString("sourceparturl");
			buytype = readInfo.getString("buytype");
			
			bookid = readInfo.getString("bookid");
			partid = readInfo.getString("partid");
			bookname = readInfo.getString("bookname");
			
			partnum = readInfo.getString("partnum");
			partnumber = readInfo.getString("partnumber");
			// An empty chapter number falls back to chapter 1 so the parse below gets a number;
			// for example partnumber "7" gives grid position 6.
			if (TextUtils.isEmpty(partnumber)) {
				partnumber = "1";
			}
			selectChapterPosition = Integer.parseInt(partnumber) - 1;  //**章节号
			// The default of 1 opens on the first spread, and startSearch keeps this value only
			// when fromDetail is set.
			pagerNo = readInfo.getInt("pagerPosition", 1);

			// userid and days come from the Intent's own extras, not from the bundle.
			userid = intent.getStringExtra("userid");
			days = intent.getStringExtra("days");
			
			if (TextUtils.equals("detail", readInfo.getString("detail"))) {
				fromDetail = true;
			}
		}

	}

	
	//*******UI
	private void initView() throws NoSuchFieldException {
		
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		
		//readtips
		clickLinkPage = getLocalBoolean("link_page_land", true);
		// The tip overlay is added last to rootLayout, so it covers the reader until the first key
		// press.
		if (clickLinkPage == true) {
			linkImage = new ImageView(this);
			linkImage.setImageResource(R.drawable.link_page_land);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			linkImage.setLayoutParams(lp);
			rootLayout.addView(linkImage);
		}
	
		// 顶部显示
		topLayout = (RelativeLayout) findViewById(R.id.top_);
		bookName = (TextView) findViewById(R.id.book_title_name);
		bookName.setText(bookname);
		
		bookChapterName = (TextView) findViewById(R.id.book_title_chapter);
		autoReadBg = (TextView) findViewById(R.id.auto_reader_bg);
		autoReadBtn = (TextView) findViewById(R.id.auto_reader);
		selectChapterBg = (TextView) findViewById(R.id.choose_chapter_bg);
		selectChapterBtn = (TextView) findViewById(R.id.choose_chapter);
		
		// 漫画阅读页面
		ordinaryReaderLayout = (RelativeLayout) findViewById(R.id.ordinary_reader_layout);

		pageNumLeft = (TextView) findViewById(R.id.page_num_left);
		pageNumRight = (TextView) findViewById(R.id.page_num_right);
			
		pagePager = (EndViewPager) findViewById(R.id.image_viewpager);
		// Three spreads on each side stay built, so nearby images start loading before they are
		// shown.
		pagePager.setOffscreenPageLimit(3);
		pagePager.setOnPageChangeListener(mOnPageChangeListener);
		pagePager.setPageTransformer(true, new DepthPageTransformer());
		
		//**通过反射替换ViewPager的滚动器, 固定翻页时长
		Field mField ;    
	    // Reflection on ViewPager's private mScroller installs FixedSpeedScroller, so every flip
	    // takes 1000 ms, including setCurrentItem calls from auto-reading. If the field is absent,
	    // the exception is printed and the stock scroller stays.
	    try{    
	        mField = ViewPager.class.getDeclaredField("mScroller");    
	        mField.setAccessible(true);

	        FixedSpeedScroller mScroller =     
	        new FixedSpeedScroller(pagePager.getContext(),    
	                                        new AccelerateInterpolator());    
	            mScroller.setmDuration(1000);    
	        mField.set(pagePager, mScroller);    
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		
		// Kept so that setListInfo can resize the pager to fit the spread width.
		paramsPager = (RelativeLayout.LayoutParams) pagePager.getLayoutParams();
		
		// 自动阅读布局
		autoReadLayout = (RelativeLayout) findViewById(R.id.auto_read_frame);
		openAutoReadLeftArrow = (ImageView) findViewById(R.id.auto_arrow_left);
		openAutoRead = (TextView) findViewById(R.id.auto_on_off);
		openAutoReadRightArrow = (ImageView) findViewById(R.id.auto_arrow_right);
		chooseSpeedLeftArrow = (ImageView) findViewById(R.id.choose_arrow_left);
		chooseSpeed = (TextView) findViewById(R.id.choose_speed);
		chooseSpeedRightArrow = (ImageView) findViewById(R.id.choose_arrow_right);
		RelativeLayout.LayoutParams autoParams = (RelativeLayout.LayoutParams) autoReadLayout.getLayoutParams();
		// Sizes the panel as a share of a 1920x1080 design; on a 1280x720 screen it comes out at
		// 408 by 230.
		autoParams.width = screenWidth * 612 / 1920;
		autoParams.height = screenHeight * 346 / 1080;
		autoReadLayout.setLayoutParams(autoParams);
		
		// 选话布局
		chooseChapterLayout = (RelativeLayout) findViewById(R.id.choose_chapter_frame);
		chapterOrderSign = (ImageView) findViewById(R.id.chapter_order_sign);
		chapterOrder = (TextView) findViewById(R.id.chapter_order);
		chapterGV = (GridView) findViewById(R.id.chapter_gridview);
	
		// Must come after all the findViewById calls, because the focus listeners use these views.
		setFocusInfo();

		autoReadBtn.setOnClickListener(this);
		selectChapterBtn.setOnClickListener(this);
		chapterOrder.setOnClickListener(this);

	}
	
	//******设置界面焦点
	private void setFocusInfo() {
		
		// The page adapter is created now but attached to the pager only in parserReaderJson, once
		// the spreads exist.
		pageAdapter = new ImagePagerAdapter();
		pagePager.setFocusable(true);
		pagePager.requestFocus();
		
		chapterAdapter = new ChapterAdapter(this);
		chapterGV.setAdapter(chapterAdapter);
		// The selection starts at partnumber - 1 from the Intent; the list itself stays empty
		// until parserPartJson fills the adapter.
		chapterGV.setSelection(selectChapterPosition);
		
		setAutoReadFocus();
		setChapterFocus();
	}

	
	//*****设置自动阅读的焦点
	private void setAutoReadFocus() {
		
		// On focus, the button opens the next item: the on/off item if the auto-read panel is
		// open, otherwise the chapter button. The next-focus ids keep up and left on the button
		// itself and send down into the panel.
		autoReadBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (autoReadLayout.getVisibility() == View.VISIBLE) {
						openAutoRead.setFocusable(true);
					} else {
						selectChapterBtn.setFocusable(true);
					}
					autoReadBg.setVisibility(View.VISIBLE);
					autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
					selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
				} else {
					autoReadBg.setVisibility(View.INVISIBLE);
				}
				
				autoReadBtn.setNextFocusLeftId(R.id.auto_reader);
				autoReadBtn.setNextFocusRightId(R.id.choose_chapter);
				autoReadBtn.setNextFocusDownId(R.id.auto_on_off);
				autoReadBtn.setNextFocusUpId(R.id.auto_reader);
			}
			
		});
		
		// While this has focus, isAutoReadFocus lets dpadLeft and dpadRight toggle auto-reading,
		// and the arrows and text turn blue as a highlight.
		openAutoRead.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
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
				
			}
			
		});
		
		// Focusing the speed item blocks the way back up to autoReadBtn but keeps openAutoRead
		// reachable, and isChooseSpeedFocus routes left and right to the speed change.
		chooseSpeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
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
			}
			
		});
	}

	
	//*******设置章节的焦点
	private void setChapterFocus() {
		
		// 选择框 
		chapterGV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Moves the adapter's highlight to the cell under the D-pad selection.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (chapterAdapter != null) {
					chapterAdapter.setFocusPosition(position);
					chapterAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});
		
		// The chapter button opens the way down to the order toggle only while the chapter panel
		// is not gone.
		selectChapterBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (chooseChapterLayout.getVisibility() != View.GONE) {
						chapterOrder.setFocusable(true);
					}
					selectChapterBg.setVisibility(View.VISIBLE);
					autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
					selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
				} else {
					selectChapterBg.setVisibility(View.INVISIBLE);
				}
				
				selectChapterBtn.setNextFocusLeftId(R.id.auto_reader);
				selectChapterBtn.setNextFocusRightId(R.id.choose_chapter);
				selectChapterBtn.setNextFocusUpId(R.id.choose_chapter);
				if (chooseChapterLayout.getVisibility() == View.VISIBLE) {
					selectChapterBtn.setNextFocusDownId(R.id.chapter_order);
				}
			}

		});
		
		// 倒序
		chapterOrder.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus makes the grid focusable so that down can reach it; text size, color and
				// the arrow icon show both focus and the current order.
				if (hasFocus) {
					chapterGV.setFocusable(true);
					
					chapterOrder.setTextSize(23);
					chapterOrder.setTextColor(getResources().getColor(R.color.TV_color_C1));
					chapterOrder.setBackgroundResource(R.drawable.shine);
					if (isOrderDesc) {
						chapterOrderSign.setImageResource(R.drawable.down_sel);
					} else {
						chapterOrderSign.setImageResource(R.drawable.up_sel);
					}
				} else {
					chapterOrder.setTextSize(20);
					chapterOrder.setTextColor(getResources().getColor(R.color.white_50));
					chapterOrder.setBackgroundResource(0);
					if (isOrderDesc) {
						chapterOrderSign.setImageResource(R.drawable.down);
					} else {
						chapterOrderSign.setImageResource(R.drawable.up);
					}
				}
				// Left and right point back to the toggle itself, so only up and down leave it.
				chapterOrder.setNextFocusDownId(R.id.chapter_gridview);
				chapterOrder.setNextFocusUpId(R.id.choose_chapter);
				chapterOrder.setNextFocusLeftId(R.id.chapter_order);
				chapterOrder.setNextFocusRightId(R.id.chapter_order);
			}

		});
		
		// 选集 网格
		chapterGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Up is the only way out of the grid; the other directions point back to it, which
			// leaves movement between cells to the GridView.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
				
				chapterGV.setNextFocusUpId(R.id.chapter_order);
				chapterGV.setNextFocusDownId(R.id.chapter_gridview);
				chapterGV.setNextFocusLeftId(R.id.chapter_gridview);
				chapterGV.setNextFocusRightId(R.id.chapter_gridview);
			}
			
		});
	
		// 选择页面 加载点击事件
		chapterGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 跳到选择的章节
				 */
				fromDetail = false;
				isNextPart = 0;
				// fromDetail and isNextPart are cleared so the chosen chapter opens on its first spread.
				partInfoBean = (PartInfoBean) chapterAdapter.getItem(position);
				sourcePartUrl = partInfoBean.getSourceparturl();
				
				// Starts the request for the clicked chapter; partInfoBean must be set first,
				// because isFreeChapter reads its monthtype and price.
				isFreeChapter(partInfoBean.getPart_id());
				
				setLayoutShow(false); // 不显示操作层
				// Marks the clicked cell as the selected chapter.
				chapterAdapter.setSelectPosition(position);
				chapterAdapter.notifyDataSetChanged();
			}

		});
		
	}
	
	
	//******事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chapter_order:
			MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.order_desc_result));
			// Passes the opposite of the current order; setChapterOrder then flips isOrderDesc,
			// because fromFlag is true.
			setChapterOrder(!isOrderDesc ? true : false, true);
			break;
		case R.id.auto_reader: // 打开自动阅读
			MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.auto_reader_on_count));
			chooseChapterLayout.setVisibility(View.GONE);		
			// When clickAuto is true the panel opens, focus may go down to the on/off item and the
			// chapter button becomes unfocusable; the next click reverses all three.
			if (clickAuto) {
				autoReadLayout.setVisibility(View.VISIBLE);
			} else {
				autoReadLayout.setVisibility(View.GONE);
			}
			openAutoRead.setFocusable(clickAuto);
			selectChapterBtn.setFocusable(clickAuto ? false : true);
			clickAuto = clickAuto ? false : true;
			break;
		case R.id.choose_chapter: // 选集
			MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.choose_chapter_count));
			autoReadLayout.setVisibility(View.GONE);
			// Opening the panel re-applies the current order without flipping it, so the list and
			// the selection match partnumber.
			if (clickChapter) {
				chooseChapterLayout.setVisibility(View.VISIBLE);
				setChapterOrder(isOrderDesc, false);
			} else {
				chooseChapterLayout.setVisibility(View.GONE);
			}
			chapterOrder.setFocusable(clickChapter);
			chapterGV.setFocusable(clickChapter ? false : true);
			autoReadBtn.setFocusable(clickChapter ? false : true);
			clickChapter = clickChapter ? false : true;
			break;
		default:
			break;
		}
	}
	
	
	
	//***按键监听
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// While the tip is showing, any key event only dismisses it and stores false; the event is
		// reported as handled and not passed on.
		if (clickLinkPage == true) {
			if (linkImage != null) {
				rootLayout.removeView(linkImage);
				linkImage = null;
			}
			clickLinkPage = false;
			setLocalBoolean("link_page_land", clickLinkPage);
			
		} else {
			// Key-up events go straight to the framework; the reader acts only on key-down.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				handled = super.dispatchKeyEvent(event);
			} else {
				int keyCode = event.getKeyCode();
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// BACK with the menu hidden saves history and leaves, setting clickKeyBack so
					// onStop does not save again; with the menu shown it only hides the menu. In
					// both cases the event is not passed to super.
					if (topLayout.getVisibility() == View.GONE) {
						clickKeyBack = true;
						addReadHistory(); //添加历史记录
						imageLoader.clearMemoryCache();
						cleanList(Constant.bookDownInfolist);
						finish();
					} else {
						setLayoutShow(false);
					}
					return handled;
				case KeyEvent.KEYCODE_DPAD_LEFT:  //**上一章或上一页
					dpadLeft();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					dpadRight();
					break;
				// MENU shows or hides the top layout according to clickMenu.
				case KeyEvent.KEYCODE_MENU:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						setLayoutShow(clickMenu);
					}
					break;
				}
				// Left, right and MENU are also passed on, so the focused view still receives them
				// after the reader's own handling.
				handled = super.dispatchKeyEvent(event); 
			}
		}
		return handled;
	}

	
	/**
	 * With the menu hidden, left on the first spread asks for the previous chapter; otherwise it
	 * lowers pagerNo, which onPageSelected sets again once the pager moves. The auto-read and
	 * speed branches act only while the auto-read panel is visible and one of its items has focus.
	 */
	private void dpadLeft() {
		if (topLayout.getVisibility() == View.GONE) { //**菜单布局未显示
			if (pagerNo <= 1) {
				previousPart();  //***上一章
			} else {
				pagerNo --;
			}
		}
		
		if (isAutoReadFocus) {
			if (autoReadLayout.getVisibility() == View.VISIBLE) {
				// Left and right run the same toggle, so either key switches auto-reading on or
				// off.
				if (AutoRead_ON) {
					isAutoRead = true;
					isAutoReadState = true;
					openAutoRead.setText(R.string.open_autoRead);
				} else {
					isAutoRead = false;
					isAutoReadState = false;
					openAutoRead.setText(R.string.close_autoRead);
				}
				AutoRead_ON = AutoRead_ON ? false : true;
			}
		}
		
		if (isChooseSpeedFocus) {
			if (autoReadLayout.getVisibility() == View.VISIBLE) {
				if (speed > 1) {
					speed --;
				} else {
					speed = 5;
				}
				chooseSpeed.setText("" + speed);
			}
		}
	}

	
	/**
	 * Right on the last spread asks for the next chapter; on the final chapter nextPart stops this
	 * with a toast.
	 */
	private void dpadRight() {
		if (topLayout.getVisibility() == View.GONE) {
			if (pagerNo == totalPagerCount) {
				nextPart();
			} else {
				pagerNo ++;
			}
		}
		
		if (isAutoReadFocus) {
			if (autoReadLayout.getVisibility() == View.VISIBLE) {
				if (AutoRead_ON) {
					isAutoRead = true;
					isAutoReadState = true;
					openAutoRead.setText(R.string.open_autoRead);
				} else {
					isAutoRead = false;
					isAutoReadState = false;
					openAutoRead.setText(R.string.close_autoRead);
				}
				AutoRead_ON = AutoRead_ON ? false : true;
			}
		}
		
		if (isChooseSpeedFocus) {
			if (autoReadLayout.getVisibility() == View.VISIBLE) {
				// Speed wraps from 5 back to 1, just as dpadLeft wraps 1 to 5.
				if (speed < 5) {
					speed ++;
				} else {
					speed = 1;
				}
				chooseSpeed.setText("" + speed);
			}
		}
		
	}

	
	private void setLayoutShow(boolean show) {
		// Showing the menu moves focus to autoReadBtn and clears isAutoRead, so the Handler stops
		// after its next tick while isAutoReadState keeps the choice.
		if (show) {
			topLayout.setVisibility(View.VISIBLE);
			autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
			selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
			pagePager.setFocusable(false);
			autoReadBtn.setFocusable(true);
			autoReadBtn.requestFocus();


			isAutoRead = false;
		} else {
			autoReadLayout.setVisibility(View.GONE); // 不显示底部自动阅读
			chooseChapterLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			pagePager.setFocusable(true);
			pagePager.requestFocus();
			autoReadBtn.setFocusable(false);
			openAutoRead.setFocusable(false);
			selectChapterBtn.setFocusable(false);
	
			// Hiding the menu resumes auto-reading only once the current chapter has loaded,
			// either because isAutoRead is still set or because isAutoReadState recorded it.
			if (isLoadFinish) {
				if (isAutoRead) {
					sendMsg(); 
					isAutoReadState = true;
				} else if (isAutoReadState){
					isAutoRead = true;
					sendMsg();
				}
			}
		}
		// The next MENU press does the opposite of this call.
		clickMenu = show ? false : true;
	}


	/**
	 * 设置排序、选择
	 * fromFlag true表示是选择顺序, false表示是自动设置焦点
	 */
	private void setChapterOrder(boolean order_desc, boolean fromFlag) {
		if (order_desc) { // true表示按倒序列出; false表示按升序列出
			chapterAdapter.setPartList(allPartListDesc);
			if (chapterOrder.hasFocus()) {
				chapterOrderSign.setImageResource(R.drawable.down_sel);
			} else {
				chapterOrderSign.setImageResource(R.drawable.down);
			}
			chapterOrder.setText(R.string.orderby_asc);
			// In descending order the current chapter is counted from the end: with 20 chapters
			// and partnumber "5" the position is 20 - 5 = 15, while ascending order gives 5 - 1 =
			// 4.
			selectChapterPosition = chapterAdapter.getCount() - Integer.parseInt(partnumber);
		} else {
			chapterAdapter.setPartList(allPartList);
			if (chapterOrder.hasFocus()) {
				chapterOrderSign.setImageResource(R.drawable.up_sel);
			} else {
				chapterOrderSign.setImageResource(R.drawable.up);
			}
			chapterOrder.setText(R.string.orderby);
			selectChapterPosition = Integer.parseInt(partnumber) - 1;
		}
		chapterAdapter.setSelectPosition(selectChapterPosition);
		chapterAdapter.notifyDataSetChanged();
		// Only a click on the order toggle flips isOrderDesc and keeps focus on the toggle; the
		// call made when the panel opens leaves both as they are.
		if (fromFlag) {
			chapterGV.clearFocus();
			chapterOrder.requestFocus();
			isOrderDesc = !isOrderDesc;
		}
	}
	
	
	/**
	 * 查询账户
	 */
	public void getUserAccountInfo(String uid){
		// With no network or no user id, no request is sent and a toast is shown instead.
		if (!Utils.isConnect(this) || TextUtils.isEmpty(uid)) {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		reqParam.clear();
		JSONObject object=new JSONObject();
		try {
			object.put("userid",Integer.parseInt(uid));
			// The reply comes back through finishQuery with flag 115.
			exePostQureyForEncrypt("http://pay.comics.example/TVUser/GetUserAccountInfo", object.toString(),true,115);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始渲染代码, 获取阅读列表数据
	 */
	public void startSearch(String mid, String cid, String partVersion, String sourcePartUrl, 
			String monthtype, String price) {
		// Cleared so that auto-reading and menu hiding wait for the new chapter's pages.
		isLoadFinish = false;
		// A chapter opened from the detail screen keeps the spread from the Intent; every other
		// load starts at the first spread, and parserReaderJson may change this for the next or
		// previous chapter.
		if (!fromDetail) {
			pagerNo = 1;
		}
		
		String url = "http://api.comics.example/comic_v2/comicsread";
		if(!Utils.isConnect(this)){
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		reqParam.clear();
		
		// bookid and partid are set here as soon as a request is made, while partnumber, partnum
		// and sourcePartUrl wait for updateDBData.
		bookid = mid; //**当前章mid,pid
		partid = cid;
		JSONObject object=new JSONObject();
		try {
			object.put("bookid", bookid);
			object.put("partid", partid);
			object.put("width", "" + ScreenUtils.getScreenWidth(this));
			// Only partVersion 3 sends the source part URL and its own version; an empty or other
			// value is sent as version 1.
			if(!TextUtils.isEmpty(partVersion)) {
				if(Integer.parseInt(partVersion) == 3) {
					object.put("parturl", sourcePartUrl);
					object.put("partVersion", partVersion);
				} else {
					object.put("partVersion", "1");
				}
			} else {
				object.put("partVersion", "1");
			}

			// The reply comes back through finishQuery with flag 4.
			exePostQureyForEncrypt(url, object.toString(), false, 4);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取目录列表  1 获取漫画的章节列表
	 */
	private void getPartList() {
		// Without a network it returns silently, and startup makes no later request.
		String url = "http://api.comics.example/comic_v2/partlistbybook_v4";
		if(!Utils.isConnect(this)){
			return;
		}
		reqParam.clear();
		JSONObject object=new JSONObject();
		try {
			object.put("bookid", bookid);
			// An unset user id is sent as an empty string.
			String uid = TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid;
			object.put("userid", uid);

			// The reply comes back through finishQuery with flag 3.
			exePostQureyForEncrypt(url,object.toString(), false,3);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		if (result != null) {
			try {
				String code = Utils.getJsonStr(result, "code");
				// Only code "200" reaches the parsers; any other code shows the server's code_msg,
				// and any exception during parsing shows the generic server-error toast.
				if ("200".equals(code)) {
					switch (flag) {
					case 3:  //**基本信息
						parserPartJson(result);
						break;
					case 4: //其他参数
						parserReaderJson(result);
						break;
					case 115: //获取账号信息
						// An account reply updates days and reloads, through isFreeChapter, the
						// chapter last asked for.
						String info=JsonUtils.getJsonStr(result, "info");
						if (!TextUtils.isEmpty(info)) {
							userAccountBean=JsonUtils.jsonStrToBean(info, UserAccountBean.class);
							days=userAccountBean.days;
							isFreeChapter(nextPartId);
						} else {
							CrashHandler.dealWithException(this,"code=resolve json error,userid=" + Constant.user.uid+"requestName=GetUserAccountInfo","pay_error","PayOrder");
						}

						break;

					default:
						break;
					}
				} else {
					String code_msg = Utils.getJsonStr(result, "code_msg");
					showMsg(code_msg, Toast.LENGTH_SHORT);
					
				}
				
			} catch (Exception e) {
				showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
			}

		} else {
			showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
	}

	//******阅读列表数据
	private void parserReaderJson(String result) {

		String info = Utils.getJsonStr(result, "info");  //总数据
		if (TextUtils.isEmpty(info)) {
			showToast(getString(R.string.detail_net_error));
		} else {
			String pages = Utils.getJsonStr(info, "pages"); //图片列表
			// Gson turns the pages array into beans; a missing or empty list counts as a failure
			// and leaves the previous spreads on screen.
			Type listType = new TypeToken<List<SourceReadBean>>() {}.getType(); //**列表类型
			Gson gson = new Gson(); 
			List<SourceReadBean> list = gson.fromJson(pages, listType);
			totalPageCount = list == null ? 0 : list.size();
			
			if(null == list || list.isEmpty() || totalPageCount < 1){
				showToast(getString(R.string.detail_net_error));
				return;
			}
			ordinaryReaderLayout.setVisibility(View.VISIBLE);
			
			// setListInfo consumes list, removing each bean as it is placed.
			setListInfo(list);
			// The adapter is set again on every load so that its cached size matches the new
			// spreads.
			pageAdapter.setPageUrlList(readList_Left, readList_Right);
			pagePager.setAdapter(pageAdapter);
			
			// isNextPart 2, reached by going back from a first spread, opens on the last spread,
			// and 1 opens on the first; 0 keeps the pagerNo chosen in startSearch.
			if (isNextPart == 2){
				pagerNo = totalPagerCount;
			}
			if (isNextPart == 1) {
				pagerNo = 1;
			}
			
			pagePager.setCurrentItem(pagerNo - 1); // 从零开始索引
			
			setLayoutShow(false); // 不显示操作界面
			// Only now does the requested chapter become current, and nextPart and previousPart
			// search from it.
			updateDBData(partInfoBean);
			bookChapterName.setText(partnum);
			
			isLoadFinish = true;
			// Restarts the tick loop that isFreeChapter stopped, if auto-reading was on.
			if (isAutoReadState) {
				isAutoRead = true;
				sendMsg();
				isAutoReadState = true;
			}
		} 
		
	}

	//******基本信息
	private void parserPartJson(String result) {
		
		String info = Utils.getJsonStr(result, "info");
		String bookPartList = Utils.getJsonStr(info, "bookPartList");
		String partVersion = Utils.getJsonStr(info, "partVersion");
		List<PartInfoBean> list = JsonUtils.jsonStrToList(bookPartList,
				new TypeToken<ArrayList<PartInfoBean>>() {
				}.getType());
		int size = list.size();
		if (null != list && size > 0) {
			// Constant.bookDownInfolist is then pointed at allPartListDesc, so the shared
			// navigation list and the descending grid list are the same object.
			Constant.bookDownInfolist.clear(); //** 之前缓存
			allPartList.clear();
			allPartListDesc.clear();
			allPartListDesc.addAll(list); // 保存所有的章节
			Constant.bookDownInfolist = allPartListDesc;
			// addAll has already copied the elements into allPartListDesc, so reversing list here
			// changes only what goes into allPartList.
			Collections.reverse(list); //** 颠倒1,2 -> 2,1
			allPartList.addAll(list);
			if (isOrderDesc) {
				chapterAdapter.setPartList(allPartListDesc);
			} else {
				chapterAdapter.setPartList(allPartList);
			}
			chapterAdapter.notifyDataSetChanged();
			
			// Picks the bean whose number matches the Intent's partnumber; if none matches,
			// partInfoBean keeps its earlier value.
			for (int i = 0; i < size; i++) {
				if (TextUtils.equals(partnumber, list.get(i).getPartnumber())) {
					partInfoBean = list.get(i);
					break;
				}
			}
			
			// Books with partVersion 3 use RGB_565 bitmaps instead of the starting ALPHA_8.
			if (null != partVersion && TextUtils.equals("3", partVersion)) {
				options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, R.drawable.loading_bookrack,
						true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
			}
			// Requests pages for the bookid and partid taken from the Intent, but with the book's
			// partVersion rather than the Intent's.
			startSearch(bookid, partid, partVersion, sourcePartUrl, partInfoBean.monthtype, partInfoBean.currentprice);
		}

	}
	
	
	
	/**
	 * 设置阅读参数, 把图片按左右两页分组
	 */
	private void setListInfo(List<SourceReadBean> readList_total) {
		// Walks the list from its head, removing beans as it goes. A general image pairs with a
		// following general image; a general image with no general partner gets a -1 right page;
		// any other image stands alone with a -2 right page. For example G,G,W,G gives spreads
		// (1,2), (3,-2) and (4,-1). The list must be non-empty, because index 0 is read before the
		// size check.
		boolean flag_ = true;
		int i = 0;
		int pageNum = 1;
		
		readList_Left.clear();
		readList_Right.clear();
		while (flag_) {
			beanLeft = readList_total.get(0);
			beanLeft.pageNum = pageNum ++;
			readList_Left.add(i, beanLeft);
			if (readList_total.get(0).isGeneralImage()) { // 是普通图
				if (readList_total.size() > 1 && readList_total.get(1).isGeneralImage()) {
					beanRight = readList_total.get(1);
					beanRight.pageNum = pageNum ++;
					readList_Right.add(i, beanRight);
					
					readList_total.remove(0);
					readList_total.remove(0); // 第二次移除右图
				} else {
					// 右边没有可配对的普通图, 右页显示为空
					beanRight = new SourceReadBean();
					beanRight.pageNum = -1;
					readList_Right.add(i, beanRight);
					
					readList_total.remove(0);
				}
			} else {
				beanRight = new SourceReadBean();
				beanRight.pageNum = -2; // **非普通图, 隐藏右页
				readList_Right.add(i, beanRight);
				readList_total.remove(0);
			}
			i++;
			if (readList_total.size() == 0) {
				flag_ = false;
			}
		}
		
		//设置viewpager数量
		totalPagerCount = readList_Left.size();
		// The pager is twice the first left image's width, capped at 1600/1920 of the screen. On a
		// 1920 screen a width of 700 gives 1400, a width of 900 hits the 1600 cap, and a width of
		// 0 or less also uses the cap.
		int width = screenWidth * 1600 / 1920;
		if(readList_Left.get(0).getWidth() > 0) {
			paramsPager.width = readList_Left.get(0).getWidth() * 2;
			if(paramsPager.width > width) {
				paramsPager.width = width;
			}
		
		} else {
			paramsPager.width = width;
		}
		pagePager.setLayoutParams(paramsPager);
		// Shows the labels for the first spread, before any page change fires.
		setReaderPageNo(readList_Left.get(0).pageNum, readList_Right.get(0).pageNum);
	}
	
	
	/**
	 * Builds one view per spread from the two parallel lists; the right page's pageNum decides
	 * whether the right half is hidden, a placeholder, or a loaded image.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private List<SourceReadBean> leftPageUrlList = new ArrayList<SourceReadBean>();
		private List<SourceReadBean> rightPageUrlList = new ArrayList<SourceReadBean>();
		private LayoutInflater inflater = getLayoutInflater();
		
		public int size = 0;

		/**
		 * Keeps references to the activity's lists rather than copies and caches their size, so it
		 * must be called again whenever the lists are rebuilt.
		 */
		public void setPageUrlList(List<SourceReadBean> leftPageUrlList, List<SourceReadBean> rightPageUrlList) {
			this.leftPageUrlList = leftPageUrlList;
			this.rightPageUrlList = rightPageUrlList;
			size = leftPageUrlList.size();
		}

		@Override
		public int getCount() {
			return leftPageUrlList != null ? size : 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View itemView = inflater.inflate(R.layout.item_viewpager_reader_image, view, false);
			ImageView leftImage = (ImageView) itemView.findViewById(R.id.item_image_left);
			RelativeLayout rightlayout = (RelativeLayout) itemView.findViewById(R.id.item_right_layout);
			ImageView rightImage = (ImageView) itemView.findViewById(R.id.item_image_right);
			TextView rightView = (TextView) itemView.findViewById(R.id.item_textview_right);
			
			try {
				imageLoader.displayImage(leftPageUrlList.get(position).imgurl, leftImage, options, null);

				// -2 removes the right half so the single image stands alone, and -1 hides the
				// right image and shows the text view in its place.
				if (-2 == rightPageUrlList.get(position).pageNum) {
					rightlayout.setVisibility(View.GONE);
				} else if(-1 == rightPageUrlList.get(position).pageNum) {
					rightImage.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.VISIBLE);
				} else {
					imageLoader.displayImage(rightPageUrlList.get(position).imgurl, rightImage, options, null);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// The inflated view itself is the key object, which is why isViewFromObject compares
			// identity.
			view.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object object) {
			collection.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
		
	}

	
	// viewpager滑动监听器
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		// Runs for key-driven and auto-read page changes alike, keeping pagerNo 1-based and the
		// labels in step with the visible spread.
		@Override
		public void onPageSelected(int currentID) {
			setReaderPageNo(readList_Left.get(currentID).pageNum, readList_Right.get(currentID).pageNum);
			pagerNo = currentID + 1;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	
	/**
	 * 自动阅读
	 */
	public void sendMsg() {
		// Resets speedTime so that a full interval passes before the first automatic turn, then
		// starts the tick loop.
		if (handler != null) {
			speedTime = 0;
			msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	
	//**自动翻页
	Handler handler = new Handler() {

		// Each tick adds 100 ms until speedTime reaches 24000 / speed, then advances one spread:
		// speed 1 turns every 24 s, speed 3 every 8 s, speed 5 every 4.8 s. On the last spread
		// pagerNo is held at totalPagerCount, so auto-reading never moves into the next chapter,
		// and the loop re-posts only while isAutoRead is true.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (pagePager != null) {
					if (speedTime >= 24000 / speed) {
						pagerNo ++;
						if (pagerNo <= totalPagerCount) {
							pagePager.setCurrentItem(pagerNo - 1); // 减去1
						} else {
							pagerNo = totalPagerCount;
						}
						speedTime = 0;
					} else {
						speedTime += 100;
					}

					if (isAutoRead) {
						msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessageDelayed(msg, 100);
					}
				}
			}
		}

	};
	
	
	/**
	 * The sentinels -1 and -2 from setListInfo leave the right label empty; for example (3, -2)
	 * with 7 images shows "3 / 7" on the left and nothing on the right.
	 */
	private void setReaderPageNo(int LeftPageNo, int RightPageNo) {
		String pageLeftNo = LeftPageNo + " / " + totalPageCount;
		String pageRightNo = "";
		if (RightPageNo > 0) {
			pageRightNo = RightPageNo + " / " + totalPageCount;
		}
		pageNumLeft.setText(pageLeftNo);
		pageNumRight.setText(pageRightNo);
	}
	
	
	
	//****数据库 阅读列表
	private final String TABLE_NAME_HISTORY = "MY_HISTORY";
	private final String TABLE_NAME_COLLECTION = "MY_COLLECTION";
	public DatabaseOperator dbo;
	private Message msg;

	
	/**
	 * Reads the collection row for bookid; if the book is not in the collection, readCount stays 0
	 * and readPart stays null, and any query error is printed and ignored.
	 */
	private void updataReadPart() {
		Cursor cursor = null;

		try {
			cursor = dbo.queryBySql("select * from " + TABLE_NAME_COLLECTION + " where MID = ?", new String[] {bookid});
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
	 * Writes nothing to the database itself: it copies the loaded chapter into the current-chapter
	 * fields used by navigation, history and the title, and sets Constant.ifChangeScreen.
	 */
	private void updateDBData(PartInfoBean partInfoBean) {
		partid = partInfoBean.getPart_id();
		partnumber = partInfoBean.getPartnumber();
		partnum = partInfoBean.getName();
		sourcePartUrl = partInfoBean.getSourceparturl();
		Constant.ifChangeScreen = true;
	}
	
	
	
	// 下一话
	private void nextPart() {
		// The navigation list runs from the highest chapter number down, so matching its first
		// entry means there is no next chapter and a toast is shown instead.
		if(Constant.bookDownInfolist != null && Constant.bookDownInfolist.size() > 0) {
			if (TextUtils.isEmpty(partnumber)) {
				return;
			}
			
			if (partnumber.equals(Constant.bookDownInfolist.get(0).getPartnumber())) {
				Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// flag 1 returns the index just before the match, which is the next higher chapter
			// number.
			int index = findBookIndex(partnumber, 1);
			if(index != -1) {
				PartInfoBean pib = Constant.bookDownInfolist.get(index);
				partInfoBean = pib;
				sourcePartUrl = pib.getSourceparturl();  //***read
				
				isFreeChapter(pib.getPart_id()); //**加载章节
				isNextPart = 1;// 是下一章
				// While fewer than 6 chapters are recorded and the readpreset preference is on,
				// the new part id is added to readPart once. Wrapping both sides in commas matches
				// whole ids: for readPart "3,12" and id "2", ",3,12," is searched for ",2," and
				// not found, so 2 is added and readCount goes up.
				if (readCount < 6 && getLocalBoolean("readpreset", true)) {
					if (!TextUtils.isEmpty(readPart)) {
						if (("," + readPart + ",").indexOf("," + pib.getPart_id() + ",") == -1) {
							readCount ++;
							readPart = readPart + "," + pib.getPart_id();
						}
					} else {
						readCount ++;
						readPart = pib.getPart_id();
					}
				}
				
			}
		} else {
			Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	// 上一话
	private void previousPart() {
		// The last entry holds the lowest chapter number, so there is no previous chapter before
		// it.
		if(Constant.bookDownInfolist != null && Constant.bookDownInfolist.size() > 0) {
			if (TextUtils.isEmpty(partnumber)) {
				return;
			}
			if (partnumber.equals(Constant.bookDownInfolist.get(Constant.bookDownInfolist.size() - 1).getPartnumber())) {
				Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
				return;
			}

			// flag 0 gives the index after the match, the next lower chapter number, and
			// isNextPart 2 makes the reply open on its last spread.
			int index = findBookIndex(partnumber, 0);
			if(index != -1) {
				PartInfoBean pib = Constant.bookDownInfolist.get(index);
				partInfoBean = pib;
				sourcePartUrl = pib.getSourceparturl();
				isFreeChapter(pib.getPart_id());
				isNextPart = 2;
			}
		} else {
			Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 查找章节
	 * @param partNumber 章节号
	 * @param flag 0 上一话，1下一话
	 */
	private int findBookIndex(String partNumber, int flag) {
		// Binary search over Constant.bookDownInfolist, which must be sorted by descending numeric
		// chapter number, since a larger target moves the search toward index 0. With numbers
		// 5,4,3,2,1 and target "3", middle 2 matches, so flag 1 returns 1 (chapter 4) and flag 0
		// returns 3 (chapter 2); no match returns -1.
		int index = -1;
		int low = 0;
		int high = Constant.bookDownInfolist.size() - 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			if (partNumber.equals(Constant.bookDownInfolist.get(middle).getPartnumber())) {
				index = flag == 0 ? middle + 1 : middle - 1;
				break;
			} else if (Integer.parseInt(partNumber) > Integer.parseInt(Constant.bookDownInfolist.get(middle).getPartnumber())) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		return index;
	}

	
	
	// 加载指定章节
	private void isFreeChapter(String partid) {
		// Stops the auto-read loop while the chapter loads and records the id for the account
		// reply; parserReaderJson restarts the loop. It reads the partVersion field and
		// partInfoBean's price fields, so partInfoBean must already hold the chosen chapter.
		isAutoRead = false;
		this.nextPartId = partid;
		startSearch(bookid, partid, partVersion, sourcePartUrl, 
				partInfoBean.monthtype, partInfoBean.currentprice);
	}
	
	
	
	
	
	@Override
	public void onResume() {
		// Restarts auto-reading on return, but only once pages are loaded and only if it was
		// running or had been chosen.
		if (isLoadFinish) {
			if (isAutoRead) {
				sendMsg(); 
				isAutoReadState = true;
			} else if (isAutoReadState) {
				isAutoRead = true;
				sendMsg();
				isAutoReadState = true;
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Clearing isAutoRead stops the Handler from re-posting, which ends the loop while the
		// screen is hidden; isAutoReadState is kept for onResume.
		isAutoRead = false;
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// History is saved here unless BACK already saved it, and the collection row is updated
		// only when readPart is set, storing the read list and the current chapter.
		if (!clickKeyBack) {
			addReadHistory(); // 添加历史记录
		}
		if (!TextUtils.isEmpty(readPart)) {
			ContentValues values = new ContentValues();
			values.put("READPART", readPart);
			values.put("READCOUNT", readCount);
			values.put("cid", Integer.parseInt(partid));
			values.put("cname", partnum);
			values.put("cnum", partnumber);
			values.put("readtime", Utils.toLocalDate(new Date()));
			dbo.updateData(TABLE_NAME_COLLECTION, values, "mid=?", new String[] {bookid});
		}
		super.onStop();
	}
	
	
	
	//添加历史数据
	private void addReadHistory() {
		// "00" is stored when no pages have loaded; otherwise the chapter's first left image is
		// used.
		String pageurl = "00";
		if (null != readList_Left && !readList_Left.isEmpty()) {
			pageurl = readList_Left.get(0).imgurl;
		}
		
		ContentValues cv = new ContentValues();
		// clickpid stores the spread index, counted from 1.
		cv.put("clickpid", pagerNo);
		cv.put("pageurl", pageurl);
		cv.put("partversion", partVersion);
		cv.put("sourceparturl", sourcePartUrl);
		cv.put("cid", Integer.parseInt(partid)); //现在的章节id
		cv.put("cname", partnum); //章节名称
		cv.put("cnum", partnumber);
		cv.put("readposition", 0);
		cv.put("readtime", Utils.toLocalDate(new Date()));
		dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?", new String[] {bookid});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		freeResource();
	}
	
	
	/**
	 * Detaches the listener and adapter from the pager before dropping the references.
	 */
	private void freeResource() {
		if (pageAdapter != null) {
			pageAdapter = null;
		}
		if (chapterAdapter != null) {
			chapterAdapter = null;
		}
		if (pagePager != null) {
			pagePager.setOnPageChangeListener(null);
			pagePager.setAdapter(null);
			pagePager.removeAllViewsInLayout();
			pagePager = null;
		}
	}
}
