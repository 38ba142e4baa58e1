/*
 * Each test starts by opening NewSearchActivity from the home screen's search entry and waiting
 * for the four hot words. Typing is done by clicking keys of the on-screen keyboard grid by their
 * position. Results are read as the texts inside result_cv, and the result_tips label tells hot
 * words ("猜你喜欢") from search results ("搜索结果"). Searches are counted from the server's request log,
 * which shows when typing does or does not send one.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.NewSearchActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The search screen: hot words, typing on its keyboard, results and the empty state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends ServerTest {

    /**
     * This is the backspace key's position in the keyboard grid, just after the 26 letter keys.
     */
    private static final int BACKSPACE = 26;

    private Activity search;

    /** Opens search from the home screen's search entry and waits for the hot words. */
    @Before
    public void openSearch() throws Exception {
        Remote.noTouch();
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.tv_search).performClick();
        search = Next.open(home);
        assertTrue(search instanceof NewSearchActivity);
        // Before anything is typed, result_cv holds the four hot words; this waits up to 15
        // seconds for them.
        assertTrue(Screens.waitFor(() -> results().size() == 4, 15000));
    }

    private List<String> results() {
        return Screens.texts(search.findViewById(R.id.result_cv));
    }

    private String tips() {
        return Screens.text(search, R.id.result_tips);
    }

    private void type(int... keys) {
        GridView keyboard = search.findViewById(R.id.keyboard);
        for (int key : keys) {
            // The key's position is passed as both position and id, and getChildAt(key) needs that
            // grid child to exist already.
            keyboard.performItemClick(keyboard.getChildAt(key), key, key);
        }
    }

    private static int letter(char c) {
        // Letters map to grid positions in alphabet order: 'A' is 0, 'J' is 9 and 'Q' is 16.
        return c - 'A';
    }

    private int searches() {
        // This counts every search request sent so far, so a test can compare the count before and
        // after a key.
        return requests("/searchbookauthor?").size();
    }

    @Test
    public void keywordListsTheMatchingBooksAndOpensOne() {
        assertEquals("猜你喜欢", tips());
        assertEquals(List.of("剑影长歌", "勇者不想上班", "星海旅人", "猫咪料理长"), results());

        // Typing "JJ" replaces the hot words with the single matching book and switches the tips
        // to search results.
        type(letter('J'), letter('J'));
        assertTrue(Screens.waitFor(() -> results().equals(List.of("机甲少年")), 15000));
        assertEquals("JJ", Screens.text(search, R.id.et_search));
        assertEquals("搜索结果", tips());
        // right along the keyboard's first row, on to the result, and OK
        int right = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Six RIGHT presses cross the keyboard's first row onto the result, and CENTER opens it;
        // book 1006 is expected.
        Remote.press(search, right, right, right, right, right, right, KeyEvent.KEYCODE_DPAD_CENTER);
        Next.assertOpensBook(search, "1006");
    }

    @Test
    public void keywordMatchingNothingShowsTheEmptyStateAndAHotBook() {
        // "Q" matches nothing, which brings up the empty-state layout instead of results.
        type(letter('Q'));
        TextView hot = search.findViewById(R.id.hot_book_name);
        assertTrue(Screens.waitFor(() -> "剑影长歌".equals(hot.getText().toString()), 15000));
        // the hot book beside the hot words, in one row, and the right-hand hint gone
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_none_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_right).getVisibility());
        assertEquals("猜你喜欢", tips());
        // In the empty state, result_cv shows only the first two hot words.
        assertEquals(List.of("剑影长歌", "勇者不想上班"), results());
        search.findViewById(R.id.hot_book_cover).performClick();
        Next.assertOpensBook(search, "1003");
    }

    @Test
    public void anEmptyKeywordSearchesNothingAndBringsBackTheHotWords() {
        int searched = searches();
        // Backspace on an already empty field must send no search. The 300 ms settle gives any
        // request time to show up before counting.
        type(BACKSPACE);
        Screens.settle(300);
        assertEquals(searched, searches());

        type(letter('J'));
        assertTrue(Screens.waitFor(() -> "搜索结果".equals(tips()), 15000));
        // Deleting the only letter leaves an empty keyword. Only the "J" search added a request
        // (searched + 1), and the hot words come back with layout_right visible again.
        type(BACKSPACE);
        Screens.settle(300);
        assertEquals(searched + 1, searches());
        assertEquals("猜你喜欢", tips());
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_right).getVisibility());
    }
}
