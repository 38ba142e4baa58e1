/*
 * Shows one comic chapter as two-page spreads on a TV and keeps reading progress in the local
 * database. getDataFromIntent sends the chapter request from startSearch, and finishQuery routes
 * each reply by its flag. Flag 4 runs parserReaderJson, which pairs pages with setListInfo and
 * hands the spreads to the PageWidget. Flag 115 stores account info and re-enters isFreeChapter.
 * nextPart and previousPart find the neighbouring chapter in the shared Constant.bookDownInfolist,
 * and isFreeChapter either loads it or sends the user to the login or VIP screen, with
 * onActivityResult resuming afterwards. parserReaderJson needs page and adapter, which onCreate
 * assigns only after getDataFromIntent has sent the request.
 */
package com.peltario.comicsisland.tv.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.PageWidgetAdapter;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.SourceReadBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.LogUtils;
import com.peltario.comicsisland.tv.utils.PhoneUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LandscapeReader2Activity extends BaseActivity {
    private String userid;
    private String bookid;
    private String bookname;
    private String partid;
    private String partnum;
    private String partVersion;
    private Intent intent, intentTo;
    PageWidgetAdapter adapter;
    /**
     * History rows and collection rows are both matched on the book's mid column, so each book has
     * at most one place to update in each table.
     */
    private final String TABLE_NAME_HISTORY = "MY_HISTORY";
    private final String TABLE_NAME_COLLECTION = "MY_COLLECTION";
    private DatabaseOperator dbo;
    private String partnumber;
    private Message msg;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The two lists run in parallel: index i of each holds the left and right page of spread i,
     * and both always have the same length.
     */
    private List<SourceReadBean> readList_Left = new ArrayList<SourceReadBean>();
    private List<SourceReadBean> readList_Right = new ArrayList<SourceReadBean>();
    private RelativeLayout.LayoutParams paramsPager;
    private SourceReadBean beanLeft;
    private SourceReadBean beanRight;
    private String sourcePartUrl = "";
    private String readPart;
    /**
     * readCount and readPart start from the collection row in updataReadPart, grow in nextPart,
     * and are written back in onStop.
     */
    private int readCount = 0;
    private String buytype = null;
    private ArrayList<PartInfoBean> allPartListDesc = new ArrayList<PartInfoBean>();
    private ArrayList<PartInfoBean> allPartList = new ArrayList<PartInfoBean>();
    /**
     * Spread number, starting at 1. nextPart sets it to -4 and previousPart to -3, and
     * addReadHistory stores whatever it holds as clickpid.
     */
    private int pagerNo = 1;
    private int speed = 1;
    private int speedTime = 0;
    /**
     * totalPageCount counts single pages from the server, while totalPagerCount counts spreads.
     * Five pages can give three spreads.
     */
    private int totalPageCount;
    private int totalPagerCount;
    private boolean isAutoReadFocus = false;
    private boolean isChooseSpeedFocus = false;
    private boolean clickLinkPage = true;
    private boolean clickMenu = true;
    private boolean clickKeyBack = false;
    private boolean clickAuto = true;
    private boolean clickChapter = true;
    private boolean AutoRead_ON = true;
    private boolean isOrderDesc = true;
    private boolean isAutoRead = false;
    private boolean isAutoReadState = false;
    /**
     * Cleared at the start of every startSearch and set only once a non-empty page list reaches
     * the PageWidget, so onResume touches auto reading only while a chapter is shown.
     */
    private boolean isLoadFinish = false;
    /**
     * Starts as "0", is replaced by the intent extra and later by the account reply, and is passed
     * to the VIP screen.
     */
    private String days = "0";
    PageWidget page;
    private DisplayImageOptions options;
    private UserAccountBean userAccountBean = null;
    private PartInfoBean partInfoBean;
    /**
     * Remembers the part id given to isFreeChapter, so the account-info reply (flag 115) can retry
     * the same part.
     */
    private String nextPartId;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_2);
        dbo = DatabaseOperator.getInstance(getApplicationContext());
        dbo.openDatabase();
        options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.ALPHA_8);
        msg = new Message();
        msg.what = 1;
        beanLeft = new SourceReadBean();
        beanRight = new SourceReadBean();
        // The chapter request goes out here, before page and adapter are created below.
        getDataFromIntent();

        page = (PageWidget) findViewById(R.id.main_pageWidget);
        adapter = new PageWidgetAdapter(this, imageLoader, options);

        // One VIP intent is reused for every paid chapter. isFreeChapter overwrites its days extra
        // before each launch.
        intentTo = new Intent(LandscapeReader2Activity.this, VipActivity.class);
        intentTo.putExtra("from", "reader");
        // Needs bookid, so it must run after getDataFromIntent. With no collection row, readCount
        // stays 0 and readPart stays null.
        updataReadPart();
    }

    /**
     * Everything except userid and days comes from the "readinfo" bundle. Without that bundle no
     * request is sent and the part fields stay null.
     */
    private void getDataFromIntent() {
        intent = getIntent();
        Bundle readInfo = intent.getBundleExtra("readinfo");
        if (readInfo != null) {
            partVersion = readInfo.getString("partversion");
            sourcePartUrl = readInfo.getString("sourceparturl");
            buytype = readInfo.getString("buytype");
            bookid = readInfo.getString("bookid");
            partid = readInfo.getString("partid");
            bookname = readInfo.getString("bookname");
            partnum = readInfo.getString("partnum");
            partnumber = readInfo.getString("partnumber");
            if (TextUtils.isEmpty(partnumber)) {
                partnumber = "1";
            }
            // A missing pagerPosition falls back to the first spread.
            pagerNo = readInfo.getInt("pagerPosition", 1);
            userid = intent.getStringExtra("userid");
            days = intent.getStringExtra("days");
            // monthtype and price are null, so the first request never carries purchase fields.
            startSearch(bookid, partid, partVersion, sourcePartUrl, null, null);
        }
    }


    /**
     * Key-up events pass straight through. On key-down, Back is consumed here, and every other key
     * goes to the default handling.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            flag = super.dispatchKeyEvent(event);
        } else {
            int keyCode = event.getKeyCode();
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    // Setting clickKeyBack before finish() stops onStop from writing the history
                    // row a second time.
                    clickKeyBack = true;
                    addReadHistory();
                    imageLoader.clearMemoryCache();
                    // The shared part list is handed to cleanList on leaving, since nextPart and
                    // previousPart read it while this screen is open.
                    cleanList(Constant.bookDownInfolist);
                    finish();
                    break;
                default:
                    flag = super.dispatchKeyEvent(event);
                    break;
            }
        }
        return flag;
    }

    /**
     * Posts with flag 115, so finishQuery turns the reply into userAccountBean and retries the
     * pending part. With no connection or an empty userid it only shows a toast.
     */
    public void getUserAccountInfo(String userid) {
        if (!Utils.isConnect(this) || TextUtils.isEmpty(userid)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // reqParam is shared request state from BaseActivity, so it is emptied before each new
        // request.
        reqParam.clear();
        JSONObject object = new JSONObject();
        try {
            object.put("userid", Integer.parseInt(userid));
            exePostQureyForEncrypt("http://pay.comics.example/TVUser/GetUserAccountInfo", object.toString(), true, 115);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起请求
     */
    public void startSearch(String mid, String cid,String partVersion,String sourcePartUrl,String monthtype , String price) {
        // Reset before the connectivity check, so a failed attempt also leaves the screen marked
        // as not loaded.
        isLoadFinish = false;
        if (!Utils.isConnect(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        reqParam.clear();
        // bookid and partid move to the requested part before any reply arrives. A later onStop or
        // Back therefore records this part even if loading fails.
        bookid = mid;
        partid = cid;
        JSONObject object = new JSONObject();
        try {
            object.put("bookid", mid);
            object.put("partid", cid);

             // Purchase fields go out only when both price and monthtype are non-empty. buytype is
             // taken from the field set by the intent, not from a parameter.
             if (!TextUtils.isEmpty(price)&&!TextUtils.isEmpty(monthtype)){
                 object.put("buytype", buytype);
                 object.put("userid", TextUtils.isEmpty(userid)?"":userid);
                 object.put("readtype","0");
                 object.put("unicode", PhoneUtils.getImei(this)+PhoneUtils.getMacAddress(this));
             }
            object.put("width", ScreenUtils.getScreenWidth(this) + "");

            // Only version "3" sends the source URL and keeps its version. Anything else, or an
            // empty value, is sent as "1", so "2" becomes "1".
            if (!TextUtils.isEmpty(partVersion)){
            if (Integer.parseInt(partVersion)==3){
                object.put("parturl", sourcePartUrl);
                object.put("partVersion", partVersion);
            }else {
                object.put("partVersion", "1");
            }
            }else {
                object.put("partVersion", "1");
            }

            // Flag 4 sends the reply to parserReaderJson.
            exePostQureyForEncrypt("http://api.comics.example/comic_v2/comicsread", object.toString(), false, 4);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求回来的数据
     */
    @Override
    protected void finishQuery(String result, int flag) {
        // A null result, a non-200 code with the server's code_msg, and any exception while
        // handling a 200 reply each end in a toast. Only code "200" reaches the flag switch.
        super.finishQuery(result, flag);
        if (result == null) {
            showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
        } else {
            try {
                String code = Utils.getJsonStr(result, "code");
                if ("200".equals(code)) {
                    switch (flag) {
                        case 4:
                            parserReaderJson(result);
                            break;

                        case 115:
                            String info = JsonUtils.getJsonStr(result, "info");
                            if (!TextUtils.isEmpty(info)) {
                                userAccountBean = JsonUtils.jsonStrToBean(info, UserAccountBean.class);
                                // Once userAccountBean is set, isFreeChapter takes the
                                // monthly-or-VIP branch and does not ask for account info again.
                                days = userAccountBean.days;
                                isFreeChapter(nextPartId);
                            } else CrashHandler.dealWithException(this,
                                    "code=" + "resolve json error" + ",userid=" + Constant.user.uid + "requestName=GetUserAccountInfo", "pay_error", "PayOrder");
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
        }

    }

    /**
     * Reads "info", then its "pages" array, into SourceReadBean objects with Gson. A missing or
     * empty list shows a toast and leaves the previous spreads and adapter as they were.
     */
    private void parserReaderJson(String result) {
        String info = Utils.getJsonStr(result, "info");
        if (TextUtils.isEmpty(info)) {
            showToast(getString(R.string.detail_net_error));
        } else {
            String pages = Utils.getJsonStr(info, "pages");
            Type listType = new TypeToken<List<SourceReadBean>>() {
            }.getType();
            Gson gson = new Gson();
            List<SourceReadBean> list = gson.fromJson(pages, listType);
            // Counted before setListInfo, because setListInfo removes every element from the list.
            totalPageCount = list == null ? 0 : list.size();

            if (list == null || list.isEmpty() || totalPageCount < 1) {
                showToast(getString(R.string.detail_net_error));
            } else {
                setListInfo(list);
                adapter.setPageUrlList(readList_Left, readList_Right);
                // The adapter's size is the number of spreads, not the number of pages.
                adapter.size = totalPagerCount;
                page.setAdapter(adapter);
                isLoadFinish = true;
            }

        }
    }

    /**
     * Groups the flat page list into two-page spreads: left and right pages are numbered in one
     * running sequence. Two general images in a row share a spread. A lone general image gets a
     * fresh right bean with pageNum -1. A page that is not a general image fills the left slot,
     * and a fresh right bean is marked -2. For example, five general images give (1,2), (3,4), (5,-1),
     * so totalPagerCount is 3. This consumes the passed list and needs it non-empty, because
     * get(0) runs before any size check.
     */
    private void setListInfo(List<SourceReadBean> readList_total) {
        // A single counter numbers both slots, so the right page of spread 1 is 2 and the left
        // page of spread 2 is 3.
        int pageNum = 1;
        int i = 0;
        boolean flag_ = true;
        readList_Left.clear();
        readList_Right.clear();
        while (flag_) {
            // Each branch below removes what it used, so index 0, and index 1 when present, are
            // always the next unconsumed pages.
            beanLeft = readList_total.get(0);
            beanLeft.pageNum = pageNum++;
            // i equals the number of spreads already built, so add(i) appends to the end.
            readList_Left.add(i, beanLeft);
            if (readList_total.get(0).isGeneralImage()) {
                if (readList_total.size() > 1 && readList_total.get(1).isGeneralImage()) {
                    beanRight = readList_total.get(1);
                    beanRight.pageNum = pageNum++;
                    readList_Right.add(i, beanRight);
                    readList_total.remove(0);
                    readList_total.remove(0);
                } else {
                    beanRight = new SourceReadBean();
                    beanRight.pageNum = -1;
                    readList_Right.add(i, beanRight);
                    readList_total.remove(0);
                }
            } else {
                beanRight = new SourceReadBean();
                beanRight.pageNum = -2;
                readList_Right.add(i, beanRight);
                readList_total.remove(0);
            }
            i++;
            if (readList_total.size() == 0) {
                flag_ = false;
            }
        }
        totalPagerCount = readList_Left.size();
    }

    /**
     * Takes a fresh Message every time, because one Message cannot be queued again while it is
     * still in use.
     */
    public void sendMsg() {
        speedTime = 0;
        msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Request 0 comes from the VIP screen and request 1 from login. Result 1 fetches account info,
     * which re-enters isFreeChapter through flag 115. Result 0 points pagerNo at the last spread
     * of the current chapter. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.v("requestCode == " + requestCode, "resultCode == " + resultCode);
        if (requestCode == 0) {
            if (resultCode == 1) {
                getUserAccountInfo(userid);
            } else if (resultCode == 0) {
                pagerNo = totalPagerCount;
            }
        } else if (requestCode == 1) {
            if (resultCode == 1) {
                // Login returns the user id, which replaces the empty one that led to the login
                // screen.
                userid = data.getStringExtra("userid");
                getUserAccountInfo(userid);
            } else if (resultCode == 0) {
                pagerNo = totalPagerCount;
            }
        }
    }

    /**
     * Loads the first collection row for bookid. Any exception is only printed, and the cursor is
     * always closed.
     */
    private void updataReadPart() {
        Cursor cursor = null;
        try {
            cursor = dbo.queryBySql("select * from " + this.TABLE_NAME_COLLECTION + " where MID = ?", new String[]{bookid});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
                readPart = cursor.getString(cursor.getColumnIndex("READPART"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies a part's id, number, name and source URL into the fields that onStop and
     * addReadHistory save, and raises the global screen-change flag.
     */
    private void updateDBData(PartInfoBean pib) {
        partid = pib.getPart_id();
        partnumber = pib.getPartnumber();
        partnum = pib.getName();
        sourcePartUrl = pib.getSourceparturl();
        Constant.ifChangeScreen = true;
    }

    /**
     * Index 0 holds the highest part number, so a match there means there is no next part. An
     * empty partnumber makes the method do nothing.
     */
    private void nextPart() {
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(partnumber))
            if (!partnumber.equals(Constant.bookDownInfolist.get(0).getPartnumber())) {
                // Flag 1 makes findBookIndex return the index one lower, which holds the next
                // higher part number.
                int index = findBookIndex(partnumber, 1);
                if (index != -1) {
                    PartInfoBean pib = Constant.bookDownInfolist.get(index);
                    partInfoBean = pib;
                    sourcePartUrl = pib.getSourceparturl();
                    isFreeChapter(pib.getPart_id());
                    pagerNo = -4;
                    // Only while readCount is below 6 and the "readpreset" preference is on does
                    // the part join the comma-separated readPart list.
                    if (readCount < 6 && getLocalBoolean("readpreset", true)) {
                        if (!TextUtils.isEmpty(readPart)) {
                            // Both sides are wrapped in commas so that id "12" does not match
                            // inside "112". With readPart "5,7" and id "7", ",5,7," already holds
                            // ",7,", so nothing changes.
                            if (("," + readPart + ",").indexOf("," + pib.getPart_id() + ",") == -1) {
                                readCount++;
                                readPart += "," + pib.getPart_id();
                            }
                        } else {
                            readCount++;
                            readPart = pib.getPart_id();
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * The last element holds the lowest part number, so a match there means there is no previous
     * part.
     */
    private void previousPart() {
        if (Constant.bookDownInfolist == null || Constant.bookDownInfolist.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(partnumber))
            if (!partnumber.equals(Constant.bookDownInfolist.get(Constant.bookDownInfolist.size() - 1).getPartnumber())) {
                // Flag 0 makes findBookIndex return the index one higher, which holds the next
                // lower part number.
                int index = findBookIndex(partnumber, 0);
                if (index != -1) {
                    PartInfoBean pib = Constant.bookDownInfolist.get(index);
                    partInfoBean = pib;
                    sourcePartUrl = pib.getSourceparturl();
                    isFreeChapter(pib.getPart_id());
                    pagerNo = -3;
                }
            } else {
                Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Binary search over a list sorted by descending numeric part number. Moving toward index 0
     * means larger numbers. Example with numbers [5,4,3,2,1] and "3": middle 2 matches, flag 0
     * gives 3 (part 2) and flag 1 gives 1 (part 4). No match gives -1.
     */
    private int findBookIndex(String partNumber, int flag) {
        int middle;
        int low = 0;
        int high = Constant.bookDownInfolist.size() - 1;
        while (low <= high) {
            middle = (low + high) / 2;
            // The match uses string equality, while the search direction compares parsed integers.
            if (partNumber.equals(Constant.bookDownInfolist.get(middle).getPartnumber())) {
                return (flag == 0) ? middle + 1 : middle - 1;
            }
            if (Integer.parseInt(partNumber) > Integer.parseInt(Constant.bookDownInfolist.get(middle).getPartnumber())) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }
        return -1;
    }


    /**
     * Needs partInfoBean to be set already, which nextPart and previousPart do. A chapter counts
     * as paid when currentprice is non-empty and islimited is not "1".
     */
    private void isFreeChapter(String partid) {
        nextPartId = partid;
        if (!TextUtils.isEmpty(partInfoBean.currentprice)&&!TextUtils.equals(partInfoBean.islimited,"1")) {
            // For a paid chapter: a monthly account loads it with purchase fields, an account that
            // is not monthly opens VIP (request 0), no userid opens login (request 1), and
            // otherwise account info is fetched first.
            if (null != userAccountBean) {
                if (TextUtils.equals(userAccountBean.ismonthly, "1")) {
                    startSearch(bookid, partid,partVersion,sourcePartUrl,partInfoBean.monthtype,partInfoBean.currentprice);
                } else {
                    intentTo.putExtra("days", days);
                    startActivityForResult(intentTo, 0);
                }
            } else {
                if (TextUtils.isEmpty(userid)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("from","reader");
                    startActivityForResult(intent, 1);
                } else {
                    getUserAccountInfo(userid);
                }
            }
        } else {
            // A chapter that is not paid still passes monthtype and price, so startSearch adds
            // purchase fields whenever both are non-empty.
            startSearch(bookid, partid,partVersion,sourcePartUrl,partInfoBean.monthtype,partInfoBean.currentprice);
        }
    }

    /**
     * If isAutoRead is still set, auto reading restarts. If onPause cleared it, isAutoReadState is
     * still true, so it is switched back on.
     */
    @Override
    public void onResume() {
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
        // Only isAutoRead is cleared here. isAutoReadState survives, so onResume can tell that
        // auto reading was running.
        isAutoRead = false;
        super.onPause();
    }

    /**
     * History is written here unless Back already did it. The collection row is updated only after
     * readPart holds at least one part id.
     */
    @Override
    public void onStop() {
        if (!clickKeyBack)
            addReadHistory();
        if (!TextUtils.isEmpty(readPart)) {
            ContentValues values = new ContentValues();
            values.put("READPART", readPart);
            values.put("READCOUNT", readCount);
            // partid is stored as an integer column, parsed from the current string id.
            values.put("cid", Integer.parseInt(partid));
            values.put("cname", partnum);
            values.put("cnum", partnumber);
            values.put("readtime", Utils.toLocalDate(new Date()));
            dbo.updateData(TABLE_NAME_COLLECTION, values, "mid=?", new String[]{bookid});
        }
        super.onStop();
    }

    /**
     * The saved page URL is the left image of the first spread, or "00" when no spread has loaded.
     * readposition is always 0.
     */
    private void addReadHistory() {
        String pageurl = "00";
        if (readList_Left != null && !readList_Left.isEmpty()) {
            pageurl = readList_Left.get(0).imgurl;
        }
        ContentValues cv = new ContentValues();
        cv.put("clickpid", pagerNo);
        cv.put("pageurl", pageurl);
        cv.put("partversion",partVersion);
        cv.put("sourceparturl",sourcePartUrl);
        cv.put("cid", Integer.parseInt(partid));
        cv.put("cname", partnum);
        cv.put("cnum", partnumber);
        cv.put("readposition", 0);
        cv.put("readtime", Utils.toLocalDate(new Date()));
        // The row is matched on mid, so the same book's history entry is overwritten each time.
        dbo.updateData(TABLE_NAME_HISTORY, cv, "mid=?", new String[]{bookid});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the connection and reads the stream on the calling thread, so it must not run on the
     * main thread. Android rejects network access there. The result is null on an IOException or
     * when BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
