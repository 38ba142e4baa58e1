/*
 * Shows one comic chapter at a time on a TV screen as a vertical strip of page images inside a
 * WebView, driven only by remote-control keys. On start it reads the book and chapter from the
 * launching Intent and requests the chapter list; when that reply arrives it requests the current
 * chapter's pages, writes them into an HTML page and loads it, and onPageFinished then commits
 * that chapter as the current one. dispatchKeyEvent sends D-pad and menu keys to paging, chapter
 * stepping and a top menu with three panels (auto read, chapter grid, full-width toggle), and
 * focus listeners rebuild the focus chain of that menu. A Handler drives timed auto-scrolling. On
 * back or stop, the chapter and scroll position are written to the local history and collection
 * tables.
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
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.ChapterAdapter;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.ComicWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竖屏漫画阅读Activity
 */
public class PortraitReaderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent that opens VipActivity with "from" set to "reader". It is built in onCreate but never
     * started in this class.
     */
    private Intent intentTo;
    private Intent intent;
    private RelativeLayout rootLayout;// 根布局
    private ImageView linkImage;// 漫画加载页面

    private ProgressBar loadingPro;// 页面加载进度条
    private RelativeLayout topLayout;// 菜单导航布局
    private TextView bookName;// 书籍名称
    private TextView bookChapterName;// 书籍章节名称

    private RelativeLayout readerLayout;
    private ComicWebView webview;// 漫画阅读WebView
    /**
     * The two layouts are swapped by the full-width toggle. The centered one is sized in
     * initWebView to 720/1920 of the screen width, and every stored readposition is kept in that
     * centered scale.
     */
    private RelativeLayout.LayoutParams readerParamsMatchParent;// 全屏
    private RelativeLayout.LayoutParams readerParamsWrapContent;// 居中

    private TextView autoReadBtn;// 自动阅读
    private TextView autoReadBg;// 自动阅读背景
    private TextView selectChapterBtn;// 选择章节
    private TextView selectChapterBg;// 选择章节背景
    private TextView feedbackBtn;// 全屏切换按钮
    private TextView feedbackBg;// 全屏切换按钮背景

    private RelativeLayout autoReadLayout;// 自动阅读布局
    private ImageView openAutoReadLeftArrow;// 自动阅读左箭头
    private TextView openAutoRead;// 开启自动阅读
    private ImageView openAutoReadRightArrow;// 自动阅读右箭头
    private ImageView chooseSpeedLeftArrow;// 速度选择左箭头
    private TextView chooseSpeed;// 速度选择
    private ImageView chooseSpeedRightArrow;// 速度选择右箭头

    private RelativeLayout chooseChapterLayout;// 选择章节布局
    private ImageView chapterOrderSign;// 选择章节顺序箭头标志
    private TextView chapterOrder;// 选择章节顺序
    private GridView chapterGV;// 章节列表
    private ChapterAdapter chapterAdapter;// 选择章节适配器
    private RelativeLayout feedbackLayout;

    private HelloWebViewClient webViewClient;
    private WebSettings webSettings;

    /**
     * Write targets for addReadHistory and onStop. updataReadPart queries the collection table
     * through a literal SQL string instead of this constant.
     */
    private final String TABLE_NAME_HISTORY = "MY_HISTORY";// 历史列表
    private final String TABLE_NAME_COLLECTION = "MY_COLLECTION";// 收藏列表
    public DatabaseOperator dbo;
    /**
     * bookid and partid are set to the chapter last requested in startSearch. partid, partnumber
     * and partnum are overwritten from partInfoBean by updateDBData once that chapter's page has
     * loaded.
     */
    private String bookid;
    private String partid;
    /**
     * Part id given to the most recent isFreeChapter call. When the account reply (type 115)
     * arrives, that chapter is requested again.
     */
    private String nextPartId;
    private String partnum;

    /**
     * Chapter number kept as a string. setChapterOrder and findBookIndex parse it as an int. It
     * defaults to "1" when the Intent has none.
     */
    private String partnumber;// 第幾章
    /**
     * Vertical scroll offset that onPageFinished and the type 11 message restore. isFreeChapter
     * resets it to 0 for each newly chosen chapter.
     */
    private int readposition;// WebView滚动位置
    private String partnumdesc;
    private String partVersion;// 章节版本
    private String bookname;// 漫画书名
    /**
     * Message field. Most code paths replace it with a fresh handler.obtainMessage() before
     * sending.
     */
    private Message msg;

    private List<SourceReadBean> readList = new ArrayList<SourceReadBean>();// 章节图片数据
    private PartInfoBean partInfoBean;// 当前章节信息

    /**
     * Keeps the chapter list in the server's order, which the code treats as descending. After
     * parserPartList runs, Constant.bookDownInfolist refers to this same list, so nextPart,
     * previousPart and findBookIndex search it.
     */
    private ArrayList<PartInfoBean> allPartListDesc = new ArrayList<PartInfoBean>();// 全部章节List
    private ArrayList<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();// 全部章节List -> 反序

    private String sourcePartUrl = "";// 章节地址
    /**
     * Feeds onStop. readPart is a comma-separated list of part ids that nextPart adds to while
     * readCount is below 6.
     */
    private int readCount = 0;// 已阅读章节数
    private String readPart;// 保存阅读章节

    private String viewtype = null;
    private String buytype = null;
    /**
     * When true, a full-screen placeholder image covers the reader, and the first key press of any
     * kind only removes it.
     */
    private boolean clickLinkPage = true;
    /**
     * clickMenu is what the MENU key passes to setLayoutShow: true opens the menu. clickAuto and
     * clickChapter are true when the next click opens their panel. clickFeedBack is true while the
     * reader is in the centered layout.
     */
    private boolean clickMenu = true;// 点击菜单键
    private boolean clickKeyBack = false;// 点击返回按钮
    private boolean clickAuto = true;// 自动阅读布局点击
    private boolean clickChapter = true;// 选择章节布局点击
    private boolean clickFeedBack = true;// 全屏切换状态
    /**
     * Decides what the next left or right press on the auto-read switch does: true turns auto
     * reading on, and the press then flips this flag.
     */
    private boolean AutoRead_ON = true;// 智能阅读开关
    private boolean isOrderDesc = true;// 章节顺序
    /**
     * isAutoRead keeps the Handler loop posting; clearing it ends the loop after the current tick.
     * isAutoReadState remembers that the user turned auto reading on, so the loop restarts after
     * the menu closes, on resume, or when a new chapter finishes loading.
     */
    private boolean isAutoRead = false;// 智能阅读是否开启
    private boolean isAutoReadState = false;// 是否开启智能阅读
    private boolean isLoadFinish = false;// 页面加载完成
    /**
     * Both flags are updated by the WebView scroll listener. DPAD_UP at the top steps back a
     * chapter, and DPAD_DOWN at the bottom steps forward.
     */
    private boolean isScrollTop = true;// WebView滚动到顶部
    private boolean isScrollBottom = false;// WebView滚动到底部
    private boolean selChaPosFoc = false;// 设置背景焦点
    /**
     * Row of the current chapter in the grid adapter's present order. The value differs between
     * ascending and descending order.
     */
    private int selectChapterPosition = -1;// 选择章节当前章节位置

    private boolean isAutoReadFocus = false;// 自动阅读是否处于聚焦状态
    private boolean isChooseSpeedFocus = false;// 智能阅读速度是否处于聚焦状态
    /**
     * speed runs from 1 to 5 and wraps at both ends in dpadLeft and dpadRight. speedTime counts
     * the milliseconds since the last auto-scroll, in steps of 100.
     */
    private int speed = 1;// 阅读速度
    private int speedTime = 0;

    /**
     * webcontent is the rendered content height (content height times scale) and webnow is the
     * bottom edge of the viewport. DPAD_DOWN uses their difference to size the last partial step.
     * websurplus holds the remainder left after the previous full step.
     */
    private float webcontent;// 漫画阅读内容高度
    private float webnow;// 当前阅读位置
    private float websurplus = 1;// 剩余的内容
    /**
     * Replaced in onCreate by one third of the screen height; with a 1080-pixel screen that gives
     * 360, the same as this default.
     */
    private int downSize = 360;
    private StringBuilder data;
    private String fromDetail;
    private String userid;
    private String days = "0";
    private UserAccountBean userAccountBean = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_reader);
        // The database is opened before anything reads it. updataReadPart queries it at the end of
        // onCreate, and the history and collection writes depend on it.
        dbo = DatabaseOperator.getInstance(getApplicationContext());
        dbo.openDatabase();
        // One D-pad page step: on a 720-pixel-high screen this is 240 pixels.
        downSize = screenHeight / 3;
        msg = new Message();
        msg.what = 1;
        // Intent data must be read before initView, which uses clickLinkPage, bookname and
        // selectChapterPosition. getPartList comes after initView because its reply fills
        // chapterAdapter.
        this.getDataFromIntent();
        this.initView();
        this.getPartList();// 获取章节列表
        intentTo = new Intent(this, VipActivity.class);
        intentTo.putExtra("from", "reader");
        // Loads the saved read count and read-part ids for this book. nextPart adds to them, and
        // onStop saves them.
        this.updataReadPart();// 读取已阅读章节
    }

    private void getDataFromIntent() {
        intent = getIntent();
        // Without this extra the placeholder page is shown by default.
        clickLinkPage = intent.getBooleanExtra("clickLinkPage", true);
        Bundle readBundle = intent.getBundleExtra("readinfo");
        if (readBundle != null) {
            viewtype = readBundle.getString("viewtype");
            buytype = readBundle.getString("buytype");
            partVersion = readBundle.getString("partversion");
            sourcePartUrl = readBundle.getString("sourceparturl");
            bookid = readBundle.getString("bookid");
            partid = readBundle.getString("partid");
            bookname = readBundle.getString("bookname");
            partnum = readBundle.getString("partnum");
            // partnumdesc and partnum start as the chapter title passed in. updateDBData later
            // replaces both with the loaded chapter's name.
            partnumdesc = partnum;
            partnumber = readBundle.getString("partnumber");
            // A missing chapter number falls back to "1" so the parseInt below and the position
            // arithmetic later have a number. A non-numeric value still makes parseInt throw here.
            if (TextUtils.isEmpty(partnumber)) {
                partnumber = "1";
            }
            readposition = readBundle.getInt("readposition", 0);
            // Index in ascending order: chapter 1 maps to row 0.
            selectChapterPosition = Integer.parseInt(partnumber) - 1;
            fromDetail = readBundle.getString("detail");
            // userid and days come from the Intent's top-level extras, not from the readinfo
            // bundle, and are null when those extras are absent.
            userid = intent.getStringExtra("userid");
            days = intent.getStringExtra("days");

            // When opened from the detail screen, the view type in the bookinfo bundle overrides
            // the one in readinfo.
            if (!TextUtils.isEmpty(fromDetail) && TextUtils.equals(fromDetail, "detail")) {
                Bundle bookBundle = intent.getBundleExtra("bookinfo");
                if (bookBundle != null) {
                    viewtype = bookBundle.getString("viewtype");
                }
            }
        }
    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // The placeholder is added last, so it sits above the reader. dispatchKeyEvent removes it
        // on the first key press.
        if (clickLinkPage) {
            linkImage = new ImageView(this);
            linkImage.setImageResource(R.drawable.link_page);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            linkImage.setLayoutParams(lp);
            rootLayout.addView(linkImage);
        }

        loadingPro = (ProgressBar) findViewById(R.id.loading_imageView_item);
        topLayout = (RelativeLayout) findViewById(R.id.top_);// 菜单导航总布局
        bookName = (TextView) findViewById(R.id.book_title_name);
        bookName.setText(bookname);
        bookName.setVisibility(View.GONE);
        bookChapterName = (TextView) findViewById(R.id.book_title_chapter);
        autoReadBg = (TextView) findViewById(R.id.auto_reader_bg);
        autoReadBtn = (TextView) findViewById(R.id.auto_reader);
        selectChapterBg = (TextView) findViewById(R.id.choose_chapter_bg);
        selectChapterBtn = (TextView) findViewById(R.id.choose_chapter);
        feedbackBg = (TextView) findViewById(R.id.feedback_bg);
        feedbackBtn = (TextView) findViewById(R.id.feedback);

        this.initWebView();
        autoReadLayout = (RelativeLayout) findViewById(R.id.auto_read_frame);
        openAutoReadLeftArrow = (ImageView) findViewById(R.id.auto_arrow_left);
        openAutoRead = (TextView) findViewById(R.id.auto_on_off);
        openAutoReadRightArrow = (ImageView) findViewById(R.id.auto_arrow_right);
        chooseSpeedLeftArrow = (ImageView) findViewById(R.id.choose_arrow_left);
        chooseSpeed = (TextView) findViewById(R.id.choose_speed);
        chooseSpeedRightArrow = (ImageView) findViewById(R.id.choose_arrow_right);
        // Scales the auto-read panel from a 1920x1080 design. On a 1280x720 screen it becomes
        // 408x230 pixels.
        RelativeLayout.LayoutParams autoParams = (RelativeLayout.LayoutParams) autoReadLayout.getLayoutParams();
        autoParams.width = screenWidth * 612 / 1920;
        autoParams.height = (screenHeight * 346 / 1080);
        autoReadLayout.setLayoutParams(autoParams);
        chooseChapterLayout = (RelativeLayout) findViewById(R.id.choose_chapter_frame);
        chapterOrderSign = (ImageView) findViewById(R.id.chapter_order_sign);
        chapterOrder = (TextView) findViewById(R.id.chapter_order);
        chapterGV = (GridView) findViewById(R.id.chapter_gridview);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_frame);
        this.setFocusInfo();
        autoReadBtn.setOnClickListener(this);
        selectChapterBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        chapterOrder.setOnClickListener(this);
    }

    private void initWebView() {
        readerLayout = (RelativeLayout) findViewById(R.id.item_reader_layout);
        webview = new ComicWebView(this);
        readerParamsMatchParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        readerParamsWrapContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Centered reader width from the 1920-wide design: on a 1280-wide screen, 1280*720/1920 =
        // 480. The margins are then (1280-480)/2 = 400 on each side.
        readerParamsWrapContent.width = screenWidth * 720 / 1920;
        int size = (screenWidth - readerParamsWrapContent.width) / 2;
        readerParamsWrapContent.setMargins(size, 0, size, 0);
        webview.setLayoutParams(readerParamsWrapContent);
        // Software layer and a transparent background, so the WebView draws over the activity's
        // own background.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(0);
        webViewClient = new HelloWebViewClient();
        webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);// 隐藏缩放控件
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        // Runs on every scroll change and recomputes the content height and viewport bottom, so
        // the key handlers always see fresh edge flags.
        webview.setOnCustomScrollChangeListener(new ComicWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                webcontent = webview.getContentHeight() * webview.getScale();
                webnow = webview.getHeight() + webview.getScrollY();

                // Counts as the bottom once the page has loaded and fewer than 3 pixels remain
                // below the viewport. Reaching the bottom also stops auto reading and resets its
                // timer, so the Handler loop ends on its next tick.
                if (isLoadFinish && (webcontent - webnow) < 3) {// 已经处于最底端了
                    isScrollBottom = true;
                    isAutoRead = false;
                    speedTime = 0;
                } else {
                    isScrollBottom = false;
                }

                if (webview.getScrollY() == 0) {
                    isScrollTop = true;// 处于最顶端了
                } else {
                    isScrollTop = false;
                }
            }
        });

        readerLayout.addView(webview);

    }

    private void setFocusInfo() {
        webview.setFocusable(true);
        webview.requestFocus();
        // The adapter exists before any chapter list arrives. parserPartList and setChapterOrder
        // only swap its data.
        chapterAdapter = new ChapterAdapter(this);
        chapterGV.setAdapter(chapterAdapter);
        chapterGV.setSelection(selectChapterPosition);
        chapterGV.setSelector(new ColorDrawable(Color.TRANSPARENT));
        webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Each focus listener below also resets the next-focus ids of its view on every focus
        // change. Ids pointing at the view itself keep focus in place, so left and right presses
        // change a value instead of moving focus.
        this.setAutoReadFocus();
        this.setChapterFocus();
        feedbackBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the focused menu button gets the highlighted background; the other two are
                // reset to the plain one.
                if (hasFocus) {
                    feedbackBg.setVisibility(View.VISIBLE);
                    autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                    selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                    feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
                } else {
                    feedbackBg.setVisibility(View.INVISIBLE);
                }
                feedbackBtn.setNextFocusLeftId(R.id.choose_chapter);
                feedbackBtn.setNextFocusRightId(R.id.feedback);
                feedbackBtn.setNextFocusUpId(R.id.feedback);
                feedbackBtn.setNextFocusDownId(R.id.feedback);
            }
        });
    }

    private void setAutoReadFocus() {
        autoReadBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // If the auto-read panel is open, its switch is made focusable so DOWN can
                    // reach it. Otherwise the chapter button is made focusable so RIGHT can move
                    // to it.
                    if (autoReadLayout.getVisibility() == View.VISIBLE) {
                        openAutoRead.setFocusable(true);
                    } else {
                        selectChapterBtn.setFocusable(true);
                    }
                    autoReadBg.setVisibility(View.VISIBLE);
                    autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
                    selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                    feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                } else {
                    autoReadBg.setVisibility(View.INVISIBLE);
                }
                autoReadBtn.setNextFocusLeftId(R.id.auto_reader);
                autoReadBtn.setNextFocusRightId(R.id.choose_chapter);
                autoReadBtn.setNextFocusDownId(R.id.auto_on_off);
                autoReadBtn.setNextFocusUpId(R.id.auto_reader);

            }
        });

        // 自动阅读开关点击聚焦事件
        openAutoRead.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // dpadLeft and dpadRight read this flag to decide whether a left or right
                    // press toggles auto reading.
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

        chooseSpeed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isChooseSpeedFocus = true;
                    openAutoRead.setFocusable(true);
                    // While the speed row has focus, the auto-read button is not focusable, so UP
                    // can only lead to the switch row.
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
                chooseSpeed.setNextFocusLeftId(R.id.choose_speed);
                chooseSpeed.setNextFocusRightId(R.id.choose_speed);
                chooseSpeed.setNextFocusUpId(R.id.auto_on_off);
                chooseSpeed.setNextFocusDownId(R.id.choose_speed);
            }
        });

    }

    private void setChapterFocus() {
        chapterGV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moves the adapter's focus highlight to the row that the D-pad selection now
                // rests on.
                if (chapterAdapter != null) {
                    chapterAdapter.setFocusPosition(position);
                    chapterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectChapterBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // If the chapter panel is closed, the full-width button is made focusable as
                    // the next stop to the right. If it is open, the order label is made focusable
                    // so DOWN leads into the panel.
                    if (chooseChapterLayout.getVisibility() == View.GONE) {
                        feedbackBtn.setFocusable(true);
                    } else {
                        chapterOrder.setFocusable(true);
                    }
                    selectChapterBg.setVisibility(View.VISIBLE);
                    autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                    selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
                    feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                } else {
                    selectChapterBg.setVisibility(View.INVISIBLE);
                }
                selectChapterBtn.setNextFocusLeftId(R.id.auto_reader);
                selectChapterBtn.setNextFocusRightId(R.id.feedback);
                selectChapterBtn.setNextFocusUpId(R.id.choose_chapter);
                if (chooseChapterLayout.getVisibility() == View.VISIBLE) {
                    selectChapterBtn.setNextFocusDownId(R.id.chapter_order);
                }
            }
        });

        chapterOrder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chapterGV.setFocusable(true);
                    chapterOrder.setTextSize(23);
                    chapterOrder.setTextColor(getResources().getColor(R.color.TV_color_C1));
                    chapterOrder.setBackgroundResource(R.drawable.shine);
                    // The arrow icon follows the current sort order; the _sel variants are used
                    // while the label has focus.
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
                chapterOrder.setNextFocusDownId(R.id.chapter_gridview);
                chapterOrder.setNextFocusUpId(R.id.choose_chapter);
                chapterOrder.setNextFocusLeftId(R.id.chapter_order);
                chapterOrder.setNextFocusRightId(R.id.chapter_order);
            }
        });

        chapterGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // selChaPosFoc tells the adapter whether to draw the selected row as focused
                    // while the grid itself has focus.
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

        chapterGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // partInfoBean and sourcePartUrl must be set before isFreeChapter, because
                // startSearch reads partInfoBean's fields and the URL. The chapter becomes current
                // only after its page finishes loading.
                partInfoBean = (PartInfoBean) chapterAdapter.getItem(position);
                sourcePartUrl = partInfoBean.getSourceparturl();
                isFreeChapter(partInfoBean.getPart_id());
                setLayoutShow(false);
                chapterAdapter.setSelectPosition(position);
                chapterAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs an analytics event, then flips the order. Passing !isOrderDesc shows the other
            // order, and setChapterOrder flips the flag to match because isClick is true.
            case R.id.chapter_order:
                MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.order_desc_result));
                setChapterOrder(!isOrderDesc, true);
                break;
            // Toggle: the first click opens the auto-read panel and limits focus to its switch.
            // The second click closes it and makes the other two buttons focusable again. The
            // other two panels are always closed first.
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
                clickAuto = !clickAuto;
                break;
            case R.id.choose_chapter:
                MobclickAgent.onEvent(this, "comicisland_tv_reader", this.getString(R.string.choose_chapter_count));
                autoReadLayout.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
                // Opening the panel re-applies the current order without flipping it, so the
                // selected row matches the current partnumber.
                if (clickChapter) {
                    chooseChapterLayout.setVisibility(View.VISIBLE);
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
            case R.id.feedback:
                autoReadLayout.setVisibility(View.GONE);
                chooseChapterLayout.setVisibility(View.GONE);
                // Converts the saved offset between layouts, because images are drawn at 100%
                // width and their height scales with width. A scrollY of 720 in centered mode
                // becomes 1920 at full width, and going back, 1920 becomes 720.
                if (clickFeedBack) {
                    readposition = webview.getScrollY() * 1920 / 720;
                    webview.setLayoutParams(readerParamsMatchParent);
                    feedbackBtn.setText(getResources().getString(R.string.close_full));
                } else {
                    readposition = webview.getScrollY() * 720 / 1920;
                    webview.setLayoutParams(readerParamsWrapContent);
                    feedbackBtn.setText(getResources().getString(R.string.open_full));
                }

                clickFeedBack = !clickFeedBack;
                // Waits for the next layout pass after the size change. It then removes itself so
                // it fires only once, and posts message 11 after 500 ms to refresh the view and
                // restore readposition at the new scale.
                webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < 16) {
                            webview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            webview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        msg = handler.obtainMessage();
                        msg.what = 11;
                        handler.sendMessageDelayed(msg, 500);
                    }
                });
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Auto-scroll tick, reposted every 100 ms while isAutoRead holds. A scroll fires once
            // speedTime reaches 6000/speed ms: 6000 ms at speed 1, 3000 at 2, 2000 at 3, 1500 at 4
            // and 1200 at 5. It then passes the current scrollY, four fifths of the screen height
            // and 1000 to ComicWebView.scroll.
            if (msg.what == 1) {
                if (speedTime >= (6000 / speed)) {
                    webview.scroll(webview.getScrollY(), screenHeight * 4 / 5, 1000);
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

            // Posted from the full-width toggle once layout has settled. It redraws and jumps back
            // to the converted position.
            if (msg.what == 11) {
                webview.refresh();
                webview.scrollTo(0, readposition);
            }
        };
    };

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // While the placeholder is shown, any key, down or up, only removes it and is reported as
        // handled.
        if (clickLinkPage) {
            if (linkImage != null) {
                rootLayout.removeView(linkImage);
                linkImage = null;
            }
            clickLinkPage = false;
        } else {
            // Key-up events go straight to the default dispatch; all the actions below run on
            // key-down only.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handled = super.dispatchKeyEvent(event);
                return handled;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // With the menu hidden, BACK saves history, clears the image memory cache and
                    // the shared chapter list, and finishes. clickKeyBack stops onStop from
                    // writing history a second time. With the menu open, BACK only closes it.
                    if (topLayout.getVisibility() == View.GONE) {
                        clickKeyBack = true;
                        addReadHistory();
                        imageLoader.clearMemoryCache();
                        cleanList(Constant.bookDownInfolist);
                        finish();
                        return handled;
                    } else {
                        setLayoutShow(false);
                        return handled;
                    }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dpadLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dpadRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With the menu closed, UP at the top steps to the previous chapter. Otherwise
                    // it scrolls up one step, and the event is consumed so the WebView does not
                    // scroll as well.
                    if (topLayout.getVisibility() == View.GONE) {
						if(isScrollTop){//往上翻
							previousPart();
						}else{
							webview.scrollBy(0, -downSize);
							return handled;
						}
					}
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN does nothing extra until the page has loaded. At the bottom it steps to
                    // the next chapter. With less than one step left it scrolls by the websurplus
                    // kept from the previous step and zeroes it. Otherwise it stores the remainder
                    // beyond this step and scrolls one full step. For example, with 920 pixels
                    // left and a step of 360, websurplus becomes 560.
                    if (isLoadFinish) {
                        if (topLayout.getVisibility() == View.GONE) {
                            //往下翻
                            if(isScrollBottom){
                                this.nextPart();
                            }else{
                                int surplus=(int) (webcontent - webnow);
                                if(surplus < downSize){
                                    webview.scrollBy(0, (int)websurplus);
                                    websurplus = 0;
                                    return handled;
                                }else{
                                    websurplus = webcontent - webnow - downSize;
                                    webview.scrollBy(0, downSize);
                                    return handled;
                                }
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The menu can only open after the page has loaded; until then MENU shows a
                    // toast instead.
                    if (isLoadFinish) {
                        setLayoutShow(clickMenu);
                    } else {
                        Toast.makeText(this, R.string.loading_off_menu, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Left press. With focus on the auto-read switch it toggles auto reading. With focus on the
     * speed row it lowers the speed, wrapping from 1 to 5. With the menu closed it steps to the
     * previous chapter.
     */
    private void dpadLeft() {
        if (isAutoReadFocus) {
            if (autoReadLayout.getVisibility() == View.VISIBLE) {
                if (AutoRead_ON) {// 开启智能阅读
                    isAutoRead = true;
                    isAutoReadState = true;
                    openAutoRead.setText(R.string.open_autoRead);
                } else {
                    isAutoRead = false;
                    isAutoReadState = false;
                    openAutoRead.setText(R.string.close_autoRead);
                }
                // The flag is flipped after use, so consecutive presses alternate between on and
                // off. The label is updated at once, but the loop itself starts when
                // setLayoutShow(false) closes the menu.
                AutoRead_ON = !AutoRead_ON;
            }

        }
        if (isChooseSpeedFocus) {
            if (autoReadLayout.getVisibility() == View.VISIBLE) {
                if (speed > 1) {
                    speed--;
                } else {
                    speed = 5;
                }
                chooseSpeed.setText(speed + "");
            }
        }
        if (topLayout.getVisibility() == View.GONE) {
            this.previousPart();
        }
    }

    /**
     * Mirror of dpadLeft. Speed rises and wraps from 5 back to 1, and with the menu closed the
     * press steps to the next chapter.
     */
    private void dpadRight() {
        if (isAutoReadFocus) {
            if (autoReadLayout.getVisibility() == View.VISIBLE) {
                if (AutoRead_ON) {// 开启智能阅读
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

        }
        if (isChooseSpeedFocus) {
            if (autoReadLayout.getVisibility() == View.VISIBLE) {
                if (speed < 5) {
                    speed++;
                } else {
                    speed = 1;
                }
                chooseSpeed.setText(speed + "");
            }
        }
        if (topLayout.getVisibility() == View.GONE) {
            this.nextPart();
        }
    }

    /**
     * 显示或隐藏菜单
     */
    private void setLayoutShow(boolean show) {
        // Opening the menu stops auto reading and moves focus from the WebView to the auto-read
        // button. isAutoReadState is left unchanged, so closing the menu can restart auto reading.
        if (show) {
            topLayout.setVisibility(View.VISIBLE);
            autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
            selectChapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
            feedbackBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
            webview.setFocusable(false);
            autoReadBtn.setFocusable(true);
            autoReadBtn.requestFocus();// 中断需要聚焦
            isAutoRead = false;// 停止自动阅读
        } else {
            // Closing the menu hides all three panels, resets the panel toggles so the next click
            // opens them, and returns focus to the WebView. If the page has loaded, auto reading
            // restarts when either flag asks for it.
            autoReadLayout.setVisibility(View.GONE);
            chooseChapterLayout.setVisibility(View.GONE);
            clickAuto = true;
            clickChapter = true;
            feedbackLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            webview.setFocusable(true);
            webview.requestFocus();
            autoReadBtn.setFocusable(false);
            openAutoRead.setFocusable(false);
            selectChapterBtn.setFocusable(false);
            feedbackBtn.setFocusable(false);
            if (isLoadFinish) {//设置自动阅读
                if (isAutoRead) {
                    sendMsg();
                    isAutoReadState = true;
                } else if (isAutoReadState) {
                    isAutoRead = true;
                    sendMsg();
                }
            }
        }
        // Keeps MENU acting as a toggle: after the menu opens, the next MENU press closes it.
        clickMenu = !show;
    }

    private void setChapterOrder(boolean isOrder, boolean isClick) {
        // The row is found by arithmetic, not by search. In descending order, 50 chapters with
        // partnumber 12 give row 50-12 = 38; in ascending order the same chapter is row 11. This
        // points at the right row when part numbers run from 1 to the list size.
        if (isOrder) {// 倒序
            chapterAdapter.setPartList(allPartListDesc);
            if (chapterOrder.hasFocus()) {
                chapterOrderSign.setImageResource(R.drawable.down_sel);
            } else {
                chapterOrderSign.setImageResource(R.drawable.down);
            }
            chapterOrder.setText(R.string.orderby_asc);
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

        // Only a click on the order label flips isOrderDesc and keeps focus on the label.
        // Re-applying the order when the panel opens leaves both unchanged.
        if (isClick) {
            chapterGV.clearFocus();
            chapterOrder.requestFocus();
            isOrderDesc = !isOrderDesc;
        }
    }

    /**
     * Posts the user id as an integer with request type 115. finishQuery stores the returned days
     * and requests the pending chapter again. Without a network or a user id, only a toast is
     * shown.
     */
    public void getUserAccountInfo(String uid) {
        if (Utils.isConnect(this) && !TextUtils.isEmpty(uid)) {
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", Integer.parseInt(uid));
                exePostQureyForEncrypt("http://pay.comic-shop.example/TVUser/GetUserAccountInfo",
                        object.toString(), true, 115);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求章节内容
     */
    public void startSearch(String mid, String cid, String partVersion, String sourcePartUrl,
                            String monthtype, String currentprice) {
        // Marks the page as not loaded at once. This blocks the MENU and DOWN actions and the
        // bottom check until onPageFinished runs for the new content.
        isLoadFinish = false;
        loadingPro.setVisibility(View.VISIBLE);
        webview.clearHistory();
        if (Utils.isConnect(this)) {
            reqParam.clear();
            bookid = mid;
            partid = cid;
            JSONObject object = new JSONObject();
            try {
                object.put("bookid", mid);
                object.put("partid", cid);
                object.put("width",
                        String.valueOf(ScreenUtils.getScreenWidth(this)));
                // Only part version 3 sends the chapter's source URL with its version. Any other
                // value, or none, is sent as version "1". The monthtype and currentprice arguments
                // are not put into the request.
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
                // Reply type 4 is handled by parserContent through finishQuery.
                exePostQureyForEncrypt("http://api.comic-data.example/comic_v2/comicsread",
                        object.toString(), false, 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the whole chapter list for the book, with the user id or an empty string. Reply
     * type 3 then starts loading the current chapter. Without a network nothing is sent and no
     * message is shown.
     */
    private void getPartList() {
        if (Utils.isConnect(this)) {
            reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("bookid", bookid);
                String user = Constant.user.uid;
                object.put("userid",
                        TextUtils.isEmpty(user) ? "" : user);
                exePostQureyForEncrypt("http://api.comic-data.example/comic_v2/partlistbybook_v4",
                        object.toString(), false, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String result, int type) {
        super.finishQuery(result, type);
        // A null result and any exception thrown while handling a reply both end in the same
        // generic server-error toast.
        if (result == null) {
            showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            try {
                String code = Utils.getJsonStr(result, "code");
                if ("200".equals(code)) {
                    switch (type) {
                        case 4://章节内容
                            parserContent(result);
                            break;
                        case 3://阅读目录
                            parserPartList(result);
                            // The first chapter load is chained to the list reply. It uses
                            // partInfoBean as matched by parserPartList. If no entry had the
                            // current partnumber, partInfoBean is still null here, and the
                            // exception ends in the catch below.
                            this.startSearch(bookid, partid,
                                    partVersion, sourcePartUrl, partInfoBean.monthtype,
                                    partInfoBean.currentprice);
                            break;
                        case 115:
                            String info = JsonUtils.getJsonStr(result, "info");
                            if (!TextUtils.isEmpty(info)) {
                                userAccountBean = JsonUtils.jsonStrToBean(info, UserAccountBean.class);
                                // Takes the remaining days from the account reply, then requests
                                // the chapter recorded in nextPartId again.
                                this.days = userAccountBean.days;
                                this.isFreeChapter(nextPartId);
                            } else {
                                CrashHandler.dealWithException(this, "code" + "=" + "resolve json error" + "," + "userid" + "=" + Constant.user.uid + "requestName" + "=" + "GetUserAccountInfo",
                                        "pay_error", "PayOrder");
                            }
                            break;
                    }
                } else {
                    String code_msg = Utils.getJsonStr(result, "code_msg");
                    showMsg(code_msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 解析章节列表
     */
    private void parserPartList(String result) {
        String info = Utils.getJsonStr(result, "info");
        String bookPartList = Utils.getJsonStr(info, "bookPartList");
        List<PartInfoBean> list = JsonUtils.jsonStrToList(bookPartList, new TypeToken<ArrayList<PartInfoBean>>()
        {}.getType());
        // The size is taken before the null check, so the loop below has a bound; a null list
        // returns before any state changes.
        int size = list == null ? 0 : list.size();

        if (list == null) {
            return;
        }

        // The static list is cleared first. After the first call it is the same object as
        // allPartListDesc, so both clears empty one list before it is refilled.
        Constant.bookDownInfolist.clear();
        allPartList.clear();
        allPartListDesc.clear();
        allPartListDesc.addAll(list);
        // The shared static now points at this activity's descending list. Chapter stepping and
        // the back-key cleanup act on it directly.
        Constant.bookDownInfolist = allPartListDesc;
        // Reverses the parsed list in place after it has been copied into allPartListDesc, so
        // allPartList and the search loop below both see ascending order.
        Collections.reverse(list);
        allPartList.addAll(list);

        if (isOrderDesc) {
            chapterAdapter.setPartList(allPartListDesc);
        } else {
            chapterAdapter.setPartList(allPartList);
        }
        chapterAdapter.notifyDataSetChanged();

        // Finds the bean whose part number matches the chapter from the Intent; the first match
        // wins. If none matches, partInfoBean keeps its previous value.
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(partnumber, list.get(i).getPartnumber())) {
                partInfoBean = list.get(i);
                return;
            }
        }
    }

    private void parserContent(String result) {
        String info = Utils.getJsonStr(result, "info");
        if (TextUtils.isEmpty(info)) {
            showToast(getString(R.string.detail_net_error));
        } else {
            String pages = Utils.getJsonStr(info, "pages");
            Type listType = new TypeToken<List<SourceReadBean>>()
            {
            }.getType();

            Gson gson = new Gson();
            // Gson turns the "pages" array into page beans. A null or empty result shows the
            // network-error toast and leaves the currently shown chapter in place.
            List<SourceReadBean> list = gson.fromJson(pages, listType);

            if (list == null || list.isEmpty() || list.size() < 1) {
                showToast(getString(R.string.detail_net_error));
                return;
            }

            // readList is replaced only after a non-empty parse. addReadHistory stores its first
            // image URL as the page URL.
            readList.clear();
            readList.addAll(list);
            setImageWebInfo(readList);
            setLayoutShow(false);
        }
    }

    private void setImageWebInfo(List<SourceReadBean> list) {
        // websurplus is reset to 1 for the new chapter. The DOWN key relies on it for the last
        // partial step.
        websurplus = 1;
        data = null;
        data = new StringBuilder();
        // The universal rule pulls every element up by one pixel with no padding or border, so
        // stacked images meet without a visible seam.
        data.append(
                "<html><head><style>\n" +
                "*{\n" +
                "margin-top:-1px;\n" +
                "padding:0;\n" +
                "border:none;\n" +
                "outline:none;\n" +
                "}\n" +
                "</style></head><body>");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each page becomes one full-width image in list order. Escaping the URL keeps quote
            // or angle-bracket characters from breaking out of the src attribute.
            data.append("<img width=\"100%\" src=\"");
            // 图片地址转义后再写入HTML属性
            data.append(TextUtils.htmlEncode(String.valueOf(list.get(i).imgurl)));
            data.append("\">");
        }
        data.append("</body></html>");

        // Loads from a string with no base URL, so the image sources must be absolute.
        webview.loadDataWithBaseURL(null, data.toString(), "text/html", "utf-8", null);

        webview.setWebViewClient(webViewClient);
    }

    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Now that the content exists, it marks the page as loaded, hides the spinner and
            // restores the saved offset (0 after a chapter change). partInfoBean is then committed
            // as the current chapter, and the title shows its name.
            isLoadFinish = true;
            loadingPro.setVisibility(View.INVISIBLE);
            webview.scrollTo(0, readposition);
            updateDBData(partInfoBean);
            bookChapterName.setText(partnum);
            // Resumes auto reading on the new chapter if the user had it on. isFreeChapter turned
            // it off when the request started.
            if (isAutoReadState) {
                isAutoRead = true;
                sendMsg();
                isAutoReadState = true;
            }

        }
    }

    /**
     * Starts the tick loop from zero, so the first scroll on a loop comes a full interval
     * (6000/speed ms) after it starts. The null check covers calls after freeResource has dropped
     * the handler.
     */
    public void sendMsg() {
        if (handler != null) {
            speedTime = 0;
            msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    // 读取已阅读章节
    private void updataReadPart() {
        Cursor cursor = null;
        try {
            cursor = dbo.queryBySql("select * from MY_COLLECTION where MID = ?",
                    new String[]{bookid});
            // Only the first matching row is read. With no row, or if the query throws, readCount
            // stays 0 and readPart stays null. The cursor is always closed in finally.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
                readPart = cursor.getString(cursor.getColumnIndex("READPART"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void nextPart() {
        // An empty shared list shows the "no more chapters" toast and returns without changing
        // anything.
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(partnumber)) {
            return;
        }
        // The list is descending, so index 0 is the highest-numbered chapter. Being on it means
        // there is no next chapter.
        if (partnumber.equals(Constant.bookDownInfolist.get(0).getPartnumber())) {
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
        } else {
            // Looks up the neighbour with the next higher number (index - 1 in the descending
            // list). It is then made pending and requested; it becomes current after its page
            // loads.
            int index = findBookIndex(partnumber, 1);
            if (index != -1) {
                PartInfoBean pib = Constant.bookDownInfolist.get(index);
                toMiguAcitvity(viewtype, pib.sourceparturl, bookname, pib.getName());
                partInfoBean = pib;
                sourcePartUrl = pib.getSourceparturl();
                isFreeChapter(pib.getPart_id());

                // Tracks up to 6 distinct chapters while the "readpreset" preference is on
                // (default true). Commas are added around both sides so "12" is not found inside
                // "112". For example, readPart "3,4" with part 5 gives ",3,4," without ",5,", so
                // it becomes "3,4,5" and readCount goes up by one.
                if (readCount < 6 && getLocalBoolean("readpreset", true)) {
                    if (!TextUtils.isEmpty(readPart)) {
                        if (("," + readPart + ",").indexOf("," + pib.getPart_id() + ",") == -1) {// 如果readPart没有包含这个partId
                            readCount++;
                            readPart = readPart + "," + pib.getPart_id();
                        }
                    } else {
                        readCount++;
                        readPart = pib.getPart_id();
                    }
                }
            }
        }
    }

    private void previousPart() {
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(partnumber)) {
            return;
        }
        // The last entry of the descending list is the lowest-numbered chapter, so there is
        // nothing before it.
        if (partnumber.equals(Constant.bookDownInfolist.get(Constant.bookDownInfolist.size() - 1).getPartnumber())) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        } else {
            int index = findBookIndex(partnumber, 0);
            if (index != -1) {
                PartInfoBean pib = Constant.bookDownInfolist.get(index);
                toMiguAcitvity(viewtype, pib.sourceparturl, bookname, pib.getName());
                partInfoBean = pib;
                sourcePartUrl = pib.getSourceparturl();
                isFreeChapter(pib.getPart_id());
            }
        }
    }

    /**
     * Called from onPageFinished, so the chapter fields change only once the new content has been
     * shown. Chapter steps made before that still work from the old partnumber.
     */
    private void updateDBData(PartInfoBean pib) {
        partid = pib.getPart_id();
        partnumber = pib.getPartnumber();
        partnumdesc = pib.getName();
        partnum = partnumdesc;
        sourcePartUrl = pib.getSourceparturl();
        Constant.ifChangeScreen = true;
    }

    /**
     * 在倒序章节列表中二分查找，返回相邻章节的位置
     */
    private int findBookIndex(String partNumber, int isAdd) {
        // Binary search over the descending list, comparing part numbers as ints. Each entry must
        // hold a numeric part number. With numbers [5,4,3,2,1] and "4": mid 2 holds 3, and 4 > 3
        // moves j to 1; mid 0 holds 5, so ind moves to 1; mid 1 matches. The result is then 2 for
        // the previous chapter or 0 for the next.
        int ind = 0;
        int index = -1;
        int j = Constant.bookDownInfolist.size() - 1;
        while (ind <= j) {
            int mid = (ind + j) / 2;
            if (partNumber.equals(Constant.bookDownInfolist.get(mid).getPartnumber())) {
                // The returned neighbour index is not range-checked here. The callers first make
                // sure the current chapter is not at the matching end of the list.
                if (isAdd == 0)// 上一章
                {
                    index = mid + 1;
                } else {
                    index = mid - 1;
                }
                break;
            }
            if (Integer.parseInt(partNumber) > Integer.parseInt(Constant.bookDownInfolist.get(mid).getPartnumber())) {
                j = mid - 1;
            } else {
                ind = mid + 1;
            }
        }
        return index;
    }

    private void isFreeChapter(String partid) {
        // Stops auto reading and clears the saved offset before the request, so the new chapter
        // opens at the top. isAutoReadState is kept, so onPageFinished can resume auto reading.
        // The id is stored for the type 115 reply to request again.
        isAutoRead = false;
        readposition = 0;
        this.nextPartId = partid;
        this.startSearch(bookid, partid,
                partVersion, sourcePartUrl, partInfoBean.monthtype,
                partInfoBean.currentprice);
    }

    @Override
    public void onResume() {
        // Restarts the auto-scroll loop on return if the page was loaded and auto reading was on,
        // or had been turned on before.
        if (isLoadFinish) {// 页面加载完成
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
        // Clearing isAutoRead ends the Handler loop after its next tick, because handleMessage
        // only reposts while the flag is set.
        isAutoRead = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Back-key exits have already saved history in dispatchKeyEvent; other ways of leaving
        // save it here.
        if (!clickKeyBack) {
            this.addReadHistory();
        }

        // The collection row is updated only once some read parts are known. The row is matched on
        // the book id, and the current part id is stored as an int.
        if (!TextUtils.isEmpty(readPart)) {
            ContentValues values = new ContentValues();
            values.put("READPART", readPart);// 保存阅读章节part
            values.put("READCOUNT", readCount);// 保存已阅读章节数
            values.put("cid", Integer.parseInt(partid));
            values.put("cname", partnum);
            values.put("cnum", partnumber);
            values.put("readtime", Utils.toLocalDate(new Date()));// 当前阅读时间
            dbo.updateData(TABLE_NAME_COLLECTION, values, "mid=?",
                    new String[]{bookid});
        }

        super.onStop();
    }

    /**
     * 退出时候添加 书籍阅读历史
     */
    private void addReadHistory() {
        String pageurl = null;
        if (readList != null && !readList.isEmpty()) {
            // The first page's image URL identifies the page. "00" is stored when no pages have
            // been loaded.
            pageurl = readList.get(0).imgurl;
        } else {
            pageurl = "00";
        }
        ContentValues cv = new ContentValues();
        cv.put("clickpid", 1);
        cv.put("pageurl", pageurl);
        cv.put("partversion", partVersion);
        cv.put("sourceparturl", sourcePartUrl);
        cv.put("cid", Integer.parseInt(partid));
        cv.put("cname", partnum);
        cv.put("cnum", partnumber);
        // clickFeedBack is false while the full-width layout is active. The offset is then scaled
        // back to the centered layout, so 1920 is stored as 720 and a restart, which always opens
        // centered, lands on the same page.
        if (!clickFeedBack) {// 全屏时按居中宽度换算滚动位置
            cv.put("readposition", webview.getScrollY() * 720 / 1920);
        } else {
            cv.put("readposition", webview.getScrollY());
        }

        cv.put("readtime", Utils.toLocalDate(new Date()));// 当前阅读时间
        dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?", new String[]{bookid});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.freeResource();
        // After the activity is torn down, the analytics session is closed and the whole process
        // exits.
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    private void freeResource() {
        if (handler != null) {
            // Dropping queued messages before the WebView is destroyed keeps any pending
            // auto-scroll or refresh message from reaching it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (webview != null) {
            webview.clearHistory();
            webview.removeAllViews();
            // The WebView is detached from its parent before destroy() is called.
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
}
