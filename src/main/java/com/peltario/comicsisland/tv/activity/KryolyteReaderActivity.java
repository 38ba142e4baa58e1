/*
 * Shows one comic chapter on a TV screen and moves through it with remote-control keys, in one of
 * two modes. In the paged mode, images are paired into left/right spreads in a ViewPager; in the
 * list mode (sizetype "4"), images scroll in a ListView. The intent bundle sets the book, chapter
 * and start page, and startSearch requests the pages. finishQuery lays those pages out and then
 * requests the chapter list, which is shared through Constant.bookDownInfolist and drives
 * nextPart, previousPart and the chapter grid. The menu key toggles an overlay with auto-read
 * speeds, the chapter grid and a progress seek bar, while a PagerThread ticks page numbers into
 * the main-thread handler. Reading position is written to the MY_HISTORY and MY_COLLECTION tables
 * on back, on stop and on each chapter change.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.unit.weight.EndViewPager;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.FixedSpeedScroller;
import com.peltario.comicsisland.tv.view.PageTransformer.DepthPageTransformer;
import com.peltario.comicsisland.tv.view.VerticalSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for the overlay buttons and both seek bars, and
 * onClick dispatches on the view id.
 */
public class KryolyteReaderActivity extends BaseActivity implements
        OnClickListener {

    /**
     * 字段信息
     */
    private int focusSpeedPosition = -1;//选中的是哪个自动播放按钮，0,1,2,3,4
    /**
     * Works with focusSpeedPosition: the blue focus frame is drawn on a speed row only while the
     * speed list itself holds focus, so a stale position draws nothing.
     */
    private boolean selSpePosFoc = false;//是否获取焦点
    /**
     * Index into the five-entry speed list that is drawn as chosen; onClick for auto_read_on
     * resets it to 1.
     */
    private int selectSpeedPosition = 1;//默认播放速度为2
    private int focusChapterPosition = -1;//选中的是哪个章节按钮
    private boolean selChaPosFoc = false;//章节列表是否获取焦点
    /**
     * Grid index of the chapter being read. It depends on the grid order: partnumber minus 1 when
     * ascending, chapter count minus partnumber when descending.
     */
    private int selectChapterPosition = -1;//选中的章节
    //图片信息
    private List<SourceReadBean> readList = new ArrayList<SourceReadBean>();// 所有图片集合（非漫画模式）
    /**
     * Parallel to readList_Right: index i is spread i. Both lists are rebuilt together by
     * setListInfo and always have the same length.
     */
    private List<SourceReadBean> readList_Left = new ArrayList<SourceReadBean>();// 左页图片信息
    /**
     * A right entry's pageNum doubles as a marker: -1 means a blank right page, -2 means the
     * spread has no right half; any positive value is a real page number.
     */
    private List<SourceReadBean> readList_Right = new ArrayList<SourceReadBean>();// 右页图片信息
    private String sourcePartUrl = "";
    private final String STATE_POSITION = "STATE_POSITION";
    private Intent intent;
    public DatabaseOperator dbo;
    private final String TABLE_NAME_HISTORY = "MY_HISTORY";// 记录我的历史
    private final String TABLE_NAME_COLLECTION = "MY_COLLECTION";// 记录我的收藏
    /**
     * Counts chapters reached through nextPart, capped there at 6, and is written back to
     * MY_COLLECTION in onStop.
     */
    private int readCount = 0;//阅读章节数
    /**
     * Comma-joined part ids already counted in readCount, so revisiting a part does not count
     * twice.
     */
    private String readPart;//阅读章节id，逗号连接
    private String sourceName;
    private String partnumber;//章节
    private String partnum;//章节
    private String partnumdesc = "";
    private String fromDetail;//是否来自漫画详情 detail
    private boolean isCollection = false;
    private String bigbook_name;//漫画名
    private String bigbook_id;
    private String book_id;
    private String source_name;
    private String totalpart;
    private PartInfoBean partInfoBean;
    /**
     * Chapter list in server order. findBookIndex relies on it being sorted by descending
     * partnumber; after a chapter-list response, Constant.bookDownInfolist refers to this same
     * list object.
     */
    private ArrayList<PartInfoBean> allPartListDesc = new ArrayList<PartInfoBean>();
    /**
     * Reversed copy of allPartListDesc, shown in the grid when ascending order is chosen.
     */
    private ArrayList<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();
    /**
     * Taken from the intent and only passed along when nextPart or previousPart switch chapters.
     */
    private String viewtype = null;//intent传过来的
    private String bookid;
    private String partid;
    private String bookname;
    private String partVersion;
    private String sizetype;

    private RelativeLayout rootLayout;

    //初始化界面
    private RelativeLayout topLayout;
    private TextView bookName;//漫画标题
    private TextView bookChapterName;//章节标题
    private TextView autoReadBg;//自动模式背景
    private TextView autoReadBtn;//自动模式开关
    private TextView selectChapterBg;//章节列表背景
    private TextView selectChapterBtn;//章节列表
    private RelativeLayout bottomLayout;//进度栏底部
    private SeekBar horizontalSeekBar;//拖动条
    private RelativeLayout rightLayout;//进度栏右边
    private VerticalSeekBar verticalSeekBar;//拖动条
    private LinearLayout autoReadLayout;//自动播放
    private TextView autoReadOnBg;//自动模式背景
    private TextView autoReadOnBtn;
    private ListView autoReadSpeedLV;
    private AutoReadSpeedAdapter autoReadSpeedAdapter;
    private RelativeLayout chooseChapterLayout;//章节列表
    private ImageView chapterOrderSign;
    private TextView chapterOrder;//章节排订
    private GridView chapterGV;
    private ChapterAdapter chapterAdapter;
    private ImageView linkImage;//链接聚合页
    //漫画模式
    private RelativeLayout ordinaryReaderLayout;
    private TextView pageNumLeft;//页数左
    private TextView pageNumRight;//页数右
    private EndViewPager pagePager;//图片阅读器
    private ImagePagerAdapter pageAdapter;//图片适配器
    //非漫画模式
    private RelativeLayout itemReaderLayout;
    private ListView itemReaderLV;
    private ItemReaderAdapter itemReaderAdapter;
    //进度条布局参数
    private RelativeLayout.LayoutParams paramsPageNo;
    private RelativeLayout.LayoutParams paramsPager;
    private RelativeLayout.LayoutParams paramsHorizontalSeekBar;
    private RelativeLayout.LayoutParams paramsVerticalSeekBar;

    private String readPid;
    private String readPartId = "-1";
    /**
     * 1-based spread number in paged mode. previousPart sets it to -1, which means "last page" and
     * is resolved once the new chapter's page count is known in finishQuery.
     */
    private int pagerNo = 1;//记录第几页
    /**
     * 1-based row number in list mode, with the same -1 meaning as pagerNo.
     */
    private int itemPagerNo = 1;//非漫画模式
    private int firstVisiblePosition = 0;
    /**
     * Number of spreads, not images: with six images paired two by two it is 3.
     */
    private int totalPagerCount;//图片总数，左页
    /**
     * Filled lazily in dispatchKeyEvent or when pages arrive, and used to detect the last row and
     * to size the vertical seek bar.
     */
    private int totalItemCount;//非漫画模式
    /**
     * Makes dispatchKeyEvent read the list adapter's count once per chapter; nextPart and
     * previousPart set it back to true.
     */
    private boolean getCountFlag = true;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Read from the "link_page" preference, so the overlay image appears only until the first key
     * press ever, which stores false.
     */
    private boolean clickLinkPage = true;//初次进入显示的聚合页
    /**
     * Argument for the next menu-key call to setLayoutShow; after each call it holds the opposite
     * of the state just shown, so the menu key toggles.
     */
    private boolean click = true;//是否显示
    private boolean isPageTurning;//是否正在翻页
    private boolean clickAuto = true;//自动模式
    private boolean clickChapter = true;
    private boolean isOrderDesc = true;//排序 true 降序
    /**
     * True only while a seek bar holds focus; the D-pad handlers move the progress cursor only
     * then.
     */
    private boolean proFlag = false;//进度条变色
    /**
     * 1-based cursor on the seek bar. D-pad keys move it without changing the page, and clicking
     * the seek bar jumps to it.
     */
    private int proPosition = 1;

    private boolean isOrdinaryComic = true;//true 漫画模式,false非漫画
    private boolean isAutoRead = false;

    /**
     * Milliseconds between automatic page turns in paged mode; a speed pick sets it to (index + 1)
     * * 5000.
     */
    private int speed = 5000;//播放频率
    /**
     * Milliseconds between automatic scrolls in list mode, set to (index + 1) * 1000.
     */
    private int speedItem = 1000;
    private PagerThread thread;
    private long clickBackTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kryolyte_reader);
        options = new ImageLoadConfig().getOptions(0, true,
                ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.ALPHA_8);
        dbo = DatabaseOperator.getInstance(getApplicationContext());
        // The database must be open before updataReadPart queries MY_COLLECTION below.
        dbo.openDatabase();
        getDataFromIntent();

        try {
            initView();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Runs after getDataFromIntent because the collection query is keyed by bookid.
        updataReadPart();
        // Only sends the page request; the layout is filled when the reply reaches finishQuery
        // with flag 4.
        startSearch(bookid, partid, partVersion, sourcePartUrl);
    }

    private void getDataFromIntent() {
        intent = getIntent();
        // Every field below comes from the "readinfo" bundle. If that bundle is absent, all of
        // them keep their defaults and bookid stays null.
        Bundle bundle = intent.getBundleExtra("readinfo");
        if (bundle != null) {
            viewtype = bundle.getString("viewtype");
            bigbook_id = bundle.getString("bigbookid");
            partVersion = bundle.getString("partversion");
            sourcePartUrl = bundle.getString("sourceparturl");
            sizetype = bundle.getString("sizetype");
            bookid = bundle.getString("bookid");
            partid = bundle.getString("partid");
            bookname = bundle.getString("bookname");
            partnum = bundle.getString("partnum");
            partnumdesc = partnum;
            partnumber = bundle.getString("partnumber");
            // An empty chapter number falls back to "1". A non-numeric one makes parseInt throw
            // and stops onCreate.
            if (TextUtils.isEmpty(partnumber)) {
                partnumber = "1";
            }
            // Example: partnumber "7" gives grid index 6, which matches ascending order;
            // setChapterOrder recomputes it when the grid is shown.
            selectChapterPosition = Integer.parseInt(partnumber) - 1;//章节选中位置
            fromDetail = bundle.getString("detail");
            // Defaults to the first page when no saved position is passed.
            pagerNo = bundle.getInt("pagerPosition", 1);
            // sizetype "4" picks list mode, and the passed page becomes the starting row instead
            // of a spread.
            if (!TextUtils.isEmpty(sizetype) && TextUtils.equals(sizetype, "4")) {
                isOrdinaryComic = false;
                itemPagerNo = pagerNo;
                proPosition = itemPagerNo;
            } else {
                proPosition = pagerNo;
            }
            // Book details from a second "bookinfo" bundle are read only when "detail" is
            // "detail"; they replace viewtype and bigbook_id taken from "readinfo".
            if (!TextUtils.isEmpty(fromDetail) && TextUtils.equals(fromDetail, "detail")) {
                Bundle books = intent.getBundleExtra("bookinfo");
                if (books != null) {
                    viewtype = books.getString("viewtype");
                    sourceName = books.getString("sourceName");
                    bigbook_name = books.getString("bigbook_name");
                    bigbook_id = books.getString("bigbook_id");
                    book_id = books.getString("book_id");
                    source_name = books.getString("source_name");
                    totalpart = books.getString("totalpart");
                    isCollection = books.getBoolean("isCollection");
                }
            }
        }

    }

    private void initView() throws NoSuchFieldException {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // The overlay image covers the whole root layout and is removed by the first key in
        // dispatchKeyEvent.
        clickLinkPage = getLocalBoolean("link_page", true);
        if (clickLinkPage) {
            linkImage = new ImageView(KryolyteReaderActivity.this);
            linkImage.setImageResource(R.drawable.link_page);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            linkImage.setLayoutParams(lp);
            rootLayout.addView(linkImage);
        }
        topLayout = (RelativeLayout) findViewById(R.id.top_);
        bookName = (TextView) findViewById(R.id.book_title_name);
        bookName.setText(bookname);
        bookChapterName = (TextView) findViewById(R.id.book_title_chapter);
        bookChapterName.setText(partnum);
        autoReadBg = (TextView) findViewById(R.id.auto_reader_bg);
        autoReadBtn = (TextView) findViewById(R.id.auto_reader);
        selectChapterBg = (TextView) findViewById(R.id.choose_chapter_bg);
        selectChapterBtn = (TextView) findViewById(R.id.choose_chapter);
        ordinaryReaderLayout = (RelativeLayout) findViewById(R.id.ordinary_reader_layout);
        pageNumLeft = (TextView) findViewById(R.id.page_num_left);
        pageNumRight = (TextView) findViewById(R.id.page_num_right);
        pagePager = (EndViewPager) findViewById(R.id.image_viewpager);
        // Keeps up to three spreads on each side of the current one attached, so nearby images are
        // already loading.
        pagePager.setOffscreenPageLimit(3);
        pagePager.setOnPageChangeListener(mOnPageChangeListener);
        pagePager.setPageTransformer(true, new DepthPageTransformer());

        //限制滑动速度
        Field mField;
        try {
            // The pager's private mScroller field is replaced through reflection with a
            // FixedSpeedScroller, so every page change animates for 1000 ms with an accelerating
            // curve. Any failure is printed and the default scroller stays.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(
                    pagePager.getContext(),
                    new AccelerateInterpolator());
            mScroller.setmDuration(1000);
            mField.set(pagePager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemReaderLayout = (RelativeLayout) findViewById(R.id.item_reader_layout);
        itemReaderLV = (ListView) findViewById(R.id.item_reader_listview);
        autoReadLayout = (LinearLayout) findViewById(R.id.auto_read_frame);
        autoReadOnBg = (TextView) findViewById(R.id.auto_read_on_bg);
        autoReadOnBtn = (TextView) findViewById(R.id.auto_read_on);
        autoReadSpeedLV = (ListView) findViewById(R.id.speed_listview);
        chooseChapterLayout = (RelativeLayout) findViewById(R.id.choose_chapter_frame);
        chapterOrderSign = (ImageView) findViewById(R.id.chapter_order_sign);
        chapterOrder = (TextView) findViewById(R.id.chapter_order);
        chapterGV = (GridView) findViewById(R.id.chapter_gridview);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_);
        horizontalSeekBar = (SeekBar) findViewById(R.id.seekBar_horizontal);
        rightLayout = (RelativeLayout) findViewById(R.id.right_);
        verticalSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar_vertical);
        // Param objects are cached so setLayoutShow and the seek-bar focus listeners can resize or
        // move these views later.
        paramsPageNo = (RelativeLayout.LayoutParams) pageNumLeft.getLayoutParams();
        paramsPager = (RelativeLayout.LayoutParams) pagePager.getLayoutParams();
        paramsHorizontalSeekBar = (RelativeLayout.LayoutParams) horizontalSeekBar.getLayoutParams();
        paramsVerticalSeekBar = (RelativeLayout.LayoutParams) verticalSeekBar.getLayoutParams();

        // Must come after every findViewById above, because the listeners it installs touch those
        // views.
        setFocusInfo();

        autoReadBtn.setOnClickListener(this);
        selectChapterBtn.setOnClickListener(this);
        autoReadOnBtn.setOnClickListener(this);
        chapterOrder.setOnClickListener(this);


        //初始化时，快进后退
        horizontalSeekBar.setOnClickListener(this);
        verticalSeekBar.setOnClickListener(this);
    }

    /**
     * Builds the adapter for the current mode and wires focus and selection listeners. The focus
     * listeners also set explicit D-pad neighbours, so focus moves only among the overlay
     * controls.
     */
    private void setFocusInfo() {
        //适配器
        if (isOrdinaryComic) {
            pageAdapter = new ImagePagerAdapter();
            pagePager.setFocusable(true);
            pagePager.requestFocus();
        } else {
            itemReaderAdapter = new ItemReaderAdapter();
            itemReaderLV.setFocusable(true);
            itemReaderLV.requestFocus();
        }
        autoReadSpeedAdapter = new AutoReadSpeedAdapter();
        autoReadSpeedLV.setAdapter(autoReadSpeedAdapter);
        chapterAdapter = new ChapterAdapter();
        chapterGV.setAdapter(chapterAdapter);
        // The grid is still empty here; the chapter list fills it later in finishQuery, and
        // setChapterOrder sets the selection again when the panel opens.
        chapterGV.setSelection(selectChapterPosition);//第一次默认显示
        chapterGV.setSelector(new ColorDrawable(0));
        // Tracks the row under the D-pad cursor so getView can draw the focus frame on it.
        autoReadSpeedLV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                focusSpeedPosition = position;
                if (autoReadSpeedAdapter != null) {
                    autoReadSpeedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        chapterGV.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                focusChapterPosition = position;
                if (chapterAdapter != null) {
                    chapterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (isOrdinaryComic) {
            pagePager.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        } else {
            itemReaderLV.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        }
        // When the button gains focus, the controls that sit below it are made focusable,
        // depending on whether the speed panel is open. Up and left point back to the button
        // itself, so focus cannot leave the overlay that way.
        autoReadBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoReadLayout.getVisibility() == View.GONE) {
                        selectChapterBtn.setFocusable(true);
                        if (isOrdinaryComic) {
                            horizontalSeekBar.setFocusable(true);
                        } else {
                            verticalSeekBar.setFocusable(true);
                        }
                    } else {
                        autoReadSpeedLV.setFocusable(true);
                    }
                    autoReadBg.setVisibility(View.VISIBLE);
                    autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
                } else {
                    autoReadBg.setVisibility(View.INVISIBLE);
                    autoReadBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                }
                autoReadBtn.setNextFocusRightId(R.id.choose_chapter);
                if (autoReadLayout.getVisibility() == View.GONE) {
                    if (isOrdinaryComic) {
                        autoReadBtn.setNextFocusDownId(R.id.seekBar_horizontal);
                    } else {
                        autoReadBtn.setNextFocusDownId(R.id.seekBar_vertical);
                    }
                } else {
                    autoReadBtn.setNextFocusDownId(R.id.speed_listview);
                }
                autoReadBtn.setNextFocusLeftId(R.id.auto_reader);
                autoReadBtn.setNextFocusUpId(R.id.auto_reader);
            }
        });
        // Same pattern as the auto-read button. Down goes to the order toggle when the chapter
        // panel is open, and to the seek bar otherwise.
        selectChapterBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (chooseChapterLayout.getVisibility() == View.GONE) {

                        if (isOrdinaryComic) {
                            horizontalSeekBar.setFocusable(true);
                        } else {
                            verticalSeekBar.setFocusable(true);
                        }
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
                if (chooseChapterLayout.getVisibility() == View.GONE) {
                    if (isOrdinaryComic) {
                        selectChapterBtn.setNextFocusDownId(R.id.seekBar_horizontal);
                    } else {
                        selectChapterBtn.setNextFocusDownId(R.id.seekBar_vertical);
                    }
                } else {
                    selectChapterBtn.setNextFocusDownId(R.id.chapter_order);
                }
                selectChapterBtn.setNextFocusRightId(R.id.choose_chapter);
                selectChapterBtn.setNextFocusUpId(R.id.choose_chapter);
            }
        });
        // Up returns to the auto-read button; down and left stay on this button.
        autoReadOnBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoReadOnBg.setVisibility(View.VISIBLE);
                    autoReadOnBtn.setBackgroundResource(R.drawable.shape_reader_btn_focus_bg);
                } else {
                    autoReadOnBg.setVisibility(View.INVISIBLE);
                    autoReadOnBtn.setBackgroundResource(R.drawable.shape_reader_btn_bg);
                }
                autoReadOnBtn.setNextFocusRightId(R.id.speed_listview);
                autoReadOnBtn.setNextFocusUpId(R.id.auto_reader);
                autoReadOnBtn.setNextFocusDownId(R.id.auto_read_on);
                autoReadOnBtn.setNextFocusLeftId(R.id.auto_read_on);
            }
        });
        // The focus state feeds the adapter's frame drawing, so the list is redrawn on every focus
        // change.
        autoReadSpeedLV.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoReadOnBtn.setFocusable(true);
                    selSpePosFoc = true;
                } else {
                    selSpePosFoc = false;
                }
                if (autoReadSpeedAdapter != null) {
                    autoReadSpeedAdapter.notifyDataSetChanged();
                }
                autoReadSpeedLV.setNextFocusLeftId(R.id.auto_read_on);
                autoReadSpeedLV.setNextFocusRightId(R.id.speed_listview);
                autoReadSpeedLV.setNextFocusUpId(R.id.auto_reader);
                autoReadSpeedLV.setNextFocusDownId(R.id.speed_listview);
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
        // Redrawing on focus change adds or removes the blue frame on focusChapterPosition.
        chapterGV.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    chapterOrder.setFocusable(true);
                    selChaPosFoc = true;
                } else {
                    selChaPosFoc = false;
                }
                if (chapterAdapter != null) {
                    chapterAdapter.notifyDataSetChanged();
                }
                chapterGV.setNextFocusUpId(R.id.chapter_order);
                chapterGV.setNextFocusDownId(R.id.chapter_gridview);
                chapterGV.setNextFocusLeftId(R.id.chapter_gridview);
                chapterGV.setNextFocusRightId(R.id.chapter_gridview);
            }
        });

        // A focused horizontal bar grows from 37.5 dp to 56.5 dp tall and enables D-pad progress
        // moves through proFlag.
        horizontalSeekBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    paramsHorizontalSeekBar.height = DensityUtil.dip2px(KryolyteReaderActivity.this, 56.5f);
                    proFlag = true;
                } else {
                    paramsHorizontalSeekBar.height = DensityUtil.dip2px(KryolyteReaderActivity.this, 37.5f);
                    proFlag = false;
                }
                horizontalSeekBar.setLayoutParams(paramsHorizontalSeekBar);
                horizontalSeekBar.setNextFocusUpId(R.id.choose_chapter);
                horizontalSeekBar.setNextFocusDownId(R.id.seekBar_horizontal);
                horizontalSeekBar.setNextFocusLeftId(R.id.seekBar_horizontal);
                horizontalSeekBar.setNextFocusRightId(R.id.seekBar_horizontal);
            }
        });
        // The vertical bar grows in width instead. Left is routed to the chapter button, although
        // dispatchKeyEvent also handles that key itself.
        verticalSeekBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    paramsVerticalSeekBar.width = DensityUtil.dip2px(KryolyteReaderActivity.this, 56.5f);
                    proFlag = true;
                } else {
                    paramsVerticalSeekBar.width = DensityUtil.dip2px(KryolyteReaderActivity.this, 37.5f);
                    proFlag = false;
                }
                verticalSeekBar.setLayoutParams(paramsVerticalSeekBar);
                verticalSeekBar.setNextFocusUpId(R.id.seekBar_vertical);
                verticalSeekBar.setNextFocusDownId(R.id.seekBar_vertical);
                verticalSeekBar.setNextFocusLeftId(R.id.choose_chapter);
                verticalSeekBar.setNextFocusRightId(R.id.seekBar_vertical);
            }
        });
        // Picking a speed sets both intervals from one index. Example: index 2 gives 15000 ms per
        // spread and 3000 ms per list scroll.
        autoReadSpeedLV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                speed = (position + 1) * 5000;
                speedItem = (position + 1) * 1000;
                selectSpeedPosition = position;
                autoReadSpeedAdapter.notifyDataSetChanged();
                // One PagerThread is created on the first pick and then reused;
                // setLayoutShow(false) resumes it because isAutoRead is now true.
                if (thread == null) {
                    thread = new PagerThread();
                }
                isAutoRead = true;
                setLayoutShow(false);
            }
        });

        // A chapter tapped in the grid opens at page 1. The position refers to whichever order the
        // grid shows now, so the item is read from the adapter, not from a fixed list.
        chapterGV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                partInfoBean = (PartInfoBean) chapterAdapter.getItem(position);
                sourcePartUrl = partInfoBean.sourceparturl;
                partid = partInfoBean.getPart_id();
                partnum = partInfoBean.getName();
                partnumdesc = partnum;
                bookChapterName.setText(partnum);
                partnumber = partInfoBean.getPartnumber();
                if (isOrdinaryComic) {
                    pagerNo = 1;
                    proPosition = pagerNo;
                } else {
                    itemPagerNo = 1;
                    proPosition = itemPagerNo;
                }

                startSearch(bookid, partid, partVersion, sourcePartUrl);

                // partnumber was updated above, so later reorderings recompute this index from the
                // new chapter.
                selectChapterPosition = position;
                setLayoutShow(false);
                chapterAdapter.notifyDataSetChanged();
            }
        });
    }

    class ViewSpeedHoder {
        public RelativeLayout speedBg;
        public TextView speedBtn;
    }

    class ViewChapterHoder {
        public View chapterBg;
        public TextView chapterBtn;
    }

    /**
     * Holds a reference to one of the activity's chapter lists rather than a copy, so clearing
     * either list also empties the grid.
     */
    class ChapterAdapter extends BaseAdapter {
        private ArrayList<PartInfoBean> partList = new ArrayList<>();

        public void setPartList(ArrayList<PartInfoBean> partList) {
            this.partList = partList;
        }

        /**
         * Clears the list object it holds, which is allPartListDesc or allPartList once
         * setPartList has been called.
         */
        public void cleanList() {
            if (partList != null) {
                partList.clear();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return partList == null ? 0 : partList.size();
        }

        /**
         * Out-of-range positions return null instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            return partList != null && position >= 0 && position < partList.size() ? partList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View mConvertView, ViewGroup parent) {
            ViewChapterHoder hoder = null;
            PartInfoBean bean = partList.get(position);
            if (mConvertView == null) {
                hoder = new ViewChapterHoder();
                mConvertView = View.inflate(KryolyteReaderActivity.this, R.layout.item_reader_chapter_button, null);
                hoder.chapterBg = mConvertView.findViewById(R.id.choose_chapter_bg);
                hoder.chapterBtn = (TextView) mConvertView.findViewById(R.id.choose_chapter);
                mConvertView.setTag(hoder);
            } else {
                hoder = (ViewChapterHoder) mConvertView.getTag();
            }
            if (!TextUtils.isEmpty(bean.name)) {
                hoder.chapterBtn.setText(bean.name);
            }
            // Two separate highlights: a frame for the cell under the D-pad while the grid has
            // focus, and a filled background for the chapter being read.
            if (focusChapterPosition == position && selChaPosFoc) {
                hoder.chapterBg.setBackgroundResource(R.drawable.blue_frame_2);
            } else {
                hoder.chapterBg.setBackgroundResource(0);
            }
            if (selectChapterPosition == position) {
                hoder.chapterBtn.setBackgroundResource(R.drawable.shape_reader_btn_select_bg);
                hoder.chapterBtn.setTextColor(getResources().getColor(R.color.TV_color_C1_30));
            } else {
                hoder.chapterBtn.setBackgroundResource(R.drawable.shape_search_fillet_corner_btn_bg);
                hoder.chapterBtn.setTextColor(getResources().getColor(R.color.TV_color_C1));
            }
            return mConvertView;
        }
    }

    /**
     * Always five rows. Labels show 5 to 25 seconds in paged mode and 1 to 5 seconds in list mode,
     * matching the speed and speedItem formulas.
     */
    class AutoReadSpeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View mConvertView, ViewGroup parent) {
            ViewSpeedHoder hoder = null;
            if (mConvertView == null) {
                hoder = new ViewSpeedHoder();
                mConvertView = View.inflate(KryolyteReaderActivity.this, R.layout.item_reader_read_speed_button, null);
                hoder.speedBg = (RelativeLayout) mConvertView.findViewById(R.id.choose_speed_bg);
                hoder.speedBtn = (Button) mConvertView.findViewById(R.id.choose_speed);
                mConvertView.setTag(hoder);
            } else {
                hoder = (ViewSpeedHoder) mConvertView.getTag();
            }
            if (isOrdinaryComic) {
                hoder.speedBtn.setText((position + 1) * 5 + "S切换");
            } else {
                hoder.speedBtn.setText((position + 1) * 1 + "S切换");
            }
            if (focusSpeedPosition == position && selSpePosFoc) {
                hoder.speedBg.setBackgroundResource(R.drawable.blue_frame_2);
            } else {
                hoder.speedBg.setBackgroundResource(0);
            }
            if (selectSpeedPosition == position) {
                hoder.speedBtn.setBackgroundResource(R.drawable.shape_reader_btn_select_bg);
                hoder.speedBtn.setTextColor(getResources().getColor(R.color.TV_color_C1_30));
            } else {
                hoder.speedBtn.setBackgroundResource(R.drawable.shape_search_fillet_corner_btn_bg);
                hoder.speedBtn.setTextColor(getResources().getColor(R.color.TV_color_C1));
            }
            return mConvertView;
        }
    }

    /**
     * Supplies one image row per page in list mode.
     */
    class ItemReaderAdapter extends BaseAdapter {

        private List<SourceReadBean> itemReadList = new ArrayList<>();
        private int listCount = 0;

        /**
         * The count is taken once here, so the list reports its size as of this call until it is
         * set again.
         */
        public void setItemReadList(List<SourceReadBean> itemReadList) {
            this.itemReadList = itemReadList;
            listCount = itemReadList.size();
        }

        @Override
        public int getCount() {
            return itemReadList == null ? 0 : listCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View mConvertView, ViewGroup parent) {
            SourceReadBean bean = itemReadList.get(position);
            ItemReaderHoder hoder = null;
            if (mConvertView == null) {
                hoder = new ItemReaderHoder();
                mConvertView = View.inflate(KryolyteReaderActivity.this, R.layout.item_item_reader_image, null);
                hoder.itemImage = (ImageView) mConvertView.findViewById(R.id.item_reader);
                mConvertView.setTag(hoder);
            } else {
                hoder = (ItemReaderHoder) mConvertView.getTag();
            }
            imageLoader.displayImage(
                    bean.imgurl,
                    hoder.itemImage, options, null);
            return mConvertView;
        }
    }

    class ItemReaderHoder {
        public ImageView itemImage;
    }

    /*
     * 适配器
     */
    class ImagePagerAdapter extends PagerAdapter {

        /**
         * The two lists must be the same length; size is taken from the left list.
         */
        private List<SourceReadBean> leftPageUrlList = new ArrayList<SourceReadBean>();
        private List<SourceReadBean> rightPageUrlList = new ArrayList<SourceReadBean>();
        private LayoutInflater inflater;
        public int size = 0;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        public void setPageUrlList(List<SourceReadBean> LeftPageUrlList,
                                   List<SourceReadBean> RightPageUrlList) {
            this.leftPageUrlList = LeftPageUrlList;
            this.rightPageUrlList = RightPageUrlList;
            size = LeftPageUrlList.size();
        }

        // 获取图片列表的图片个数（父类方法）
        @Override
        public int getCount() {
            return leftPageUrlList != null ? size : 0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

        // 初始化界面（父类方法）
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = inflater.inflate(R.layout.item_viewpager_reader_image,
                    container, false);
            ImageView leftImage = (ImageView) itemView.findViewById(R.id.item_image_left);
            RelativeLayout rightlayout = (RelativeLayout) itemView.findViewById(R.id.item_right_layout);
            ImageView rightImage = (ImageView) itemView.findViewById(R.id.item_image_right);
            TextView rightView = (TextView) itemView.findViewById(R.id.item_textview_right);
            try {
                // The right entry's pageNum chooses the layout: -2 hides the whole right half, -1
                // shows the text placeholder instead of an image, and anything else loads the
                // right image. Any exception is printed and the page is still added, without
                // images.
                SourceReadBean leftBean = leftPageUrlList.get(position);
                SourceReadBean rightBean = null;
                imageLoader.displayImage(leftBean.imgurl, leftImage, options, null);
                if (-2 == rightPageUrlList.get(position).pageNum) {
                    rightlayout.setVisibility(View.GONE);
                } else if (-1 == rightPageUrlList.get(position).pageNum) {
                    rightImage.setVisibility(View.INVISIBLE);
                    rightView.setVisibility(View.VISIBLE);
                } else {
                    rightBean = rightPageUrlList.get(position);
                    imageLoader.displayImage(rightBean.imgurl, rightImage, options, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 集合添加图片控件
            container.addView(itemView);
            // 设置图片显示的视图
            return itemView;
        }

        // 销毁图片对象
        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView((View) object);
        }

        // 判断页卡，来解除destroyItem界面（父类方法）
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * A Handler built without a Looper is bound to the thread that creates it, here the main
     * thread building the activity, so page changes happen on the UI thread. msg.what carries the
     * 1-based page number posted by PagerThread.
     */
    private final Handler handler = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            try {
                if (isOrdinaryComic && pagePager != null) {
                    // Example with 12 spreads: what 12 shows item 11, and what 13 has run past the
                    // end, so the next chapter loads.
                    if (msg.what <= totalPagerCount) {
                        pagePager.setCurrentItem(msg.what - 1);
                    } else {
                        nextPart();
                    }
                } else if (!isOrdinaryComic && itemReaderLV != null) {
                    firstVisiblePosition = itemReaderLV.getFirstVisiblePosition();
                    // If the last visible row still extends below the list's bottom edge, there is
                    // more to scroll, so the list moves forward by four fifths of the screen.
                    // Otherwise the chapter is finished.
                    if (itemReaderLV.getChildAt(itemReaderLV.getLastVisiblePosition()
                            - itemReaderLV.getFirstVisiblePosition()).getBottom() > itemReaderLV.getHeight()) {
                        scrollVertical(itemReaderLV, KryolyteReaderActivity.this, screenHeight * 4 / 5);
                        // itemPagerNo follows the first visible row; when it already matches, the
                        // thread's counter value is used instead.
                        if (itemPagerNo != firstVisiblePosition + 1) {
                            itemPagerNo = firstVisiblePosition + 1;
                        } else {
                            itemPagerNo = msg.what;
                        }
                    } else {
                        nextPart();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /* 继承OnPageChangeListener 实现图片的滑动监听 */
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

        // Manual swipes and automatic turns both end up in onPageSelected, which keeps the
        // counters in line with the shown spread.
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setReaderPageNo(readList_Left.get(position).pageNum, readList_Right.get(position).pageNum);
            // Position is 0-based and pagerNo is 1-based, so position 0 is page 1;
            // Constant.currentPage shares it outside the activity.
            pagerNo = position + 1;
            proPosition = pagerNo;
            Constant.currentPage = pagerNo;
        }

    };

    /**
     * Right labels of 0 or below (the -1 and -2 markers) show as empty text.
     */
    private void setReaderPageNo(int LeftPageNo, int RightPageNo) {
        String pageLeftNo = LeftPageNo + "";
        String pageRightNo = "";
        if (RightPageNo > 0) {
            pageRightNo = RightPageNo + "";
        }
        pageNumLeft.setText(pageLeftNo);
        pageNumRight.setText(pageRightNo);
    }

    /**
     * 实现keydown事件
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling for the remote. The first key only dismisses the link overlay. Key-ups get
        // default handling. Key-downs act differently depending on whether the overlay (topLayout)
        // is shown: hidden, the arrows turn pages or chapters; shown, they move the seek-bar
        // cursor.
        boolean ret;
        if (clickLinkPage) {
            if (linkImage != null) {
                rootLayout.removeView(linkImage);
                linkImage = null;
            }
            clickLinkPage = false;
            setLocalBoolean("link_page", clickLinkPage);
            return true;
        } else {
            // List mode takes the row count here, once per chapter, because the adapter may have
            // been filled after the last reset.
            if (!isOrdinaryComic && getCountFlag) {
                if (itemReaderAdapter != null) {
                    totalItemCount = itemReaderAdapter.getCount();
                }
                getCountFlag = false;
            }
        }

        // All custom behaviour is on ACTION_DOWN, so holding a key repeats it through key-repeat
        // down events.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            //  其他键抬起事件响应
            ret = super.dispatchKeyEvent(event);
        } else {
            //  主要响应按键按下事件
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // In list mode, Right from the focused vertical bar is swallowed because that
                    // bar moves with Up and Down.
                    if (!isOrdinaryComic && proFlag && verticalSeekBar.isFocusable()) {
                        return true;
                    }
                    if (topLayout.getVisibility() == View.GONE) {
                        // Overlay hidden: Right on the last spread moves to the next chapter;
                        // otherwise the default handler turns the page.
                        if (pagerNo == totalPagerCount) {
                            nextPart();
                        }
                    } else {
                        // Overlay shown: the cursor moves forward at most to the last spread.
                        if (proFlag && horizontalSeekBar.isFocusable() && proPosition < totalPagerCount) {
                            setProgerss(true);
                        }
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isOrdinaryComic) {
                        if (topLayout.getVisibility() == View.GONE) {
                            // Left on the first spread (or on the -1 marker before it resolves)
                            // goes to the previous chapter.
                            if (pagerNo <= 1) {
                                previousPart();
                            }
                        } else {
                            if (proFlag && horizontalSeekBar.isFocusable() && proPosition > 1) {
                                setProgerss(false);
                            }
                        }
                        return super.dispatchKeyEvent(event);
                    } else {
                        // In list mode, Left from the focused vertical bar moves focus to the
                        // chapter button by hand and consumes the key.
                        if (proFlag && verticalSeekBar.isFocusable()) {
                            verticalSeekBar.clearFocus();
                            selectChapterBtn.requestFocus();
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isOrdinaryComic) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (topLayout.getVisibility() == View.GONE && itemReaderLV != null) {
                        try {
                            // At the very top (first row, top edge at 0) Up goes to the previous
                            // chapter; otherwise the list moves back by half a screen. An empty
                            // list makes getChildAt return null, which the catch absorbs.
                            if (itemReaderLV.getFirstVisiblePosition() == 0 && itemReaderLV.getChildAt(0).getTop() == 0) {
                                previousPart();
                            } else {
                                scrollVertical(itemReaderLV, KryolyteReaderActivity.this, -(screenHeight / 2));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (proFlag && verticalSeekBar.isFocusable() && proPosition > 1) {
                            setProgerss(false);
                        }
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isOrdinaryComic) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (topLayout.getVisibility() == View.GONE && itemReaderLV != null) {
                        try {
                            // Down loads the next chapter only when the last row is visible and
                            // its bottom fits inside the list; otherwise the list moves half a
                            // screen forward.
                            if (itemReaderLV.getLastVisiblePosition() == (totalItemCount - 1)
                                    && itemReaderLV.getChildAt(itemReaderLV.getLastVisiblePosition() - itemReaderLV.getFirstVisiblePosition()).getBottom() <= itemReaderLV.getHeight()) {
                                nextPart();
                            } else {
                                scrollVertical(itemReaderLV, KryolyteReaderActivity.this, (screenHeight / 2));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (proFlag && verticalSeekBar.isFocusable() && proPosition < totalItemCount) {
                            setProgerss(true);
                        }
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_MENU:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The menu key toggles the overlay. Right after it opens during auto
                        // reading, the list snaps to the row captured by setLayoutShow.
                        setLayoutShow(click);
                        if (isAutoRead && !click) {
                            itemReaderLV.setSelection(firstVisiblePosition);
                        }
                    }
                    // After the toggle, the menu key still goes to default handling below.
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // With the overlay hidden, Back saves the position and closes the reader; with
                    // it shown, Back only closes the overlay. Either way the key is consumed.
                    if (topLayout.getVisibility() == View.GONE) {
                        // Turns the -1 "last page" marker, or any value below 1, into page 1
                        // before saving.
                        if (pagerNo < 1 || itemPagerNo < 1) {
                            pagerNo = 1;
                            itemPagerNo = 1;
                            proPosition = pagerNo;
                        }
                        if (!isOrdinaryComic) {
                            // In list mode, the saved page is the first visible row, 1-based, and
                            // is also written as clickpid.
                            itemPagerNo = itemReaderLV.getFirstVisiblePosition() + 1;
                            pagerNo = itemPagerNo;
                        }
                        String pageurl;
                        // Stores the image URL of the saved page. "00" is stored when the page
                        // number does not fall inside the loaded pages.
                        if (isOrdinaryComic && readList_Left != null && !readList_Left.isEmpty() && pagerNo <= totalPagerCount && pagerNo > 0) {
                            pageurl = readList_Left.get(pagerNo - 1).imgurl;
                        } else if (!isOrdinaryComic && readList != null && !readList.isEmpty() && itemPagerNo <= totalItemCount && itemPagerNo > 0) {
                            pageurl = readList.get(itemPagerNo - 1).imgurl;
                        } else {
                            pageurl = "00";
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("clickpid", pagerNo);
                        cv.put("pageurl", pageurl);
                        cv.put("partversion", partVersion);
                        cv.put("sourceparturl", sourcePartUrl);
                        // partid must be numeric here, or parseInt throws out of the key handler.
                        cv.put("cid", Integer.parseInt(partid));
                        cv.put("cname", partnum);
                        cv.put("cnum", partnumber);
                        dbo.updateData("MY_HISTORY", cv, "mid=?", new String[]{bookid});
                        imageLoader.clearMemoryCache();
                        cleanList(Constant.bookDownInfolist);
                        this.finish();
                    } else {
                        setLayoutShow(false);
                    }
                    return true;
            }
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Positive y moves toward later rows and negative y moves back, because the value is negated
     * for trackMotionScroll. Called on the UI thread, runOnUiThread runs the scroll at once, which
     * setLayoutShow relies on.
     */
    public void scrollVertical(final ListView listView, Activity activity, final int y) {
        if (listView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 通过反射调用 ListView 的 trackMotionScroll 滚动指定距离
                    invokeMethod(listView, "trackMotionScroll", new Object[]{-y, -y}, new Class[]{int.class, int.class});
                }
            });
        }
    }

    /**
     * Walks from the object's class up to just below Object, so a non-public method declared in a
     * superclass such as AbsListView is found. It returns null when the method is missing or the
     * call throws; failures are printed.
     */
    public Object invokeMethod(Object p_oObject, String p_oMethodName, Object[] p_iParams, Class[] p_iParamType) {
        Object returnObj = null;
        if (null == p_oObject) return null;
        Method method = null;
        for (Class clz = p_oObject.getClass(); clz != Object.class; clz = clz.getSuperclass()) {//解决抽象控件的事件
            try {
                method = clz.getDeclaredMethod(p_oMethodName, p_iParamType);
                break;
            } catch (NoSuchMethodException | SecurityException e) {
                continue;
            }
        }
        if (method != null) {
            method.setAccessible(true);
            try {
                returnObj = method.invoke(p_oObject, p_iParams);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return returnObj;
    }

    /**
     * Moves the cursor by one and mirrors it onto the seek bar, whose progress is 0-based.
     * Example: 10 spreads with proPosition 3 going forward gives max 9 and progress 3. Callers
     * check the bounds first; the shown page changes only when the bar is clicked.
     */
    private void setProgerss(boolean go_forward) {
        if (go_forward) {
            proPosition++;
        } else {
            proPosition--;
        }
        if (isOrdinaryComic) {
            horizontalSeekBar.setMax(totalPagerCount - 1);
            horizontalSeekBar.setProgress(proPosition - 1);
        } else {
            verticalSeekBar.setMax(totalItemCount - 1);
            verticalSeekBar.setProgress(proPosition - 1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The auto-read button toggles the speed panel. While the panel is open, the chapter
            // button and seek bar lose focusability so the D-pad stays in the panel.
            case R.id.auto_reader:
                chooseChapterLayout.setVisibility(View.GONE);
                if (clickAuto) {
                    autoReadLayout.setVisibility(View.VISIBLE);
                    autoReadSpeedLV.setSelection(selectSpeedPosition);
                } else {
                    autoReadLayout.setVisibility(View.GONE);
                }
                autoReadSpeedLV.setFocusable(clickAuto);
                clickAuto = !clickAuto;
                selectChapterBtn.setFocusable(clickAuto);
                if (isOrdinaryComic) {
                    horizontalSeekBar.setFocusable(clickAuto);
                } else {
                    verticalSeekBar.setFocusable(clickAuto);
                }
                break;
            // The chapter button toggles the chapter panel after logging an analytics event; false
            // keeps the current order and only recomputes the highlighted chapter.
            case R.id.choose_chapter:
                MobclickAgent.onEvent(KryolyteReaderActivity.this, "comicisland_tv_reader", KryolyteReaderActivity.this.getString(R.string.choose_chapter_count));
                autoReadLayout.setVisibility(View.GONE);
                if (clickChapter) {
                    chooseChapterLayout.setVisibility(View.VISIBLE);
                    setChapterOrder(isOrderDesc, false);
                } else {
                    chooseChapterLayout.setVisibility(View.GONE);
                }
                chapterOrder.setFocusable(clickChapter);
                clickChapter = !clickChapter;
                chapterGV.setFocusable(clickChapter);
                autoReadBtn.setFocusable(clickChapter);
                if (isOrdinaryComic) {
                    horizontalSeekBar.setFocusable(clickChapter);
                } else {
                    verticalSeekBar.setFocusable(clickChapter);
                }
                break;
            // Stops automatic reading: the thread is parked, not ended, and a later speed pick
            // resumes it.
            case R.id.auto_read_on:
                MobclickAgent.onEvent(KryolyteReaderActivity.this, "comicisland_tv_reader", KryolyteReaderActivity.this.getString(R.string.auto_reader_on_count));
                selectSpeedPosition = 1;
                autoReadSpeedAdapter.notifyDataSetChanged();
                if (thread != null) {
                    thread.mysuspend();
                    isAutoRead = false;
                }
                setLayoutShow(false);
                break;
            case R.id.chapter_order:
                MobclickAgent.onEvent(KryolyteReaderActivity.this, "comicisland_tv_reader", KryolyteReaderActivity.this.getString(R.string.order_desc_result));
                // Passing the flipped order with true also flips isOrderDesc inside
                // setChapterOrder.
                setChapterOrder(!isOrderDesc, true);
                break;
            case R.id.seekBar_horizontal:
                MobclickAgent.onEvent(KryolyteReaderActivity.this, "comicisland_tv_reader", KryolyteReaderActivity.this.getString(R.string.pro_point));
                setLayoutShow(false);
                // Jumps the pager to the cursor. proPosition is 1-based and the pager index
                // 0-based.
                pagePager.setCurrentItem(proPosition - 1);
                break;
            case R.id.seekBar_vertical:
                MobclickAgent.onEvent(KryolyteReaderActivity.this, "comicisland_tv_reader", KryolyteReaderActivity.this.getString(R.string.pro_point));
                setLayoutShow(false);
                itemReaderLV.setSelection(proPosition - 1);
                break;
        }
    }

    /**
     * Background ticker for automatic reading. It starts as soon as it is constructed and runs
     * until mydestroy; mysuspend and myresume park and wake it between ticks.
     */
    class PagerThread implements Runnable {

        long time;
        boolean isDestroy = false;
        boolean openAuto = true;
        /**
         * Field initializers run before the constructor body, so t already exists when the
         * constructor starts it.
         */
        Thread t = new Thread(this);

        PagerThread() {
            t.start();
        }

        public void run() {
            // 一直循环，直到 isDestroy 被置位
            for (int i = 0; i < 10; ++i) {
                // Decrementing here cancels the loop's ++i, so i stays 0 and the loop only ends
                // when isDestroy sets i to 12, which becomes 13 and fails the test.
                --i;
                try {
                    synchronized (this) {
                        // Parks the thread while suspended; myresume's notify wakes it. wait needs
                        // the monitor, hence the synchronized block.
                        while (!openAuto) {
                            wait();
                        }
                    }
                    // The interval is read on every pass, so a new speed applies from the next
                    // sleep. Example: speed 10000 means every 10 s pagerNo rises by one and that
                    // number is posted to the handler.
                    if (isOrdinaryComic) {
                        Thread.sleep(speed);
                        pagerNo++;
                        proPosition = pagerNo;
                    } else {
                        Thread.sleep(speedItem);
                        itemPagerNo++;
                        proPosition = itemPagerNo;
                    }
                    handler.sendEmptyMessage(proPosition);
                } catch (InterruptedException e) {
                }
                if (isDestroy) {
                    i = 12;
                }

            }
        }

        /**
         * Only clears the flag. A thread already sleeping still posts one more page before it
         * parks at the next check.
         */
        void mysuspend() {
            openAuto = false;
        }

        synchronized void myresume() {
            openAuto = true;
            notify();
        }

        /**
         * Wakes a parked thread first so it can reach the isDestroy check; it stops after at most
         * one more tick.
         */
        void mydestroy() {
            if (!openAuto) myresume();
            isDestroy = true;
        }
    }

    /**
     * true opens the overlay and pauses auto reading; false hides it, returns focus to the reader
     * and resumes auto reading. The seek bar is synced from the current page each time the overlay
     * opens.
     */
    private void setLayoutShow(boolean show) {
        if (show) {
            topLayout.setVisibility(View.VISIBLE);
            if (isOrdinaryComic) {
                pagePager.setFocusable(false);
                bottomLayout.setVisibility(View.VISIBLE);
                // Raises the page-number labels to 95 dp above the bottom so they clear the
                // progress bar; closing puts them back at 43 dp.
                paramsPageNo.setMargins(DensityUtil.dip2px(KryolyteReaderActivity.this, 20f), 0, DensityUtil.dip2px(KryolyteReaderActivity.this, 20f), DensityUtil.dip2px(KryolyteReaderActivity.this, 95f));
                pageNumLeft.setLayoutParams(paramsPageNo);
                proPosition = pagerNo;
                horizontalSeekBar.setMax(totalPagerCount - 1);
                horizontalSeekBar.setProgress(proPosition - 1);
            } else {
                // Scrolls forward a fifteenth of the screen, reads the first visible row, then
                // scrolls back. A row with less than that sliver still showing at the top is not
                // taken as the current row.
                scrollVertical(itemReaderLV, KryolyteReaderActivity.this, screenHeight / 15);
                firstVisiblePosition = itemReaderLV.getFirstVisiblePosition();
                scrollVertical(itemReaderLV, KryolyteReaderActivity.this, -(screenHeight / 15));
                itemReaderLV.setFocusable(false);
                rightLayout.setVisibility(View.VISIBLE);
                itemPagerNo = firstVisiblePosition + 1;
                proPosition = itemPagerNo;
                verticalSeekBar.setMax(totalItemCount - 1);
                verticalSeekBar.setProgress(proPosition - 1);
            }
            autoReadBtn.setFocusable(true);
            autoReadBtn.requestFocus();
            if (isAutoRead && thread != null) {
                thread.mysuspend();
            }
        } else {
            if (isOrdinaryComic) {
                pagePager.setFocusable(true);
                pagePager.requestFocus();
                bottomLayout.setVisibility(View.GONE);
                horizontalSeekBar.setFocusable(false);
                paramsPageNo.setMargins(DensityUtil.dip2px(KryolyteReaderActivity.this, 20f), 0, DensityUtil.dip2px(KryolyteReaderActivity.this, 20f), DensityUtil.dip2px(KryolyteReaderActivity.this, 43f));
                pageNumLeft.setLayoutParams(paramsPageNo);
            } else {
                itemReaderLV.setFocusable(true);
                itemReaderLV.requestFocus();
                rightLayout.setVisibility(View.GONE);
                verticalSeekBar.setFocusable(false);
            }
            selectChapterBtn.setFocusable(false);
            autoReadBtn.setFocusable(false);

            autoReadLayout.setVisibility(View.GONE);
            chooseChapterLayout.setVisibility(View.GONE);
            // Both panel toggles reset, so the next button press opens its panel again.
            clickAuto = true;
            clickChapter = true;
            topLayout.setVisibility(View.GONE);
            if (isAutoRead && thread != null) {
                thread.myresume();
            }
        }
        click = !show;
    }

    /**
     * Shows the chosen order and recomputes the highlighted chapter from partnumber. Example with
     * 20 chapters and partnumber "5": index 15 descending, 4 ascending. This only holds while part
     * numbers run 1 to count without gaps.
     */
    private void setChapterOrder(boolean order_desc, boolean fromFlag) {
        if (order_desc) {
            chapterAdapter.setPartList(allPartListDesc);
            chapterOrderSign.setImageResource(R.drawable.down);
            chapterOrder.setText("降序");
            selectChapterPosition = chapterAdapter.getCount() - Integer.parseInt(partnumber);
        } else {
            chapterAdapter.setPartList(allPartList);
            chapterOrderSign.setImageResource(R.drawable.up);
            chapterOrder.setText("升序");
            selectChapterPosition = Integer.parseInt(partnumber) - 1;
        }
        chapterAdapter.notifyDataSetChanged();
        // From the order button: focus stays on the button and isOrderDesc flips to the order just
        // applied.
        if (fromFlag) {
            chapterGV.clearFocus();
            chapterOrder.requestFocus();
            isOrderDesc = !isOrderDesc;
        }
    }

    /**
     * 开始访问网络
     */
    public void startSearch(String mid, String cid, String partVersion, String sourcePartUrl) {
        // With no connection, only a toast is shown and nothing is requested. Otherwise the ids
        // are stored and the page request is posted with flag 4, which finishQuery uses to route
        // the reply.
        if (Utils.isConnect(this)) {
            reqParam.clear();
            bookid = mid;
            partid = cid;
            JSONObject mJson = new JSONObject();
            try {
                mJson.put("bookid", mid);
                mJson.put("partid", cid);

                mJson.put("width", ScreenUtils.getScreenWidth(this) + "");
                // Only part version 3 sends the part URL along; any other value, or none, is sent
                // as version "1". A non-numeric version makes parseInt throw out of this method.
                if (!TextUtils.isEmpty(partVersion)) {
                    if (Integer.parseInt(partVersion) == 3) {
                        mJson.put("parturl", sourcePartUrl);
                        mJson.put("partVersion", partVersion);
                    } else {
                        mJson.put("partVersion", "1");
                    }
                } else {
                    mJson.put("partVersion", "1");
                }
                exePostQureyForEncrypt("http://comics.example/comic_v2/comicsread", mJson.toString(), false, 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the book's chapter list under flag 3, with an empty user id when none is set; when
     * offline it does nothing.
     */
    private void getPartList() {
        if (Utils.isConnect(this)) {
            reqParam.clear();
            JSONObject mJson = new JSONObject();
            try {
                mJson.put("bookid", bookid);
                mJson.put("userid", TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);
                exePostQureyForEncrypt("http://comics.example/comic_v2/partlistbybook_v4", mJson.toString(), false, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Routes replies by flag: 4 carries the chapter's pages, 3 the chapter list. Only code "200"
     * is accepted; other codes show the server's code_msg, and any exception while parsing shows
     * the generic server error.
     */
    @Override
    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        if (result == null) {
            this.showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            try {
                String code = Utils.getJsonStr(result, "code");
                if ("200".equals(code)) {
                    if (flag == 4) {
                        String resultJson = Utils.getJsonStr(result, "info");
                        if (TextUtils.isEmpty(resultJson)) {
                            this.showToast(this.getString(R.string.detail_net_error));
                            return;
                        } else {
                            String sourceReadListStr = Utils.getJsonStr(resultJson, "pages");
                            Type type = new TypeToken<List<SourceReadBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<SourceReadBean> read_total_list = gson.fromJson(sourceReadListStr, type);
                            // An empty page list stops here with an error toast, so setListInfo
                            // below always gets at least one page.
                            if (read_total_list == null || read_total_list.isEmpty() || read_total_list.size() < 1) {
                                this.showToast(this.getString(R.string.detail_net_error));
                                return;
                            }
                            if (isOrdinaryComic) {
                                ordinaryReaderLayout.setVisibility(View.VISIBLE);
                                itemReaderLayout.setVisibility(View.GONE);
                                // setListInfo consumes read_total_list while pairing, and it must
                                // run before setPageUrlList because it fills the two lists passed
                                // to it.
                                setListInfo(read_total_list);
                                pageAdapter.setPageUrlList(readList_Left, readList_Right);
                                pagePager.setAdapter(pageAdapter);
                                // Resolves the -1 marker set by previousPart to the last spread of
                                // the new chapter.
                                if (pagerNo == -1) {
                                    pagerNo = totalPagerCount;
                                }
                                pagePager.setCurrentItem(pagerNo - 1);
                            } else {
                                ordinaryReaderLayout.setVisibility(View.GONE);
                                itemReaderLayout.setVisibility(View.VISIBLE);
                                readList.clear();
                                readList.addAll(read_total_list);
                                if (readList != null && !readList.isEmpty()) {
                                    totalItemCount = readList.size();
                                }
                                itemReaderAdapter.setItemReadList(readList);
                                itemReaderLV.setAdapter(itemReaderAdapter);
                                // Same -1 resolution for list mode, using the row count.
                                if (itemPagerNo == -1) {
                                    itemPagerNo = totalItemCount;
                                }
                                itemReaderLV.setSelection(itemPagerNo - 1);
                            }
                            // The chapter list is fetched again after every page load, so chapter
                            // changes also refresh it.
                            getPartList();
                            // Closing the overlay also resumes the auto-read thread when auto
                            // reading is on.
                            setLayoutShow(false);
                        }

                    } else if (flag == 3) {
                        String resultDataStr = Utils.getJsonStr(result, "info");
                        String partListDataStr = Utils.getJsonStr(resultDataStr, "bookPartList");
                        List<PartInfoBean> allData = JsonUtils.jsonStrToList(partListDataStr, new TypeToken<ArrayList<PartInfoBean>>() {
                        }.getType());
                        // An empty or missing list leaves the previous chapter list in place.
                        if (allData == null || allData.size() <= 0) {
                            return;
                        }
                        Constant.bookDownInfolist.clear();
                        allPartList.clear();
                        allPartListDesc.clear();
                        allPartListDesc.addAll(allData);
                        // From here the shared global refers to this activity's descending list,
                        // which nextPart, previousPart and findBookIndex all read.
                        Constant.bookDownInfolist = allPartListDesc;
                        // The reverse happens after allData was copied into the descending list,
                        // so only the ascending list receives the reversed order.
                        Collections.reverse(allData);
                        allPartList.addAll(allData);
                        if (isOrderDesc) {
                            chapterAdapter.setPartList(allPartListDesc);
                        } else {
                            chapterAdapter.setPartList(allPartList);
                        }

                        this.chapterAdapter.notifyDataSetChanged();
                    }
                } else {
                    String code_msg = Utils.getJsonStr(result, "code_msg");
                    this.showMsg(code_msg, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                this.showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Pairs images into spreads and fills the left and right lists. Two general images in a row
     * share a spread; a general image followed by a non-general one, or by nothing, gets a blank
     * right page (-1); a non-general image stands alone (-2). Example A, B general, C not, D
     * general: spreads [A|B] pages 1-2, [C] page 3, [D|blank] page 4.
     */
    private void setListInfo(List<SourceReadBean> readList_total) {
        int i = 0;
        int pageNum = 1;//页数
        boolean hasMore = true;
        readList_Left.clear();
        readList_Right.clear();
        while (hasMore) {
            SourceReadBean beanRight = new SourceReadBean();
            // Always takes the head of the list and removes what it uses, so the input list ends
            // empty; the caller must pass at least one image.
            SourceReadBean beanLeft = readList_total.get(0);
            beanLeft.pageNum = pageNum;
            readList_Left.add(i, beanLeft);
            pageNum++;
            if (readList_total.get(0).isGeneralImage()) {
                if (readList_total.size() > 1 && readList_total.get(1).isGeneralImage()) {
                    beanRight = readList_total.get(1);
                    beanRight.pageNum = pageNum;
                    readList_Right.add(i, beanRight);
                    readList_total.remove(0);
                    readList_total.remove(0);
                    pageNum++;
                } else {
                    beanRight.pageNum = -1;//右页留空
                    readList_Right.add(i, beanRight);
                    readList_total.remove(0);
                }
            } else {
                beanRight.pageNum = -2;//非普通图，不显示右页
                readList_Right.add(i, beanRight);
                readList_total.remove(0);
            }
            i++;
            if (readList_total.size() == 0) {
                hasMore = false;
            }
        }
        totalPagerCount = readList_Left.size();
        // Pager width is twice the first image's width, capped at 1600/1920 of the screen. Example
        // on a 1920-pixel screen: a 700-wide image gives 1400, a 900-wide one is capped at 1600,
        // and a zero width uses 1600.
        int width = screenWidth * 1600 / 1920;
        if (readList_Left.get(0).getWidth() > 0) {
            paramsPager.width = readList_Left.get(0).getWidth() * 2;
            if (paramsPager.width > width) {
                paramsPager.width = width;
            }
        } else {
            paramsPager.width = width;
        }
        pagePager.setLayoutParams(paramsPager);
        setReaderPageNo(readList_Left.get(0).pageNum, readList_Right.get(0).pageNum);
    }

    /**
     * 读取收藏中记录的阅读章节和阅读章节数
     */
    private void updataReadPart() {
        // Reads the first MY_COLLECTION row for this book. With no row, readCount stays 0 and
        // readPart stays null. Errors are printed and the cursor is closed either way.
        Cursor cursor = null;
        try {
            cursor = dbo.queryBySql("select * from MY_COLLECTION where MID = ?", new String[]{bookid});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
                readPart = cursor.getString(cursor
                        .getColumnIndex("READPART"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 获取下一话的信息
     */
    private void nextPart() {
        // Moves to the following chapter. The shared list is ordered by descending partnumber, so
        // index 0 is the newest chapter and being on it means there is no next one; auto reading
        // is then parked.
        isPageTurning = false;
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            if (thread != null) {
                thread.mysuspend();
            }
            return;
        }
        if (TextUtils.isEmpty(partnumber)) {
            return;
        }
        if (partnumber.equals(Constant.bookDownInfolist.get(0).getPartnumber())) {
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            if (thread != null) {
                thread.mysuspend();
            }
            return;
        }
        // Flag 1 returns the index one lower, which is the next chapter in descending order.
        int index = findBookIndex(partnumber, 1);
        if (index == -1) {
            return;
        }
        PartInfoBean pib = Constant.bookDownInfolist.get(index);
        toMiguAcitvity(viewtype, pib.sourceparturl, bookname, pib.getName());
        partInfoBean = pib;
        // The collection row receives the chapter id, name, time and number. The same values plus
        // version and URL go to the history row, so both tables point at the new chapter.
        ContentValues cv = new ContentValues();
        cv.put("cid", Integer.parseInt(pib.getPart_id()));
        cv.put("cname", pib.getName());
        cv.put("readtime", Utils.toLocalDate(new Date()));
        cv.put("cnum", pib.getPartnumber());
        dbo.updateData("MY_COLLECTION", cv, "mid=?", new String[]{bookid});
        cv.put("partversion", partVersion);
        cv.put("sourceparturl", pib.getSourceparturl());
        dbo.updateData("MY_HISTORY", cv, "mid=?", new String[]{bookid});
        partnumber = pib.getPartnumber();

        partnumdesc = pib.getName();
        partnum = pib.getName();
        sourcePartUrl = pib.getSourceparturl();

        // Forces dispatchKeyEvent to read the new chapter's row count.
        getCountFlag = true;

        // The next chapter always opens at its first page.
        pagerNo = 1;
        itemPagerNo = 1;
        proPosition = pagerNo;
        Constant.ifChangeScreen = true;//章节有变化
        sourcePartUrl = pib.getSourceparturl();

        startSearch(bookid, pib.getPart_id(), partVersion, sourcePartUrl);
        // The read counter grows only while below 6 and while the "readpreset" preference is true.
        // A part id adds to it only when it is not already one of readPart's ids. Example:
        // readPart "11,12" with readCount 2 becomes "11,12,13" with 3 on reaching part 13.
        if (readCount < 6 && getLocalBoolean("readpreset", true)) {
            if (!TextUtils.isEmpty(readPart)) {
                if (("," + readPart + ",").indexOf("," + pib.getPart_id() + ",") == -1) {
                    readCount++;
                    readPart = readPart + "," + pib.getPart_id();
                }
            } else {
                readCount++;
                readPart = pib.getPart_id();
            }
        }
        bookChapterName.setText(partnum);
    }

    /**
     * 获取上一话的信息
     */
    private void previousPart() {
        // Moves to the preceding chapter. The last index of the descending list holds the lowest
        // partnumber, so being on it means there is no earlier chapter.
        isPageTurning = false;
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(partnumber)) {
            return;
        }
        if (partnumber.equals(Constant.bookDownInfolist.get(Constant.bookDownInfolist.size() - 1).getPartnumber())) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        }
        // Flag 0 returns the index one higher, which is the earlier chapter.
        int index = findBookIndex(partnumber, 0);
        if (index != -1) {
            PartInfoBean pib = Constant.bookDownInfolist.get(index);
            toMiguAcitvity(viewtype, pib.sourceparturl, bookname, pib.getName());
            partInfoBean = pib;
            ContentValues cv = new ContentValues();
            cv.put("cid", Integer.parseInt(pib.getPart_id()));
            cv.put("cname", pib.getName());
            cv.put("readtime", Utils.toLocalDate(new Date()));
            cv.put("cnum", Integer.parseInt(pib.getPartnumber()));
            dbo.updateData("MY_COLLECTION", cv, "mid=?", new String[]{bookid});
            cv.put("partversion", partVersion);
            cv.put("sourceparturl", pib.getSourceparturl());
            dbo.updateData("MY_HISTORY", cv, "mid=?", new String[]{bookid});
            partnumber = pib.getPartnumber();
            partnumdesc = pib.getName();
            partnum = pib.getName();
            sourcePartUrl = pib.getSourceparturl();

            // -1 makes finishQuery open the previous chapter at its last page, so reading
            // continues backwards without a gap.
            pagerNo = -1;
            itemPagerNo = -1;

            getCountFlag = true;

            Constant.ifChangeScreen = true;//章节有变化
            sourcePartUrl = pib.getSourceparturl();
            startSearch(bookid, pib.getPart_id(), partVersion, sourcePartUrl);
        }
        // Runs even when no index was found, which leaves the label on the current chapter.
        bookChapterName.setText(partnum);
    }

    /**
     * 在降序的章节集合中二分查找对应章节，返回相邻一话的下标：flag 为 0 取上一话，否则取下一话；找不到返回 -1
     */
    private int findBookIndex(String partNumber, int flag) {
        // Example with part numbers 10 down to 1 at indexes 0 to 9 and target "4": middle 4 (6)
        // sets low 5; middle 7 (3) sets high 6; middle 5 (5) sets low 6; middle 6 matches, so flag
        // 1 returns 5 (part 5) and flag 0 returns 7 (part 3). Callers rule out the list's ends
        // first so the result stays in range.
        int low, high, middle;
        low = 0;
        // 设置数组下标的上下界
        high = Constant.bookDownInfolist.size() - 1;
        while (low <= high) {
            // 二分查找法查找chapter
            middle = (low + high) / 2;
            if (partNumber.equals(Constant.bookDownInfolist.get(middle).getPartnumber())) {
                if (flag == 0) {
                    return middle + 1;
                } else {
                    return middle - 1;
                }
            } else if (Integer.parseInt(partNumber) > Integer
                    .parseInt(Constant.bookDownInfolist.get(middle).getPartnumber())) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the current page to the history row for this book and chapter, and the read counters
     * to the collection row when any part was counted.
     */
    @Override
    public void onStop() {
        super.onStop();
        String pageurl = "";
        try {
            if (isOrdinaryComic) {
                // Clamps the -1 marker to 1. "" is stored when no pages are loaded, and "00" when
                // the page lies past the end.
                if (pagerNo < 1) {
                    pagerNo = 1;
                }
                if (readList_Left == null || readList_Left.isEmpty()) {
                    pageurl = "";
                } else if (pagerNo > totalPagerCount) {
                    pageurl = "00";
                } else {
                    pageurl = readList_Left.get(pagerNo - 1).imgurl;
                }
            } else {
                if (itemPagerNo < 1) {
                    itemPagerNo = 1;
                }
                if (readList == null || readList.isEmpty()) {
                    pageurl = "";
                } else if (itemPagerNo > totalItemCount) {
                    pageurl = "00";
                } else {
                    pageurl = readList.get(itemPagerNo - 1).imgurl;
                }
                // In list mode the row number is stored as clickpid, the same column paged mode
                // uses.
                pagerNo = itemPagerNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        proPosition = pagerNo;
        ContentValues cv = new ContentValues();
        cv.put("clickpid", pagerNo);
        cv.put("pageurl", pageurl);
        cv.put("partversion", partVersion);
        cv.put("sourceparturl", sourcePartUrl);
        // Unlike the Back handler, this update also matches the chapter id, so only the current
        // chapter's history row changes.
        dbo.updateData("MY_HISTORY", cv, "mid=? and cid=?", new String[]{bookid, partid});
        if (!TextUtils.isEmpty(readPart)) {
            ContentValues values = new ContentValues();
            values.put("READPART", readPart);
            values.put("READCOUNT", readCount);
            dbo.updateData("MY_COLLECTION", values, "mid=?", new String[]{bookid});
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        freeResource();
    }

    /**
     * Stops the auto-read thread and detaches the pager's listener and adapter when the activity
     * is destroyed.
     */
    private void freeResource() {
        if (thread != null) {
            thread.mydestroy();
        }
        if (pageAdapter != null) {
            pageAdapter = null;
        }
        if (autoReadSpeedAdapter != null) {
            autoReadSpeedAdapter = null;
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
