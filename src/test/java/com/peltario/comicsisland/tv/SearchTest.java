package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.NewSearchActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.support.TestKeys;

import java.util.List;

import stubserver.ComicsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The search screen: hot words, typing on its keyboard, results and the empty state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    private static final int BACKSPACE = 26;

    private static ComicsServer server;
    private Activity search;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    /** Opens search from the home screen's search entry and waits for the hot words. */
    @Before
    public void openSearch() throws Exception {
        TestKeys.install();
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.tv_search).performClick();
        search = Next.open(home);
        assertTrue(search instanceof NewSearchActivity);
        assertTrue(Screens.waitFor(() -> results().size() == 4, 15000));
    }

    private List<String> results() {
        return Screens.texts(search.findViewById(R.id.result_cv));
    }

    private String tips() {
        return ((TextView) search.findViewById(R.id.result_tips)).getText().toString();
    }

    private void type(int... keys) {
        GridView keyboard = search.findViewById(R.id.keyboard);
        for (int key : keys) {
            keyboard.performItemClick(keyboard.getChildAt(key), key, key);
        }
    }

    private static int letter(char c) {
        return c - 'A';
    }

    private long searches() {
        return server.requests().stream().filter(r -> r.contains("/searchbookauthor?")).count();
    }

    private void assertOpensBook(String bigbookid) {
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bigbookid, next.getStringExtra("bigbookid"));
    }

    @Test
    public void keywordListsTheMatchingBooksAndOpensOne() {
        assertEquals("猜你喜欢", tips());
        assertEquals(List.of("剑影长歌", "勇者不想上班", "星海旅人", "猫咪料理长"), results());

        type(letter('J'), letter('J'));
        assertTrue(Screens.waitFor(() -> results().equals(List.of("机甲少年")), 15000));
        assertEquals("JJ", ((TextView) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals("搜索结果", tips());
        ((RecyclerView) search.findViewById(R.id.result_cv)).getChildAt(0).performClick();
        assertOpensBook("1006");
    }

    @Test
    public void keywordMatchingNothingShowsTheEmptyStateAndAHotBook() {
        type(letter('Q'));
        TextView hot = search.findViewById(R.id.hot_book_name);
        assertTrue(Screens.waitFor(() -> "剑影长歌".equals(hot.getText().toString()), 15000));
        // the hot book beside the hot words, in one row, and the right-hand hint gone
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_none_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_right).getVisibility());
        assertEquals("猜你喜欢", tips());
        assertEquals(List.of("剑影长歌", "勇者不想上班"), results());
        search.findViewById(R.id.hot_book_cover).performClick();
        assertOpensBook("1003");
    }

    @Test
    public void anEmptyKeywordSearchesNothingAndBringsBackTheHotWords() {
        long before = searches();
        type(BACKSPACE);
        Screens.settle(300);
        assertEquals(before, searches());

        type(letter('J'));
        assertTrue(Screens.waitFor(() -> "搜索结果".equals(tips()), 15000));
        type(BACKSPACE);
        Screens.settle(300);
        assertEquals(before + 1, searches());
        assertEquals("猜你喜欢", tips());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_right).getVisibility());
    }
}
