/*
 * Robolectric tests that start each screen directly instead of navigating to it, and check what it
 * loads from the server and which screen it starts. Helpers build and set up an activity with or
 * without an intent, poll a view tree's texts, build the readinfo bundle the readers expect, and
 * read which image the shared ImageLoader is still loading into a view. The reader tests press
 * keys through Remote.dispatch and settle the looper, and fragments are tested by attaching them
 * to a plain FragmentActivity. Shared state such as Constant.bookDownInfolist and the default
 * EventBus is used as the screens leave it.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.activity.AnimeActivity;
import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.CategoryActivity;
import com.peltario.comicsisland.tv.activity.CategoryDetailActivity;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.activity.KryolyteReaderActivity;
import com.peltario.comicsisland.tv.activity.LandscapeReader2Activity;
import com.peltario.comicsisland.tv.activity.MyAccountActivity;
import com.peltario.comicsisland.tv.activity.PaySectionActivity;
import com.peltario.comicsisland.tv.activity.PortraitWebViewKryolyteReaderActivity;
import com.peltario.comicsisland.tv.activity.RankingActivity;
import com.peltario.comicsisland.tv.activity.RechargeVipActivity;
import com.peltario.comicsisland.tv.activity.RecommendActivity;
import com.peltario.comicsisland.tv.activity.SearchActivity;
import com.peltario.comicsisland.tv.activity.SelectionActivity;
import com.peltario.comicsisland.tv.activity.SettingActivity;
import com.peltario.comicsisland.tv.activity.TabSelectActivity;
import com.peltario.comicsisland.tv.activity.UserActivity;
import com.peltario.comicsisland.tv.activity.VipActivity;
import com.peltario.comicsisland.tv.adapter.VipDaysAdapter;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.fragment.AnimationFragment;
import com.peltario.comicsisland.tv.fragment.UserFragment;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.utils.Constant;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The other version's screens, each started directly, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends ServerTest {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle through resume, so the screen's first requests are sent
        // before this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static boolean shows(View root, String text) {
        // Polls the texts of every view under the root for up to 8 s, because lists fill only
        // after the server's reply.
        return Screens.waitFor(() -> Screens.texts(root).contains(text), 8000);
    }

    /** The readinfo bundle that the readers' callers build (BookChapterActivity, ComicViewActivity). */
    private static <T extends Activity> T read(Class<T> reader, String bookid, String partid, String sizetype) {
        // The tests pass sizetype "1" with the paged chapters and "4" with the strip chapter
        // 500201.
        Bundle b = new Bundle();
        b.putString("bookid", bookid);
        b.putString("partid", partid);
        b.putString("bookname", "book " + bookid);
        b.putString("partnum", "chapter 1");
        b.putString("partnumber", "1");
        b.putString("sizetype", sizetype);
        return start(reader, new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("readinfo", b));
    }

    /** The image the view is loading (its memory cache key: the URI and a size), until the load ends. */
    private static String loading(ImageView view) {
        // Returns null when no load is pending for the view, which is how the wide-page test
        // checks that the right half loads nothing.
        return ImageLoader.getInstance().getLoadingUriForView(view);
    }

    private static String leftPage(ViewGroup page) {
        // The left image of the current spread in the page widget.
        return loading((ImageView) page.findViewById(R.id.item_layout_leftImage));
    }

    @Test
    public void tabSelectSwitchesTabsAndEachTabShowsItsScreen() {
        TabSelectActivity home = start(TabSelectActivity.class);
        TabHost host = home.getTabHost();
        // The tab host opens on the recommend tab.
        assertEquals("recommend", host.getCurrentTabTag());
        // The three arrays run in parallel: clicking bar i must select tag i, whose content intent
        // names screen i.
        int[] bars = {R.id.bar_user, R.id.bar_selection, R.id.bar_top, R.id.bar_category, R.id.bar_anime,
                R.id.bar_recommend};
        Class<?>[] screens = {UserActivity.class, SelectionActivity.class, RankingActivity.class, CategoryActivity.class,
                AnimeActivity.class, RecommendActivity.class};
        String[] tags = {"user", "selection", "top", "category", "anime", "recommend"};
        for (int i = 0; i < bars.length; i++) {
            home.findViewById(bars[i]).performClick();
            assertEquals(tags[i], host.getCurrentTabTag());
            // Robolectric's TabHost records the tab's intent; its LocalActivityManager starts nothing, so the test does.
            ShadowTabHost tabs = Shadow.extract(host);
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getCurrentTabSpec());
            Intent content = spec.getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
        }
        // The tab host starts nothing here, so the ranking screen is started by hand to show that
        // a tab's content loads its list.
        Activity top = start(RankingActivity.class, new Intent(home, RankingActivity.class));
        assertTrue(shows(top.getWindow().getDecorView(), "评分榜"));

        // The setting and search buttons stay outside the tab host and start their screens
        // directly.
        home.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.search_btn_tv).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendTilesOpenTheAdGroupsBooks() {
        RecommendActivity a = start(RecommendActivity.class);
        // A holder array so the lambda can keep the intent that the poll removes from the started
        // list.
        Intent[] book = new Intent[1];
        // a press before the list has loaded opens nothing
        assertTrue(Screens.waitFor(() -> {
            // The click is repeated on every poll until one of them starts a screen.
            a.findViewById(R.id.layout2).performClick();
            return (book[0] = shadowOf(a).getNextStartedActivity()) != null;
        }, 8000));
        assertEquals(BookDetailActivity.class.getName(), book[0].getComponent().getClassName());
        assertEquals("1001", book[0].getStringExtra("bigbookid"));
    }

    @Test
    public void selectionListsItsBooks() {
        SelectionActivity a = start(SelectionActivity.class);
        assertTrue(shows(a.findViewById(R.id.recyclerView), "午夜侦探社"));
    }

    @Test
    public void rankingListsTheRankings() {
        RankingActivity a = start(RankingActivity.class);
        assertTrue(shows(a.findViewById(R.id.recyclerView), "新作榜"));
    }

    @Test
    public void animeListsItsBooksAndOkOpensOne() {
        Remote.noTouch();
        AnimeActivity a = start(AnimeActivity.class);
        GridView grid = a.findViewById(R.id.mGridView);
        // The grid first fills from the book list; the filter list request comes later.
        assertTrue(shows(grid, "猫咪料理长"));
        // the filter list's reply, which is no list of books, leaves the grid and what OK opens as they are
        assertTrue(Screens.waitFor(() -> requests("comicsfilterlist_v2").size() == 1, 8000));
        // Settling after the single filter-list request lets its reply be handled before OK is
        // pressed, so the assertion sees the grid as that reply leaves it.
        Screens.settle(500);
        Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Next.assertOpensBook(a, "1005");
    }

    @Test
    public void categoryListsTheSubjectsAndOpensOne() {
        CategoryActivity a = start(CategoryActivity.class);
        GridView grid = a.findViewById(R.id.mGridView);
        assertTrue(shows(grid, "悬疑"));
        // Clicking the fourth subject cell opens the category detail with keyword "4".
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent subject = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("4", subject.getStringExtra("keyword"));

        // a later cell picked, the grid left and entered again: OK opens the first cell, which shows the frame
        Remote.noTouch();
        // Selecting cell 3 and then losing and regaining focus resets the selection, so OK opens
        // subject 1 and not 4.
        grid.requestFocus();
        grid.setSelection(3);
        grid.clearFocus();
        grid.requestFocus();
        Remote.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void searchTypesLettersAndShowsTheHitsAndOkOpensOne() {
        Remote.noTouch();
        SearchActivity a = start(SearchActivity.class);
        GridView keyboard = a.findViewById(R.id.keyboard);
        GridView results = a.findViewById(R.id.result_gv);
        assertTrue(shows(results, "星海旅人"));
        // X, H: the initials of 星海旅人
        keyboard.performItemClick(null, 'X' - 'A', 0);
        keyboard.performItemClick(null, 'H' - 'A', 0);
        // The two initials narrow the results to the single matching book, and the tips line
        // switches to the result text.
        assertTrue(Screens.waitFor(() -> results.getAdapter().getCount() == 1
                && Screens.texts(results).contains("星海旅人"), 8000));
        TextView tips = a.findViewById(R.id.result_tips);
        assertEquals(a.getString(R.string.search_result_tip2), tips.getText().toString());
        // right along the keyboard's first row and on to the results
        int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Six right presses pass along the keyboard's first row and on into the results, where OK
        // opens book 1001.
        Remote.press(a, right, right, right, right, right, right, KeyEvent.KEYCODE_DPAD_CENTER);
        Next.assertOpensBook(a, "1001");
    }

    @Test
    public void userOpensHistoryAndCollection() {
        UserActivity a = start(UserActivity.class);
        // With no history rows the screen shows its empty text.
        assertTrue(Screens.texts(a).contains("还没有阅读记录"));
        a.findViewById(R.id.rl_history).performClick();
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBundleExtra("bundle").containsKey("historyList"));
        a.findViewById(R.id.rl_collection).performClick();
        Intent collect = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), collect.getComponent().getClassName());
        assertTrue(collect.getBundleExtra("bundle").containsKey("collectList"));
    }

    @Test
    public void userTilesFollowHistoryAndCollectionOnEachResume() {
        ActivityController<UserActivity> screen = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity a = screen.get();
        // With no rows the history count is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_count_history).getVisibility());
        ContentValues book = HomeTest.book("5001", "星海旅人");
        // The history row also needs BIGMID and PAGEURL; FIRST is added only for the collection
        // insert that follows.
        book.put("BIGMID", 1001);
        book.put("PAGEURL", "");
        Rows.insert("MY_HISTORY", book);
        book.put("FIRST", 1);
        Rows.insert("MY_COLLECTION", book);
        // The tiles are read again on resume, so a pause and resume picks up the inserted rows:
        // both counts become visible and read "1".
        screen.pause().resume();
        for (int count : new int[] {R.id.tv_count_history, R.id.tv_count_collection}) {
            assertEquals(View.VISIBLE, a.findViewById(count).getVisibility());
            assertEquals("1", Screens.text(a, count));
        }
        // Emptying both tables and resuming again puts back the empty texts and removes the
        // history cover image.
        DatabaseOperator.getInstance(a).deleteData("MY_HISTORY", null, null);
        DatabaseOperator.getInstance(a).deleteData("MY_COLLECTION", null, null);
        screen.pause().resume();
        assertEquals("还没有阅读记录", Screens.text(a, R.id.tv_last_comic_history));
        assertEquals("还没有收藏", Screens.text(a, R.id.tv_last_comic_collection));
        assertNull(((ImageView) a.findViewById(R.id.iv_history)).getDrawable());
    }

    @Test
    public void myAccountOpensRechargeWhichListsTheProducts() {
        MyAccountActivity a = start(MyAccountActivity.class);
        assertTrue(Screens.texts(a).contains(a.getString(R.string.open_vip)));
        a.findViewById(R.id.bt_recharge).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeVipActivity.class.getName(), next.getComponent().getClassName());

        RechargeVipActivity recharge = start(RechargeVipActivity.class, next);
        GridView grid = recharge.findViewById(R.id.gridView);
        assertTrue(shows(grid, "VIP 360天"));
        VipDaysAdapter products = (VipDaysAdapter) grid.getAdapter();
        // The first product, VIP 30天, is the selected one until another is clicked.
        assertEquals("VIP 30天", products.getInfoBean().name);
        // The click has to go to the cell's inner layout view; it makes the third product, VIP
        // 360天, the selected one.
        grid.getChildAt(2).findViewById(R.id.layout).performClick();
        assertEquals("VIP 360天", products.getInfoBean().name);
    }

    /** Opened with "from", the screen closes on a pay result: for the reader with 1 on success and 0 otherwise. */
    private static ActivityController<PaySectionActivity> paySection(String from, String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySectionActivity.class)
                .putExtra("from", from).putExtra("days", "3");
        ActivityController<PaySectionActivity> c = Robolectric.buildActivity(PaySectionActivity.class, intent).setup();
        // The event is a plain string on the default EventBus; the short settle lets the screen
        // handle it before its state is read.
        EventBus.getDefault().post(event);
        Screens.settle(100);
        return c;
    }

    @Test
    public void paySectionOpensVipAndAnswersThePayResult() {
        ActivityController<PaySectionActivity> paid = paySection("reader", "pay_success");
        assertTrue(paid.get().isFinishing());
        assertEquals(1, shadowOf(paid.get()).getResultCode());
        // Each screen is destroyed before the next is built, so only one PaySectionActivity is
        // alive when each event is posted.
        paid.destroy();
        ActivityController<PaySectionActivity> unpaid = paySection("reader", "pay_no_success");
        assertTrue(unpaid.get().isFinishing());
        assertEquals(0, shadowOf(unpaid.get()).getResultCode());
        unpaid.destroy();
        // Without "from" a pay success leaves the screen open.
        ActivityController<PaySectionActivity> other = paySection(null, "pay_success");
        assertFalse(other.get().isFinishing());

        other.get().findViewById(R.id.vip_pay).performClick();
        Intent vip = shadowOf(other.get()).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("3", vip.getStringExtra("days"));
        other.destroy();
    }

    @Test
    public void kryolyteReaderShowsSpreadsTurnsThemAndOffersAutoReadSpeeds() {
        KryolyteReaderActivity a = read(KryolyteReaderActivity.class, "5001", "500101", "1");
        TextView left = a.findViewById(R.id.page_num_left);
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.image_viewpager);
        // Chapter 500101 is paged in three spreads.
        assertTrue(Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 8000));
        assertEquals("1", left.getText().toString());
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_RIGHT); // the first key only lifts the guide picture
        // The second right press turns to spread 1, whose left page is page 3, after the settle
        // lets the page change finish.
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screens.settle(1500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("3", left.getText().toString());

        // MENU shows the reader's menu; its auto-read button opens the panel listing the switch
        // intervals.
        Remote.dispatch(a, KeyEvent.KEYCODE_MENU);
        a.findViewById(R.id.auto_reader).performClick();
        ListView speeds = a.findViewById(R.id.speed_listview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.auto_read_frame).getVisibility());
        Screens.settle(100);
        assertTrue(Screens.texts(speeds).containsAll(java.util.Arrays.asList("5S切换", "25S切换")));
        // back closes the menu with its panel; the next press of the button opens the panel again
        Remote.dispatch(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.findViewById(R.id.auto_read_frame).getVisibility());
        Remote.dispatch(a, KeyEvent.KEYCODE_MENU);
        a.findViewById(R.id.auto_reader).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.auto_read_frame).getVisibility());
    }

    @Test
    public void kryolyteReaderScrollsAStripChapterInItsList() {
        KryolyteReaderActivity a = read(KryolyteReaderActivity.class, "5002", "500201", "4");
        ListView list = a.findViewById(R.id.item_reader_listview);
        // The strip chapter 500201 has four pages and shows the list layout instead of the paged
        // one.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 8000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.item_reader_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ordinary_reader_layout).getVisibility());
        // once the pages have loaded, down scrolls the list by half a screen
        assertTrue(Screens.waitFor(() -> list.getChildCount() > 0
                && list.getChildAt(0).getHeight() > list.getHeight(), 8000));
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_DOWN); // the first key only lifts the guide picture
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Screens.settle(100);
        assertEquals(0, list.getFirstVisiblePosition());
        // The first page stays first visible but its top has moved above the list, so the press
        // scrolled within that page.
        assertTrue(list.getChildAt(0).getTop() < 0);
    }

    @Test
    public void landscapeReader2ShowsASpreadAndTurnsThePage() {
        LandscapeReader2Activity a = read(LandscapeReader2Activity.class, "5001", "500101", "1");
        ViewGroup page = a.findViewById(R.id.main_pageWidget);
        assertTrue(Screens.waitFor(() -> page.getChildCount() == 1, 8000));
        // The first spread shows page 1 on the left and page 2 on the right.
        assertTrue(leftPage(page).contains("/page/500101/1.png"));
        assertTrue(loading((ImageView) page.findViewById(R.id.item_layout_rightImage)).contains("/page/500101/2.png"));
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Right turns to the next spread, starting at page 3, and left returns to the spread
        // starting at page 1.
        assertTrue(leftPage(page).contains("/page/500101/3.png"));
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(leftPage(page).contains("/page/500101/1.png"));
    }

    @Test
    public void landscapeReader2ShowsAWidePageAloneAndKeepsTheSpreadBefore() {
        // chapter 2's page 3 is a wide double page: spreads (1,2), (3), (4)
        LandscapeReader2Activity a = read(LandscapeReader2Activity.class, "5001", "500102", "1");
        ViewGroup page = a.findViewById(R.id.main_pageWidget);
        assertTrue(Screens.waitFor(() -> page.getChildCount() == 1, 8000));
        // A holder array so the lambda reads the right image view as it is after the page turn.
        ImageView[] right = {page.findViewById(R.id.item_layout_rightImage)};
        // Waits until page 2's bitmap is decoded, more than 100 px tall, so it can be compared
        // with what the right half shows after the turn.
        assertTrue(Screens.waitFor(() -> right[0].getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) right[0].getDrawable()).getBitmap().getHeight() > 100, 8000));
        Bitmap two = ((BitmapDrawable) right[0].getDrawable()).getBitmap();
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(leftPage(page).contains("/page/500102/3.png"));
        right[0] = page.findViewById(R.id.item_layout_rightImage);
        // On the wide page's spread no image is loading into the right half and page 2's bitmap is
        // no longer shown there.
        assertNull(loading(right[0]));
        assertFalse(right[0].getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) right[0].getDrawable()).getBitmap() == two);
    }

    @Test
    public void portraitWebViewReaderShowsThePagesAndScrollsOnToTheNextChapter() {
        PortraitWebViewKryolyteReaderActivity a = read(PortraitWebViewKryolyteReaderActivity.class, "5004", "500401", "1");
        ViewGroup holder = a.findViewById(R.id.item_reader_layout);
        WebView web = (WebView) holder.getChildAt(0);
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 8000));
        // The first chapter's HTML includes page 4.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/page/500401/4.png"));
        // Robolectric's WebView renders nothing; the page reports its end as a browser would.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // After the page reports its end the reader fills Constant.bookDownInfolist with three
        // chapters, the first being 500403.
        assertTrue(Screens.waitFor(() -> Constant.bookDownInfolist.size() == 3
                && "500403".equals(Constant.bookDownInfolist.get(0).getPart_id()), 8000));
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_DOWN); // lifts the guide picture
        web.scrollBy(0, 500); // Robolectric's WebView scrolls on no key: the reader is scrolled as a key would
        Remote.dispatch(a, KeyEvent.KEYCODE_DPAD_DOWN); // at the bottom: the next chapter
        // The DOWN press at the bottom loads the next chapter's pages, 500402, into the same
        // WebView.
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/page/500402/"), 8000));
    }

    private static <F extends Fragment> View host(F fragment) {
        // A plain FragmentActivity hosts the fragment, so the fragment's screen needs no activity
        // of its own.
        FragmentActivity host = start(FragmentActivity.class);
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void animationFragmentShowsItsGrid() {
        View view = host(new AnimationFragment());
        // The animation fragment fills its grid from the server; 机甲少年 is one of its books.
        assertTrue(shows(view, "机甲少年"));
    }

    @Test
    public void userFragmentShowsHistoryAndCollectionTiles() {
        View view = host(new UserFragment());
        // The tiles' titles are checked after a short settle.
        Screens.settle(100);
        assertTrue(Screens.texts(view).containsAll(java.util.Arrays.asList("阅读历史", "我的收藏")));
    }
}
