/*
 * Works as a pass-through screen that finds the chapter to read, starts a reader activity and then
 * finishes. The "readinfo" bundle supplies the book id, the part number, an optional PartInfoBean
 * and a size type; "4" selects PortraitReaderActivity and any other value selects
 * LandscapeReaderActivity. If no part bean came in, the chapter list is loaded from a downloaded
 * copy on storage or, failing that, requested from the server. Either list is parsed the same way,
 * the matching part is stored, and isFreeChapter starts the reader. finishQuery also handles an
 * account-info reply (flag 115), which stores days before starting the reader.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.bean.UserAccountBean;
import com.peltario.comicsisland.tv.common.CrashHandler;
import com.peltario.comicsisland.tv.tools.Tools;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicViewActivity extends BaseActivity {
    /**
     * Filled from the stored "link_page" value for portrait reading. After the portrait reader has
     * been started with it true, the stored value is set to false.
     */
    private boolean clickLinkPage = true;
    /**
     * This value goes into the reader intent in onCreate; a flag 115 reply overwrites the field
     * later.
     */
    private String days = "0";
    private Intent intent;
    private Intent intentTo;
    /**
     * Reader intent, built once in onCreate and started from isFreeChapter or from the flag 115
     * reply.
     */
    private Intent intentr;
    private PartInfoBean partInfoBean;
    private String partnumber;
    private String sizetype;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle readInfo;
        this.intent = getIntent();
        readInfo = this.intent.getBundleExtra("readinfo");
        // "readinfo" must be present, because the bundle is read without a null check.
        String bookId = readInfo.getString("bookid");
        this.partnumber = readInfo.getString("partnumber");
        this.partInfoBean = (PartInfoBean) readInfo.getParcelable("partbean");
        this.sizetype = readInfo.getString("sizetype");
        // With no part bean, a book id is needed to look the part up; if Utils.isNull rejects the
        // id, the activity ends at once.
        if (this.partInfoBean == null) {
            if (Utils.isNull(bookId)) {
                finish();
            } else {
                getDataFromlocal(bookId);
            }
        }
        this.intentTo = new Intent(this, VipActivity.class);
        this.intentTo.putExtra("from", "comicview");
        this.intentr = new Intent();
        this.intentr.putExtra("readinfo", readInfo);
        this.intentr.putExtra("bookinfo", this.intent.getBundleExtra("bookinfo"));
        // Constant.user must be set before this screen starts, because uid is read from it
        // directly.
        this.intentr.putExtra("userid", Constant.user.uid);
        this.intentr.putExtra("days", this.days);
        // Any sizetype other than "4", including null or empty, picks the landscape reader.
        if (TextUtils.isEmpty(this.sizetype) || !TextUtils.equals(this.sizetype, "4")) {
            this.intentr.setClass(this, LandscapeReaderActivity.class);
        } else {
            // Portrait reading also carries the stored link_page flag, which is true when nothing
            // has been saved yet.
            this.clickLinkPage = getLocalBoolean("link_page", true);
            this.intentr.putExtra("clickLinkPage", this.clickLinkPage);
            this.intentr.setClass(this, PortraitReaderActivity.class);
        }
        if (this.partInfoBean != null) {
            isFreeChapter(this.partInfoBean);
        }
        // onCreate always ends with finish(), whichever path ran above.
        finish();
    }

    private void getDataFromlocal(String bookId) {
        // A downloaded book is read from <DownloadPath>/<bookId>/<bookId>.txt, where the base
        // comes from Tools.getSP with "" as the default.
        String mPath = Tools.getSP(this, "DownloadPath", "path", "") + "/" + bookId + "/" + bookId + ".txt";
        if (new File(mPath).exists()) {
            try {
                String info = Utils.getJsonStr(Utils.getJsonStr(Utils.getDataFromSD(mPath), "info"), "bookPartList");
                // Lengths of 5 or less count as no list, which rules out short values such as "[]"
                // or "null".
                if (info != null && info.length() > 5) {
                    Type listType = new TypeToken<ArrayList<PartInfoBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<PartInfoBean> bookPartInfolist = gson.fromJson(info, listType);
                    if (bookPartInfolist != null && bookPartInfolist.size() > 0) {
                        // The shared Constant.bookDownInfolist is cleared and then replaced, so
                        // the old list object is also emptied for any code still holding it.
                        Constant.bookDownInfolist.clear();
                        Constant.bookDownInfolist = bookPartInfolist;
                        int size = bookPartInfolist.size();
                        for (int i = 0; i < size; i++) {
                            // Takes the first part whose number equals partnumber. With no match,
                            // partInfoBean stays null and the reader is still started.
                            if (TextUtils.equals(this.partnumber, bookPartInfolist.get(i).getPartnumber())) {
                                this.partInfoBean = bookPartInfolist.get(i);
                                break;
                            }
                        }
                        isFreeChapter(this.partInfoBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Utils.isConnect(this) && bookId != null && !"".equals(bookId)) {
            this.reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("bookid", bookId);
                object.put("userid", TextUtils.isEmpty(Constant.user.uid) ? "" : Constant.user.uid);
                exePostQureyForEncrypt("http://api.example/comic_v2/partlistbybook_v4", object.toString(), false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The book is neither downloaded nor reachable, so the screen shows the network error
            // and closes.
            Toast.makeText(this, getResources().getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Requests account info with reply flag 115. uid must be numeric: Integer.parseInt throws
     * NumberFormatException, which the JSONException catch does not handle.
     */
    public void getUserAccountInfo(String uid) {
        if (Utils.isConnect(this) && !TextUtils.isEmpty(uid)) {
            this.reqParam.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("userid", Integer.parseInt(uid));
                exePostQureyForEncrypt("http://pay.example/TVUser/GetUserAccountInfo", object.toString(), true, 115);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        try {
            if (result == null) {
                // A null reply first shows a short toast; the code check below then runs on the
                // same result inside the try.
                showMsg("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
            }
            String code = Utils.getJsonStr(result, "code");
            if ("200".equals(code)) {
                String info;
                ArrayList<PartInfoBean> bookPartInfolist;
                int size;
                int i;
                // Flag -1 is the part-list reply, parsed exactly like the downloaded file. A list
                // value that is missing, or 5 characters or shorter, closes the screen with the
                // load-failure toast.
                if (flag == -1) {
                    info = Utils.getJsonStr(Utils.getJsonStr(result, "info"), "bookPartList");
                    if (info != null) {
                        if (info.length() > 5) {
                            Type listType = new TypeToken<ArrayList<PartInfoBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            bookPartInfolist = gson.fromJson(info, listType);
                            if (bookPartInfolist != null && bookPartInfolist.size() > 0) {
                                Constant.bookDownInfolist.clear();
                                Constant.bookDownInfolist = bookPartInfolist;
                                size = bookPartInfolist.size();
                                for (i = 0; i < size; i++) {
                                    if (TextUtils.equals(this.partnumber, bookPartInfolist.get(i).getPartnumber())) {
                                        this.partInfoBean = bookPartInfolist.get(i);
                                        break;
                                    }
                                }
                                isFreeChapter(this.partInfoBean);
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else if (flag == 115) {
                    // For flag 115, an empty info or an unparsable account bean is reported
                    // through CrashHandler under "pay_error", and the reader is not started.
                    info = JsonUtils.getJsonStr(result, "info");
                    if (TextUtils.isEmpty(info)) {
                        CrashHandler.dealWithException(this, "code=resolve json error,userid=" + Constant.user.uid + "requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                        return;
                    }
                    UserAccountBean userAccountBean = JsonUtils.jsonStrToBean(info, UserAccountBean.class);
                    if (userAccountBean != null) {
                        this.days = userAccountBean.days;
                        startActivity(this.intentr);
                        // This is the same link_page update as in isFreeChapter, so the flag is
                        // cleared whichever path starts the portrait reader.
                        if (!TextUtils.isEmpty(this.sizetype) && TextUtils.equals(this.sizetype, "4") && this.clickLinkPage) {
                            setLocalBoolean("link_page", false);
                        }
                        finish();
                        return;
                    }
                    CrashHandler.dealWithException(this, "code=resolve json error,userid=" + Constant.user.uid + "requestName=GetUserAccountInfo", "pay_error", "PayOrder");
                }
            } else {
                // Any code other than "200" shows the load-failure toast and closes the screen.
                Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the reader; the portrait link-page hint is shown only once
    private void isFreeChapter(PartInfoBean bean) {
        try {
            // Starts the prepared reader intent; the bean argument is not read. Any exception from
            // starting is printed and swallowed.
            startActivity(this.intentr);
            if (!TextUtils.isEmpty(this.sizetype) && TextUtils.equals(this.sizetype, "4") && this.clickLinkPage) {
                setLocalBoolean("link_page", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
