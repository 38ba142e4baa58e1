/*
 * Drives the book detail screen through Robolectric against the test server of ServerTest. It
 * checks what the detail shows, what its collect button writes locally and sends, how the chapter
 * list hands a picked chapter to the reader, and how the MiGu page and its script bridge respond.
 * The static helpers build on each other: detail waits until the book, its sources and a part
 * request are in; chapters clicks through to the list and waits for its grid; pick clicks a
 * chapter, sits out any MiGu tip and returns the reader intent. Request checks read the server's
 * request log from the inherited before index on. The static tip field carries the last pick's
 * dialog back to the calling test.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltario.comicsisland.tv.activity.BookChapterActivity;
import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.ComicViewActivity;
import com.peltario.comicsisland.tv.activity.MiGuWebViewActivity;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.view.MiGuLoginDialog;
import com.peltario.comicsisland.tv.view.MiguDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Book detail (opened as a home item opens it), its collect button, its chapter list, and the MiGu page. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest extends ServerTest {

    /**
     * The detail as BaseActivity.toTargetActivity opens it, once its book and sources are in: past the
     * server's first {@code before} requests, its source request and then a part request (a reader of
     * the test before may still ask for its own parts, first or after).
     */
    static BookDetailActivity detail(String bigbookid, int before) {
        // The extras are the ones a home item passes when it opens the detail, including the ad
        // value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bigbookid", bigbookid).putExtra("ad", "99-1");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // Source requests are matched on this bigbookid fragment, so a source request for another
        // book in the log does not count.
        String sources = "\"bigbookid\":\"" + bigbookid + "\"";
        // The book bean and a non-empty source list must both be set before the log is looked at,
        // and only entries from index before on are scanned.
        Screens.waitFor(() -> {
            if (detail.bigBookBean == null || detail.sourceList.isEmpty()) {
                return false;
            }
            List<String> all = server.requests();
            boolean asked = false;
            // asked latches once a matching source request is seen, and a part request counts only
            // after that. For example, a log of [parts, source 1001, parts] returns true on the
            // third entry, and the first part request is passed over.
            for (String r : all.subList(before, all.size())) {
                asked |= r.contains("/comic_v2/bigbooksource_v3") && r.contains(sources);
                if (asked && r.contains("partlistbybook_v4")) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // The waitFor result is not asserted here, so on timeout the detail is still returned and
        // the calling test's own checks decide.
        return detail;
    }

    /** The chapter list opened from the detail, once its chapters are listed. */
    static BookChapterActivity chapters(BookDetailActivity detail) throws Exception {
        detail.findViewById(R.id.chapter_btn).performClick();
        BookChapterActivity list = Next.open(detail);
        GridView grid = list.findViewById(R.id.mGridView);
        // The grid fills asynchronously, so its count is polled for up to 10 seconds before the
        // list is handed back.
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
        return list;
    }

    /** The MiGu tip that the last pick showed, if any */
    static Dialog tip;

    /** Picks the chapter of that name; the MiGu tip of viewtypes 2-5 stays 3 seconds before reading starts. */
    static Intent pick(BookChapterActivity list, String name) {
        GridView grid = list.findViewById(R.id.mGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The first item whose PartInfoBean name equals the given name exactly is clicked.
            if (name.equals(((PartInfoBean) grid.getAdapter().getItem(i)).getName())) {
                // Clearing the recorded dialogs first means getLatestDialog reports only a dialog
                // this click raised, so tip ends up null for a chapter that opens at once.
                ShadowDialog.reset();
                grid.performItemClick(null, i, i);
                tip = ShadowDialog.getLatestDialog();
                if (tip != null) {
                    assertTrue(tip instanceof MiguDialog && tip.isShowing());
                    // While the tip is showing, the reader must not have been started yet.
                    assertNull(shadowOf(list).peekNextStartedActivity());
                    // Moving the main looper's clock on 3 seconds runs the delayed dismissal and
                    // the start of the reader.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                    assertFalse(tip.isShowing());
                }
                // getNextStartedActivity also takes the intent off Robolectric's queue, so a
                // second call would not see it again.
                return shadowOf(list).getNextStartedActivity();
            }
        }
        // A name that is not in the list fails the test instead of returning null.
        throw new AssertionError("no chapter " + name);
    }

    @Test
    public void detailShowsTheBookAndOtherBooks() throws Exception {
        BookDetailActivity detail = detail("1001", before);
        // The name is polled because the book bean arrives asynchronously; the other fields are
        // read once it is there.
        assertTrue(Screens.waitFor(() -> "星海旅人".equals(Screens.text(detail, R.id.bookName)), 10000));
        assertEquals("林默", Screens.text(detail, R.id.author));
        assertEquals("少年驾驶旧飞船穿越星海，寻找失踪的父亲。", Screens.text(detail, R.id.brief));
        assertEquals("科幻", Screens.text(detail, R.id.type1));
        ImageView cover = detail.findViewById(R.id.bookCover);
        // the server draws covers 240x320 (the loading placeholder is 64x36)
        assertTrue(Screens.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 320, 10000));
        // Only one logged request carries the bookid 5001 fragment, so the detail asks for that
        // book once.
        assertEquals(1, requests("{\"bookid\":\"5001\"").size());

        RecyclerView row = detail.findViewById(R.id.recyclerView);
        // The other-books row is expected to lay out five children once its adapter is set.
        assertTrue(Screens.waitFor(() -> row.getAdapter() != null && row.getChildCount() == 5, 10000));
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("剑影长歌"));
        // Clicking the second child starts a detail for 1003 and finishes this one.
        row.getChildAt(1).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("1003", next.getStringExtra("bigbookid"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void collectAddsTheBookHereAndOnTheServerAndCollectAgainRemovesIt() throws Exception {
        // The uid is set before the detail opens, so the collect also goes to the server.
        Constant.user.uid = "10002";
        BookDetailActivity detail = detail("1004", before);
        detail.findViewById(R.id.collect_btn).performClick();
        assertEquals(detail.getString(R.string.add_bookrack), Screens.toast());
        // The collect is written locally at once: one MY_COLLECTION row and a SYNC_INFO row with
        // TYPE 0.
        assertEquals(List.of("1004"), Rows.column("select BIGMID from MY_COLLECTION"));
        assertEquals(List.of("0"), Rows.column("select TYPE from SYNC_INFO where BIGMID = ?", "1004"));
        // The server call is asynchronous, so it is polled. Its body ends with the uid, the book
        // as collecttagid, collecttagtype 2 and iscollected 1.
        assertTrue(Screens.waitFor(() -> requests("/comic_v2/collectadd").size() == 1, 10000));
        assertTrue(requests("collectadd").get(0), requests("collectadd").get(0).endsWith(
                "{\"userid\":\"10002\",\"collecttagid\":\"1004\",\"collecttagtype\":\"2\",\"iscollected\":\"1\"}"));

        // A second press toggles the collect off: the row goes and SYNC_INFO's TYPE turns to 1.
        detail.findViewById(R.id.collect_btn).performClick();
        assertEquals(detail.getString(R.string.remove_bookrack), Screens.toast());
        assertTrue(Rows.column("select BIGMID from MY_COLLECTION").isEmpty());
        assertEquals(List.of("1"), Rows.column("select TYPE from SYNC_INFO where BIGMID = ?", "1004"));
        assertTrue(Screens.waitFor(() -> requests("/comic_v2/collectadd").size() == 2, 10000));
        // The second server call differs only in iscollected being 0.
        assertTrue(requests("collectadd").get(1).endsWith("\"iscollected\":\"0\"}"));
    }

    @Test
    public void collectPressedOfflineSavesNothingAndTheNextPressCollects() throws Exception {
        BookDetailActivity detail = detail("1004", before);
        ConnectivityManager network = detail.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline press.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        detail.findViewById(R.id.collect_btn).performClick();
        // Offline, the press only shows the network error; the single row after the next press
        // shows that nothing was saved by it.
        assertEquals(detail.getString(R.string.detail_net_error), Screens.toast());
        shadowOf(network).setActiveNetworkInfo(online);
        detail.findViewById(R.id.collect_btn).performClick();
        assertEquals(detail.getString(R.string.add_bookrack), Screens.toast());
        assertEquals(List.of("1004"), Rows.column("select BIGMID from MY_COLLECTION"));
    }

    @Test
    public void collectWithoutUserKeepsTheBookHereOnly() throws Exception {
        BookDetailActivity detail = detail("1004", before);
        // With no uid set, the collect is written locally only.
        detail.findViewById(R.id.collect_btn).performClick();
        assertEquals(List.of("1004"), Rows.column("select BIGMID from MY_COLLECTION"));
        // The settle gives a stray collectadd request time to reach the log before the check that
        // none was sent.
        Screens.settle(500);
        assertTrue(requests("collectadd").isEmpty());
    }

    @Test
    public void chapterListOpensThePickedChapterAfterTheMiguTipAndReportsPartnerReads() throws Exception {
        BookChapterActivity list = chapters(detail("1003", before));
        assertEquals("剑影长歌", Screens.text(list, R.id.title_text));
        // Book 1003's list holds six chapters.
        assertEquals(6, ((GridView) list.findViewById(R.id.mGridView)).getAdapter().getCount());

        // This chapter's source shows the MiGu tip, so pick waits it out before the reader starts.
        Intent read = pick(list, "第2话 拜师");
        assertNotNull(tip);
        assertEquals(ComicViewActivity.class.getName(), read.getComponent().getClassName());
        Bundle info = read.getBundleExtra("readinfo");
        assertEquals("500302", info.getString("partid"));
        assertEquals("2", info.getString("partnumber"));
        // sizetype 1 here contrasts with 4 for the vertical source in the next test.
        assertEquals("1", info.getString("sizetype"));
        // The read is written to MY_HISTORY under book 5003, with the chapter id as CID.
        assertEquals(List.of("500302"), Rows.column("select CID from MY_HISTORY where MID = ?", "5003"));
        // source 27 is a partner's: the read is reported to its statistics page
        assertTrue(Screens.waitFor(() -> requests("/stat.html").size() == 1, 10000));
        String stat = requests("/stat.html").get(0);
        // The trailing ampersands make the match exact: ep_id=2& cannot match ep_id=20.
        assertTrue(stat, stat.contains("comic_id=cc3003&") && stat.contains("&ep_id=2&"));
    }

    @Test
    public void chapterOfAnOwnVerticalSourceOpensAtOnce() throws Exception {
        Intent read = pick(chapters(detail("1002", before)), "第3话 约定");
        // Book 1002's source raises no tip, and its reader gets sizetype 4.
        assertNull(tip);
        assertEquals(ComicViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("4", read.getBundleExtra("readinfo").getString("sizetype"));
        // The settle gives a stat request time to appear before its absence is checked.
        Screens.settle(300);
        assertTrue(requests("/stat.html").isEmpty());
    }

    @Test
    public void readingAMiguSourceLoadsItsPageAndItsLoginPageShowsTheLoginTip() throws Exception {
        // OK on the detail's read button of a viewtype 3 source opens the source's page
        Remote.noTouch();
        BookDetailActivity detail = detail("1009", before);
        assertTrue(Screens.waitFor(() -> "云中灯影".equals(Screens.text(detail, R.id.bookName)), 10000));
        // The read button must hold focus for the centre key to press it.
        assertEquals(R.id.read_btn, Remote.focus(detail).getId());
        Remote.press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity migu = Next.open(detail);
        Intent intent = migu.getIntent();
        // readtype 1 is what the detail passes for this source's page.
        assertEquals(1, intent.getIntExtra("readtype", 0));
        String page = "http://wap.dm.10086.cn/waph5/m/comic/5009.html";
        // The WebView is the second child of the page's layout.
        WebView web = (WebView) ((LinearLayout) migu.findViewById(R.id.layout)).getChildAt(1);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Robolectric does not run page loads, so the client's callback is called by hand; on the
        // book page it raises no login tip.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MiGuLoginDialog);

        // readtype 5 is the login page: when it has loaded, the tip asks the user to log in
        intent.putExtra("readtype", 5);
        // The same intent with readtype 5 builds a fresh MiGu activity, which loads a login
        // address instead.
        migu = Robolectric.buildActivity(MiGuWebViewActivity.class, intent).setup().get();
        web = (WebView) ((LinearLayout) migu.findViewById(R.id.layout)).getChildAt(1);
        String login = shadowOf(web).getLastLoadedUrl();
        assertTrue(login, login.startsWith("http://wap.dm.10086.cn/auth/login?"));
        shadowOf(web).getWebViewClient().onPageFinished(web, login);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MiGuLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the page's bridge: taps on the login button are no login, and a page off the MiGu site is not heard;
        // the title of the page that follows a login on the MiGu site is
        Object bridge = shadowOf(web).getJavascriptInterface("java2js");
        SharedPreferences settings = migu.getSharedPreferences("com.android.comicsisland", 0);
        // The page the client last saw started decides whether the bridge heeds a call, as the
        // off-site page below shows.
        shadowOf(web).getWebViewClient().onPageStarted(web, login, null);
        // Three loginClick calls on the login page leave the success flag unset.
        for (int i = 0; i < 3; i++) {
            call(bridge, "loginClick");
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
        call(bridge, "getTitle", "我的漫画");
        assertFalse(settings.getBoolean("migu_login_success", false));
        assertFalse(migu.isFinishing());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://wap.dm.10086.cn/waph5/my/index.html", null);
        call(bridge, "getTitle", "我的漫画");
        // Only getTitle after a MiGu page has started sets migu_login_success and finishes the
        // activity.
        assertTrue(settings.getBoolean("migu_login_success", false));
        assertTrue(migu.isFinishing());
    }

    /** Calls the page bridge's method as the page's script does. */
    private static void call(Object bridge, String method, String... args) throws Exception {
        // The parameter types are one String.class per argument, so getTitle resolves to its
        // one-String form and loginClick to its no-argument form.
        Method m = bridge.getClass().getMethod(method, Arrays.stream(args).map(a -> String.class).toArray(Class[]::new));
        // setAccessible lets the call go through even where the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void unknownBookEndsInTheServerErrorMessage() {
        // There is no ad extra here, and 9999 is a book the server does not know.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bigbookid", "9999");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertTrue(Screens.waitFor(() -> "亲！服务器出问题了，请稍后再试！".equals(Screens.toast()), 10000));
        // Nothing was filled in, so the name view stays empty.
        assertEquals("", Screens.text(detail, R.id.bookName));
        // With no book loaded, neither button starts an activity. The network error toast is the
        // last one shown, and the detail stays open.
        detail.findViewById(R.id.chapter_btn).performClick();
        detail.findViewById(R.id.read_btn).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(detail.getString(R.string.detail_net_error), Screens.toast());
        assertFalse(detail.isFinishing());
    }
}
