/*
 * Shows one book's chapter list in a TV grid and opens the reader for the chosen chapter. onCreate
 * reads book details from the intent and builds the grid, then posts a part-list request that
 * finishQuery parses into allPartList and the adapter. The chapter order is held in isDasc, saved
 * as a local boolean and flipped by the order button, which reverses the list in place. Rows in
 * MY_HISTORY give readPartId and readPid, which mark the last-read chapter and pick its start
 * page. Clicking a chapter writes history and collection rows, then starts ComicViewActivity with
 * a bundle of book and chapter data.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.BaseAdapter;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ConfigUtils;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.MiguDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for reqParam, the request helpers, the finishQuery callback and the local
 * boolean store.
 */
public class BookChapterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImg;
    private RelativeLayout btn_dasc;
    private TextView title;
    private GridView mGridView;
    private RelativeLayout btn_source;
    private RelativeLayout backLay;
    private ImageView image_dasc;
    private TextView text_dasc;
    private GridAdapter adapter;
    private AlertDialog mAlertDialog;
    private TextView text_source;
    private ImageView image_source;
    /**
     * Index of the highlighted grid cell. -1 means no cell is highlighted, and GridAdapter draws
     * the frame only at this index.
     */
    private int selectPosition = -1;
    // 当前选择的章
    private int position = -1;
    // 是否在收藏中
    private boolean isCollection = false;
    /**
     * Chapters from the last part-list response, kept in the current display order.
     */
    private List<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();
    /**
     * Replaced in onCreate by the intent's "sourceList" serializable extra.
     */
    private ArrayList<SourceBean> BookResList = new ArrayList<SourceBean>();
    private int sourceIndex = 0;
    /**
     * true for the default order. finishQuery reverses the fetched list when this is false, and
     * the order button flips it.
     */
    private boolean isDasc = true;
    private String bigbook_id, bigbook_name, coverurl, bigbook_brief, bigbook_author, superscript, gradescore, subject_name, key_name, updatedate,
            book_id, progresstype, updatemessage, source_name, totalpart, buytype, viewtype, sourceName, bigBookInfo, partVersion, sizetype, partnercomicid;
    private UserAccountBean userAccountBean;
    /**
     * Count of MY_HISTORY rows for book_id. insertInfo updates the existing row when this is above
     * zero and inserts a new row otherwise.
     */
    private int readNum = 0;
    /**
     * readPartId "-1" means no history row was found. readPid holds that row's clickpid and is
     * parsed into a start page in readBook.
     */
    private String readPid, readPartId = "-1", from;
    private String sourceId;// 当前在线源的id
    public DatabaseOperator dbo;
    private int sourceSelect = -1;
    private PartInfoBean partInfoBean;
    /**
     * Size of the last fetched list, used to choose which cell lights up when the grid gains
     * focus.
     */
    private int descNextFocus = 0;
    /**
     * Raw body of the last non-null response, passed on to the reader.
     */
    private String partJson = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        // The database is opened before anything reads MY_HISTORY, which finishQuery and onResume
        // both do.
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();
        extractDataFromInent();
        // These top-level extras override the bundle's book_id and viewtype. When an extra is
        // absent, Intent.getStringExtra gives null.
        book_id = getIntent().getStringExtra("book_id");
        viewtype = getIntent().getStringExtra("viewtype");
        BookResList = (ArrayList<SourceBean>) getIntent().getSerializableExtra("sourceList");

        // initView clicks the order button once. That flips isDasc and stores it before
        // getPartList reads the stored value back through isDasc().
        initView();

        // Runs only with a network connection; without one the grid stays empty.
        getPartList();
        initOrderBy();
        // The order button stays unfocusable until the grid first gains focus, so the first focus
        // lands on the grid.
        btn_dasc.setFocusable(false);
        mGridView.setFocusable(true);
        mGridView.requestFocus();
        selectPosition = 0;
    }

    /**
     * Copies book details from the "bookinfo" bundle into fields. Without the bundle, every field
     * keeps its initial value (null, -1 or false).
     */
    private void extractDataFromInent() {
        Bundle bundle = getIntent().getBundleExtra("bookinfo");
        if (bundle != null) {
            viewtype = bundle.getString("viewtype");
            buytype = bundle.getString("buytype");
            bigBookInfo = bundle.getString("bigBookInfo");
            sourceName = bundle.getString("sourceName");
            position = bundle.getInt("position");
            from = bundle.getString("from");
            subject_name = bundle.getString("subject_name");
            coverurl = bundle.getString("coverurl");
            bigbook_name = bundle.getString("bigbook_name");
            superscript = bundle.getString("superscript");
            bigbook_brief = bundle.getString("bigbook_brief");
            gradescore = bundle.getString("gradescore");
            bigbook_author = bundle.getString("bigbook_author");
            bigbook_id = bundle.getString("bigbook_id");
            key_name = bundle.getString("key_name");
            book_id = bundle.getString("book_id");
            progresstype = bundle.getString("progresstype");
            updatemessage = bundle.getString("updatemessage");
            updatedate = bundle.getString("updatedate");
            source_name = bundle.getString("source_name");
            totalpart = bundle.getString("totalpart");
            isCollection = bundle.getBoolean("isCollection");
        }
    }

    private void initView() {
        backLay = (RelativeLayout) findViewById(R.id.back_lay);
        // The full-screen background is built in code and an OutOfMemoryError is caught, so the
        // screen still opens without the background.
        try {
            backImg = new ImageView(this);
            backImg.setBackgroundResource(R.drawable.back_ground);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            backImg.setLayoutParams(params);
            backLay.addView(backImg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        title = (TextView) findViewById(R.id.title_text);

        // bigbook_name is already set here because extractDataFromInent runs before initView.
        title.setText(bigbook_name);

        image_source = (ImageView) findViewById(R.id.image_source);
        btn_source = (RelativeLayout) findViewById(R.id.btn_source);
        btn_source.setOnClickListener(this);
        btn_source.setOnFocusChangeListener(new TextFocusListener());
        text_source = (TextView) findViewById(R.id.text_source);

        image_dasc = (ImageView) findViewById(R.id.image_dasc);
        btn_dasc = (RelativeLayout) findViewById(R.id.btn_dasc);
        btn_dasc.setOnClickListener(this);
        btn_dasc.setOnFocusChangeListener(new TextFocusListener());
        text_dasc = (TextView) findViewById(R.id.text_dasc);

        mGridView = (GridView) findViewById(R.id.mGridView);
        mGridView.setFocusable(true);

        adapter = new GridAdapter();
        mGridView.setAdapter(adapter);

        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection changes move the highlight only while the grid holds focus.
                if (mGridView.hasFocus()) {
                    selectPosition = position;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (adapter != null) {
                    // Losing focus sets -1, so no cell shows the frame while focus is on the
                    // buttons.
                    if (!hasFocus) {
                        selectPosition = -1;
                    } else {
                        // On gaining focus, the highlight goes to the last cell when the list has
                        // 1 to 5 chapters, and to index 4 otherwise. For example, 3 chapters light
                        // index 2, and 20 or 0 chapters light index 4.
                        if (descNextFocus > 0 && descNextFocus < 6) {
                            selectPosition = descNextFocus - 1;
                        } else {
                            selectPosition = 4;
                        }
                        // Gaining focus also unlocks the order button, which onCreate made
                        // unfocusable.
                        btn_dasc.setFocusable(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final PartInfoBean partInfo = adapter.getItem(position);
                // For viewtype 2, 3, 4 or 5, a dialog built from two string resources is shown and
                // closed after 3000 ms, and only then is the chapter read. Other types read at
                // once.
                if (TextUtils.equals(viewtype, "3") || TextUtils.equals(viewtype, "2") || TextUtils.equals(viewtype, "4") || TextUtils.equals(viewtype, "5")) {
                    final MiguDialog dialog = new MiguDialog(BookChapterActivity.this, R.drawable.toast_bg_1,
                            getString(R.string.migu_toast_1), getString(R.string.migu_toast_2));
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            read(partInfo);
                        }
                    }, 3 * 1000);
                } else {
                    read(partInfo);
                }

            }
        });
        // This simulated click runs onClick: isDasc flips, the button is restyled and the value is
        // saved, while the still-empty list is reversed.
        btn_dasc.performClick();
    }

    // 获取章节列表
    private void getPartList() {

        if (Utils.isConnect(this)) {
            // reqParam is reused by every request in this class, so it is cleared first.
            reqParam.clear();
            // The order is fixed before the request so finishQuery knows whether to reverse the
            // result.
            isDasc = isDasc();
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("bookid", book_id);
                // A null or empty user id is sent as an empty string.
                mJsonObject.put("userid", TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);
                // Posts the JSON with flag 116 and false as the last boolean argument.
                exePostQureyForEncrypt("http://api.comicsource.example/comic_v2/partlistbybook_v4", mJsonObject.toString(), false, 116);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取账户余额
    public void getUserAccountInfo(String uid) {
        // The same network error toast is shown both when offline and when uid is empty.
        if (!Utils.isConnect(this) || TextUtils.isEmpty(uid)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            reqParam.clear();
            JSONObject mJsonObject = new JSONObject();
            try {
                // uid must be a decimal integer string, because Integer.parseInt converts it to a
                // number here.
                mJsonObject.put("userid", Integer.parseInt(uid));
                exePostQureyForEncrypt("http://pay.comicshub.example/TVUser/GetUserAccountInfo", mJsonObject.toString(), true, 115);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isDasc() {
        // A stored false always wins; otherwise the result is whatever ConfigUtils.showGame
        // returns for its key. For example, a stored true with showGame false gives false, and a
        // stored false gives false whatever showGame says.
        boolean order = ConfigUtils.showGame(this, "mhzjdxxs");
        Boolean isDesc = getLocalBoolean("isDasc", true);
        if (!isDesc) {
            order = isDesc;
        }
        return order;
    }

    /**
     * Uses the same styles as TextFocusListener. Focused means size 23 with the highlighted
     * assets; unfocused means size 20 with the plain ones. The arrow picture always follows
     * isDasc.
     */
    public void initOrderBy() {
        if (btn_dasc.hasFocus()) {
            text_dasc.setTextSize(23);
            text_dasc.setTextColor(getResources().getColor(R.color.TV_color_C1));
            text_dasc.setBackgroundResource(R.drawable.shine);
            if (isDasc) {
                image_dasc.setBackgroundResource(R.drawable.up_sel);
            } else {
                image_dasc.setBackgroundResource(R.drawable.down_sel);
            }
        } else {
            text_dasc.setTextSize(20);
            text_dasc.setTextColor(getResources().getColor(R.color.white_50));
            text_dasc.setBackgroundResource(R.drawable.shine_no);
            if (isDasc) {
                image_dasc.setBackgroundResource(R.drawable.up);
            } else {
                image_dasc.setBackgroundResource(R.drawable.down);
            }
        }
    }

    @Override
    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        // Any non-null result is kept in partJson, including one that later fails the code check.
        if (result != null) {
            partJson = result;
            try {
                String code = Utils.getJsonStr(result, "code");
                // Only a code of "200" updates the list; any other body leaves the grid as it was.
                if ("200".equals(code)) {
                    String info = Utils.getJsonStr(result, "info");
                    partVersion = Utils.getJsonStr(info, "partVersion");
                    sizetype = Utils.getJsonStr(info, "sizetype");
                    sourceId = Utils.getJsonStr(info, "sourceid");
                    partnercomicid = Utils.getJsonStr(info, "partnercomicid");
                    String bookPartList = Utils.getJsonStr(info, "bookPartList");
                    List<PartInfoBean> list = JsonUtils.jsonStrToList(bookPartList, new TypeToken<ArrayList<PartInfoBean>>() {
                    }.getType());
                    // A null parse result leaves allPartList and the adapter unchanged.
                    if (list != null) {
                        // Recorded before any trimming, so it is the full chapter count even for
                        // viewtype 3.
                        descNextFocus = list.size();
                        allPartList.clear();
                        allPartList.addAll(list);
                        // 如果是正序
                        if (!isDasc) {
                            Collections.reverse(allPartList);
                        }
                        // For viewtype 3 the grid shows one cell: the first chapter in the current
                        // order, renamed to the start-reading text. That bean is taken from
                        // allPartList, so its name changes there too, while allPartList keeps
                        // every chapter.
                        if (TextUtils.equals(viewtype, "3")) {
                            ArrayList<PartInfoBean> partList = new ArrayList<PartInfoBean>();
                            adapter.cleanList();
                            PartInfoBean bean = allPartList.get(0);
                            bean.setName(getString(R.string.start_read2));
                            partList.add(bean);
                            adapter.setList(partList);
                        } else {
                            adapter.setList(allPartList);
                        }
                        // History is read after the list is built so the last-read mark is current
                        // on the redraw.
                        updateReadingId();
                        adapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                // Any parsing error, including get(0) on an empty list for viewtype 3, is only
                // logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the history row for book_id: column 1 is cid and column 4 is clickpid. If there is no
     * row, or any error occurs, readPartId goes back to "-1" and no chapter is marked.
     */
    private void updateReadingId() {
        String sql;
        Cursor cursor = null;
        sql = "select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";
        try {
            cursor = dbo.queryBySql(sql, new String[]{book_id});
            // Also decides in insertInfo whether history is updated or inserted.
            readNum = cursor.getCount();
            if (readNum > 0) {
                cursor.moveToFirst();
                readPartId = cursor.getString(1);
                readPid = cursor.getString(4);
            } else {
                readPartId = "-1";
            }
        } catch (Exception e) {
            readPartId = "-1";
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads history each time the screen returns, such as after the reader closes, so the
        // mark follows the last chapter read.
        updateReadingId();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dasc:
                isDasc = !isDasc;
                initOrderBy();
                setLocalBoolean("isDasc", isDasc);
                // Reverses the loaded list in place rather than fetching it again, then redraws.
                Collections.reverse(allPartList);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the chosen chapter, then writes history and collection data; insertInfo goes on to
     * open the reader.
     */
    public void read(final PartInfoBean partInfo) {
        partInfoBean = partInfo;
        insertInfo(partInfoBean);
    }

    private void insertInfo(final PartInfoBean bean) {
        // When offline, nothing is written and the reader is not opened.
        if (!Utils.isConnect(BookChapterActivity.this)) {
            Toast.makeText(BookChapterActivity.this, getResources().getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
        } else {
            ContentValues cv;
            Cursor c = null;
            // readNum comes from the last updateReadingId call. When a row exists, only the
            // source, chapter, update name and time columns change.
            if (readNum > 0) {
                cv = new ContentValues();
                cv.put("viewtype", viewtype);
                cv.put("sourceparturl", bean.getSourceparturl());
                cv.put("cid", bean.getPart_id());
                cv.put("cname", bean.getName());
                cv.put("UPDATAPARTNAME", updatemessage);
                cv.put("readtime", Utils.toLocalDate(new Date()));
                // clickpid stores Constant.currentPage when the last-read chapter is opened again,
                // and 0 for any other chapter, so a different chapter starts with no saved page.
                if (readPartId == bean.getPart_id() || readPartId.equals(bean.getPart_id())) {
                    // 阅读章节id记录
                    cv.put("clickpid", Constant.currentPage);
                } else {
                    cv.put("clickpid", 0);
                }
                dbo.updateData("MY_HISTORY", cv, "mid=?", new String[]{book_id});
            } else {
                // 储存历史
                cv = new ContentValues();
                cv.put("viewtype", viewtype);
                cv.put("sourceparturl", bean.getSourceparturl());
                cv.put("sizetype", sizetype);
                cv.put("UPDATAPARTNAME", updatemessage);
                cv.put("bigmid", bigbook_id);
                cv.put("bigmname", bigbook_name);
                cv.put("mid", book_id);
                cv.put("mname", bigbook_name);
                cv.put("superscript", superscript);
                cv.put("cid", bean.getPart_id());
                cv.put("cname", bean.getName());
                cv.put("cnum", bean.getPartnumber());
                cv.put("author", bigbook_author);
                cv.put("score", gradescore);
                cv.put("logourl", coverurl);
                cv.put("readtime", Utils.toLocalDate(new Date()));
                cv.put("LASTUPTIME", updatedate);
                cv.put("processtype", progresstype);
                cv.put("upflag", 0);
                cv.put("pageurl", "nulll");
                // lastupcid is the number of chapters loaded; for example, 120 when the list holds
                // 120 chapters.
                cv.put("lastupcid", allPartList.size());
                // readNum is not refreshed here. It stays 0 until updateReadingId runs again,
                // which onResume does.
                dbo.insertData("MY_HISTORY", cv);
            }
            Cursor mCursor = null;
            try {
                // Collection rows are changed only when the big book already has at least one
                // collected row.
                mCursor = dbo.queryBySql("select * from MY_COLLECTION where BIGMID = ?", new String[]{bigbook_id});
                if (mCursor.getCount() > 0) {
                    // 将之前收藏的first置0（相关书的第一级收藏）
                    ContentValues cv1 = new ContentValues();
                    cv1.put("FIRST", 0);
                    // Every row of the big book gets FIRST 0, then the row for this book gets
                    // FIRST 1, so the book just read becomes the marked one.
                    dbo.updateData("MY_COLLECTION", cv1, "bigmid=?", new String[]{bigbook_id});
                    // 将现在收藏的数据的first置1
                    ContentValues cv11 = new ContentValues();
                    cv11.put("UPDATAPARTNAME", updatemessage);
                    cv11.put("FIRST", 1);
                    cv11.put("cname", bean.getName());
                    cv11.put("cid", bean.getPart_id());
                    cv11.put("cnum", bean.getPartnumber());
                    cv11.put("lastupcid", totalpart);
                    cv11.put("readtime", Utils.toLocalDate(new Date()));
                    dbo.updateData("MY_COLLECTION", cv11, "mid=?", new String[]{book_id});

                    // 查询收藏中是否包含改数据
                    c = dbo.queryBySql("select * from MY_COLLECTION where MID = ?", new String[]{book_id});
                    // 如果不包含则插入一条数据
                    if (c.getCount() <= 0) {
                        ContentValues cv_c = new ContentValues();
                        cv_c.put("UPDATAPARTNAME", updatemessage);
                        cv_c.put("bigmid", bigbook_id);
                        cv_c.put("bigmname", bigbook_name);
                        cv_c.put("mid", book_id);
                        cv_c.put("lastselect", 1);
                        cv_c.put("mname", bigbook_name);
                        cv_c.put("superscript", superscript);
                        cv_c.put("cid", bean.getPart_id());
                        cv_c.put("cname", bean.getName());
                        cv_c.put("cnum", bean.getPartnumber());
                        cv_c.put("author", bigbook_author);
                        cv_c.put("score", gradescore);
                        cv_c.put("logourl", coverurl);
                        cv_c.put("processtype", progresstype);
                        cv_c.put("readtime", Utils.toLocalDate(new Date()));
                        cv_c.put("LASTUPTIME", updatedate);
                        cv_c.put("upflag", 0);
                        cv_c.put("cate", 1);
                        cv_c.put("pageurl", "null");
                        // 更新章数
                        cv_c.put("lastupcid", totalpart);
                        // 更新first
                        cv_c.put("first", 1);
                        dbo.insertData("MY_COLLECTION", cv_c);
                    }
                }
            } catch (Exception e) {
                // Database errors are only logged, and reading still goes ahead.
                e.printStackTrace();
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (c != null) {
                    c.close();
                }
            }
            // Opens the reader after the history and collection writes, and then redraws the grid
            // so the mark can move.
            readBook(bean);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 阅读
    public void readBook(PartInfoBean bean) {
        if (!Utils.isConnect(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            // 上报阅读统计
            if ("27".equals(sourceId)) {
                // When the part-list response reported source id "27", a GET carrying the device,
                // chapter number and IP is sent with flag -1 before reading.
                reqParam.clear();
                mapPutValue("channel", "comicshub");
                mapPutValue("device_id", getMachineId(this));
                mapPutValue("comic_id", partnercomicid);
                mapPutValue("ep_id", bean.getPartnumber());
                mapPutValue("u_ip", Utils.getIp(this));
                exeGetQuery("http://api.comicool.cn/stat.html", true, -1);
            }
            // The start page is 1 unless this is the last-read chapter, in which case the saved
            // clickpid is used. For example, with readPartId "88" and readPid "5", chapter 88
            // opens at page 5 and any other chapter at page 1.
            int pagerPosition = 1;
            if (readPartId == bean.getPart_id() || readPartId.equals(bean.getPart_id())) {
                pagerPosition = Integer.parseInt(readPid);
            }

            // Book and chapter data go to ComicViewActivity inside a single "readinfo" bundle.
            Bundle bundle = new Bundle();
            bundle.putParcelable("partbean", bean);
            bundle.putString("viewtype", viewtype);
            bundle.putString("buytype", buytype);
            bundle.putString("monthtype", bean.monthtype);
            bundle.putString("price", bean.currentprice);
            bundle.putString("bigbookid", bigbook_id);
            bundle.putString("updatacname", updatemessage);
            bundle.putString("msourceparturl", bean.getMsourceparturl());
            bundle.putString("partversion", partVersion);
            bundle.putString("sizetype", sizetype);
            bundle.putString("sourceparturl", bean.getSourceparturl());
            // The raw part-list response is passed along as partJson.
            bundle.putString("partJson", partJson);
            bundle.putString("bookid", book_id);
            bundle.putString("partid", bean.getPart_id());
            bundle.putString("bookname", bigbook_name);
            bundle.putString("superscript", superscript);
            bundle.putString("partnum", bean.getName());
            bundle.putString("coverurl", coverurl);
            bundle.putString("partnumber", bean.getPartnumber());
            bundle.putString("processtype", progresstype);
            bundle.putInt("pagerPosition", pagerPosition);
            Intent intent = new Intent();
            intent.putExtra("readinfo", bundle);
            intent.setClass(this, ComicViewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Draws one cell per chapter, with its name, the last-read mark and the focus frame at
     * selectPosition.
     */
    private class GridAdapter extends BaseAdapter<PartInfoBean> {

        @Override
        public int getContentView() {
            return R.layout.gridview_chapter_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            PartInfoBean bean = getItem(position);
            // frame and textFrame look up the same view id, so the sizing and the visibility below
            // apply to one view.
            TextView frame = getView(convertView, R.id.ivAppIcon_frame);
            TextView text = getView(convertView, R.id.ivAppIcon);
            TextView textFrame = getView(convertView, R.id.ivAppIcon_frame);
            ImageView isVipChapter = getView(convertView, R.id.iv_vip_chapter);
            ImageView mark = getView(convertView, R.id.img_mark);
            RelativeLayout.LayoutParams fp = (RelativeLayout.LayoutParams) frame.getLayoutParams();
            // The size scales from a 1920x1080 layout and adds 20 px. A 1280x720 screen gives
            // 1280*302/1920+20 = 221 wide and 720*75/1080+20 = 70 high.
            fp.width = screenWidth * 302 / 1920 + 20;
            fp.height = screenHeight * 75 / 1080 + 20;
            frame.setLayoutParams(fp);
            text.setText(bean.name);
            // The mark appears only on the chapter whose id matches the history row.
            if (readPartId == bean.getPart_id() || readPartId.equals(bean.getPart_id())) {
                mark.setVisibility(View.VISIBLE);
            } else {
                mark.setVisibility(View.GONE);
            }
            // The VIP icon is hidden for every chapter.
            isVipChapter.setVisibility(View.GONE);
            if (selectPosition == position) {
                textFrame.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the frame's space, so cells do not shift as the highlight moves.
                textFrame.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Restyles the order button when its focus changes; any other view falls through to the
     * default case.
     */
    class TextFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean haveFocus) {
            switch (view.getId()) {
                case R.id.btn_dasc:
                    if (haveFocus) {
                        text_dasc.setTextSize(23);
                        text_dasc.setTextColor(getResources().getColor(R.color.TV_color_C1));
                        text_dasc.setBackgroundResource(R.drawable.shine);
                        // The arrow picture follows the current isDasc, so it matches the order
                        // the list is shown in.
                        if (isDasc) {
                            image_dasc.setBackgroundResource(R.drawable.up_sel);
                        } else {
                            image_dasc.setBackgroundResource(R.drawable.down_sel);
                        }
                    } else {
                        text_dasc.setTextSize(20);
                        text_dasc.setTextColor(getResources().getColor(R.color.white_50));
                        text_dasc.setBackgroundResource(R.drawable.shine_no);
                        if (isDasc) {
                            image_dasc.setBackgroundResource(R.drawable.up);
                        } else {
                            image_dasc.setBackgroundResource(R.drawable.down);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // backImg stays null when the ImageView could not be created in initView, so this check is
        // needed before removing it.
        if (backImg != null) {
            backLay.removeView(backImg);
            backImg = null;
        }
    }

}
