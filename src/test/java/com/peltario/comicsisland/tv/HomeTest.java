/*
 * Robolectric tests for the home screen, ViewPagerActivity, against the local server that
 * ServerTest provides. They cover tab switching and list loading, the screen each list item or bar
 * button starts, syncing local history and collection rows with the server's update reply,
 * back-to-exit, a stopped server, and the app-version update dialog. Lists load asynchronously, so
 * the helpers find a fragment by tag, take its RecyclerView and poll with Screens.waitFor until
 * its adapter has items. getNextStartedActivity removes each intent it returns, so every click is
 * followed by exactly one read of the intent it started. The version tests share the home and apk
 * fields, and the @After method puts the server's version back to 1.0.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.CategoryDetailActivity;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.LogoutActivity;
import com.peltario.comicsisland.tv.activity.NewSearchActivity;
import com.peltario.comicsisland.tv.activity.RankingDetailActivity;
import com.peltario.comicsisland.tv.activity.SettingActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.view.TabHost.OpenTabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    /**
     * setup() drives the activity through create, start and resume, so the fragments exist and
     * their requests are already sent when this returns.
     */
    private ViewPagerActivity openHome() {
        return Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
    }

    /**
     * Returns null while the fragment is not added or has no view yet, so the polling helpers can
     * call it repeatedly without a NullPointerException.
     */
    private static RecyclerView list(ViewPagerActivity home, String fragment) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag(fragment);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Counts 0 both for a missing list and for one whose adapter is not set yet; the adapter
     * appears only once a server reply is bound, as the stopped-server test shows.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Polls up to 5000 ms for a non-empty list and fails with the fragment's name; the list is
     * then looked up again because the lambda cannot hand its value out.
     */
    private static RecyclerView loaded(ViewPagerActivity home, String fragment) {
        assertTrue(fragment + " shows no list", Screens.waitFor(() -> count(list(home, fragment)) > 0, 5000));
        return list(home, fragment);
    }

    /**
     * Robolectric does no layout of its own, so the list is measured and laid out at 1600x600 to
     * bind the visible holders; scrollToPosition only requests a scroll, and the second pass binds
     * the holder at that position, without which findViewHolderForAdapterPosition returns null for
     * an off-screen item such as position 8.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1600, 600);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1600, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A tab counts as selected through the selected state of the indicator view inside its title,
     * not of the title view itself.
     */
    private static boolean selected(OpenTabHost tabs, int position) {
        return tabs.getAllTitleView().get(position).findViewById(R.id.tv_tab_indicator).isSelected();
    }

    @Test
    public void opensOnRecommendAndEachTabShowsItsListFromTheServer() {
        ViewPagerActivity home = openHome();
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewpager);
        OpenTabHost tabs = home.findViewById(R.id.openTabHost);
        // the tab row (300dp) and each title (75dp) scale with the 1920 px screen against 1280: 600 * 1.5, 150 * 1.5
        assertEquals(900, tabs.getLayoutParams().width);
        assertEquals(225, tabs.getAllTitleView().get(0).findViewById(R.id.tv_tab_indicator).getLayoutParams().width);
        // The recommend page is page 0 and is the only one loaded before any click; its nine items
        // are group 121's.
        assertEquals(9, count(loaded(home, "RecommendFragment")));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(selected(tabs, 0));

        // Clicking a title moves the pager to that page and moves the selected state away from the
        // previous title.
        tabs.getAllTitleView().get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(selected(tabs, 1));
        assertFalse(selected(tabs, 0));
        assertEquals(5, count(loaded(home, "SelectionFragment")));

        tabs.getAllTitleView().get(2).performClick();
        assertEquals(3, count(loaded(home, "RankingFragment")));

        tabs.getAllTitleView().get(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(selected(tabs, 3));
        // The category tab uses a GridView, not a RecyclerView, so its adapter count is read
        // directly and polled until the five categories arrive.
        GridView categories = home.getSupportFragmentManager().findFragmentByTag("CategoryFragment")
                .getView().findViewById(R.id.mGridView);
        assertTrue(Screens.waitFor(() -> categories.getAdapter().getCount() == 5, 5000));
    }

    @Test
    public void aHomeItemOpensTheScreenItsTypeNames() {
        ViewPagerActivity home = openHome();
        RecyclerView recommend = loaded(home, "RecommendFragment");
        // Group 121: six books, then a subject, a ranking and an activity page.
        clickItem(recommend, 0);
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // Book items pass their id to the detail screen as the "bigbookid" extra.
        assertEquals("1003", book.getStringExtra("bigbookid"));

        clickItem(recommend, 6);
        Intent subject = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), subject.getComponent().getClassName());
        // Subject items open the category detail with the subject id as keyword and "subject" as
        // selector.
        assertEquals("1", subject.getStringExtra("keyword"));
        assertEquals("subject", subject.getStringExtra("selector"));

        clickItem(recommend, 7);
        Intent ranking = shadowOf(home).getNextStartedActivity();
        assertEquals(RankingDetailActivity.class.getName(), ranking.getComponent().getClassName());
        // Ranking items pass the ranking key as keyword.
        assertEquals("hot", ranking.getStringExtra("keyword"));

        clickItem(recommend, 8);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.tvcomics.example/activity/summer.html", page.getStringExtra("url"));
        assertEquals("活动", page.getStringExtra("cornere"));
        // Only the prefix of contenturl is checked: it is the page URL followed by a query string.
        assertTrue(page.getStringExtra("contenturl").startsWith("http://www.tvcomics.example/activity/summer.html?"));
    }

    @Test
    public void bottomBarOpensLoginOrLogoutSearchAndSettings() {
        ViewPagerActivity home = openHome();
        // With no user logged in the name view reads 未登录 and opens the login screen.
        assertEquals("未登录", Screens.text(home, R.id.user_name));
        home.findViewById(R.id.user_name).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_search).performClick();
        assertEquals(NewSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The uid is set after the screen opened and the same click now opens LogoutActivity, so
        // the login state is read at click time.
        Constant.user.uid = "10002";
        home.findViewById(R.id.user_name).performClick();
        assertEquals(LogoutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendTilesOpenHistoryAndCollection() {
        ViewPagerActivity home = openHome();
        // The collection tile sits top left and the history tile bottom left; each passes its list
        // inside a Bundle stored under "bundle".
        home.findViewById(R.id.layout_left_top).performClick();
        Intent collect = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), collect.getComponent().getClassName());
        assertTrue(collect.getBundleExtra("bundle").containsKey("collectList"));
        home.findViewById(R.id.layout_left_bottom).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBundleExtra("bundle").containsKey("historyList"));
    }

    /** A MY_HISTORY or MY_COLLECTION row with the columns they require */
    static ContentValues book(String mid, String name) {
        // Also used by OtherScreensTest; callers add the columns only one table or test needs,
        // such as PAGEURL, BIGMID and FIRST.
        ContentValues v = new ContentValues();
        v.put("MID", mid);
        v.put("MNAME", name);
        v.put("CID", 1);
        v.put("CNAME", "1");
        v.put("CNUM", 1);
        v.put("LASTUPTIME", "2020-01-01 00:00:00");
        v.put("PROCESSTYPE", "1");
        return v;
    }

    @Test
    public void openingSendsLocalBooksAndStoresTheServersUpdates() {
        ContentValues history = book("5001", "星海旅人");
        // A history row needs PAGEURL in addition to the shared columns.
        history.put("PAGEURL", "");
        Rows.insert("MY_HISTORY", history);
        Rows.insert("MY_COLLECTION", book("5001", "星海旅人"));

        // Opening the home sends the local book ids to comicsupdateinfo_sb; the reply sets UPFLAG
        // to 1 in both tables, fills the history's UPDATAPARTNAME and sets the collection's
        // PROCESSTYPE from 1 to 0.
        openHome();
        assertTrue(Screens.waitFor(() -> List.of("1").equals(Rows.column("select UPFLAG from MY_COLLECTION")), 5000));
        // These reads come straight after the wait on the collection's flag, so the test expects
        // the history rows to be written by then.
        assertEquals(List.of("1"), Rows.column("select UPFLAG from MY_HISTORY"));
        assertEquals(List.of("第4话 信号"), Rows.column("select UPDATAPARTNAME from MY_HISTORY"));
        assertEquals(List.of("0"), Rows.column("select PROCESSTYPE from MY_COLLECTION"));
        assertTrue(requests("comicsupdateinfo_sb").stream().anyMatch(r -> r.contains("5001")));
    }

    @Test
    public void backShowsTheExitToastThenClosesEveryActivity() {
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        ViewPagerActivity home = controller.get();
        // A second, unrelated activity shows that exiting finishes every open activity, not only
        // the home.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and leaves the home open; the
        // second finishes both activities.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.and_then_press_again_exit_not), Screens.toast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void serverDownLeavesTheListsEmptyWithoutACrash() {
        // Stopping the shared server makes every request from the home fail.
        StubServer.stop();
        try {
            ViewPagerActivity home = openHome();
            Screens.settle(1500);
            // A failed load never sets an adapter, so getAdapter is null rather than empty; list()
            // must still find the fragment's view for this call to succeed.
            assertNull(list(home, "RecommendFragment").getAdapter());
            assertFalse(home.isFinishing());
        } finally {
            try {
                // The server is restarted and stored in the field whatever the outcome, so later
                // tests and the @After method have a running server; a failed restart is rethrown
                // as an AssertionError.
                server = StubServer.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Set by versionChecked so the version tests can read what the home started after the dialog.
     */
    private ViewPagerActivity home;
    /**
     * The path the update download saves to; its content, or its absence, is checked after the
     * dialog.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "comicsisland_tv.apk");

    /** The home (storage mounted) once the server has answered its version check with that version, and its latest dialog. */
    private Dialog versionChecked(String serverVersion) {
        // Storage is mounted first so the download has somewhere to save; one test unmounts it
        // afterwards to make the save fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setAppVersion(serverVersion);
        home = openHome();
        // Exactly one version request is expected per opening; the settle then gives the reply
        // time to show its dialog before the latest one is taken.
        assertTrue(Screens.waitFor(() -> requests("/comic_v2/appversion").size() == 1, 5000));
        Screens.settle(500);
        // This can be a dialog that is not the update offer, or null, when the server's version is
        // not newer; theSameVersionOffersNoUpdate relies on that.
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void serverVersionBack() {
        // Every test ends with version 1.0 again, which draws no update offer, so a test that
        // raised it leaves nothing behind.
        server.setAppVersion("1.0");
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichDownloadsAndInstallsThePackage() throws Exception {
        AlertDialog dialog = (AlertDialog) versionChecked("1.1");
        assertTrue(dialog.isShowing());
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        // The message joins the version and the update notes with CRLF.
        assertTrue(texts.toString(), texts.contains("发现新版本")
                && texts.contains("有新版本可以更新1.1\r\n更新说明：阅读更流畅，修复已知问题。"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets the dismissal take effect before isShowing
        // is read.
        Screens.settle(0);
        assertFalse(dialog.isShowing());
        // A one-element array because the lambda may only capture an effectively final local; it
        // keeps the intent that the poll takes, since getNextStartedActivity removes it.
        Intent[] install = new Intent[1];
        // The download and save can take up to 10 s before the install intent is started.
        assertTrue(Screens.waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent is ACTION_VIEW with the package-archive MIME type on a file URI of
        // the saved package.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        // The saved file holds exactly the body the server sent for version 1.1.
        assertEquals("stand-in package, version 1.1", Files.readString(apk.toPath()));
    }

    @Test
    public void cancellingTheUpdateDownloadsNothing() {
        AlertDialog dialog = (AlertDialog) versionChecked("2.0");
        // The negative button cancels: no /apk/ request goes out, no file is written and nothing
        // is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(500);
        assertFalse(dialog.isShowing());
        assertTrue(requests("/apk/").isEmpty());
        assertFalse(apk.exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anUpdateThatCannotBeSavedClosesItsProgressAndInstallsNothing() {
        AlertDialog dialog = (AlertDialog) versionChecked("1.1");
        // Unmounting storage after the offer is shown but before it is accepted makes the save
        // fail once the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Accepting the offer replaces it with a ProgressDialog, which the failed save must
        // dismiss within 10 s without starting an install.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(Screens.waitFor(() -> !progress.isShowing(), 10000));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theSameVersionOffersNoUpdate() {
        // An equal version draws no AlertDialog, so whatever dialog is latest is not one.
        assertFalse(versionChecked("1.0") instanceof AlertDialog);
    }
}
