/*
 * Robolectric tests that reach the category and ranking detail screens by clicking the home's
 * tabs, then check the books listed and which book is opened by a click or a remote-control key.
 * Native graphics mode is used for real view drawing and measuring, and every test first calls
 * Remote.noTouch. The tab helper clicks a tab title and returns that tab's fragment view, and Next
 * opens the activity the last click started so its list can be checked in turn.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.peltario.comicsisland.tv.activity.CategoryDetailActivity;
import com.peltario.comicsisland.tv.activity.RankingDetailActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.view.TabHost.OpenTabHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Category and ranking lists, opened from the home screen's tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest extends ServerTest {

    @Before
    public void noTouch() {
        // Runs before every test, so each test starts from the same Remote.noTouch state that its
        // key presses follow.
        Remote.noTouch();
    }

    /** The home screen with the given tab chosen, and the view of that tab's fragment. */
    private static View tab(Activity home, int position, String fragment) {
        ((OpenTabHost) home.findViewById(R.id.openTabHost)).getAllTitleView().get(position).performClick();
        // Relies on the tab's fragment being added, with a view, by the time the click returns.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(fragment).getView();
    }

    @Test
    public void categoryFromHomeListsItsBooks() throws Exception {
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        GridView categories = tab(home, 3, "CategoryFragment").findViewById(R.id.mGridView);
        // The wait is for five laid-out cells, not only five adapter items, so the cell clicked
        // next exists.
        assertTrue(Screens.waitFor(() -> categories.getChildCount() == 5, 15000));
        // Clicks the third category: view, position and id are all 2.
        categories.performItemClick(categories.getChildAt(2), 2, 2);

        Activity list = Next.open(home);
        assertTrue(list instanceof CategoryDetailActivity);
        GridView books = list.findViewById(R.id.mGridView);
        assertTrue(Screens.waitFor(() -> books.getChildCount() == 2, 15000));
        // The screen's texts read the category title first, then its two books in grid order.
        assertEquals(List.of("搞笑", "猫咪料理长", "勇者不想上班"), Screens.texts(list));
        books.performItemClick(books.getChildAt(1), 1, 1);
        Next.assertOpensBook(list, "1008");
    }

    @Test
    public void rankingFromHomeListsItsBooksInOrder() throws Exception {
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        RecyclerView rankings = tab(home, 2, "RankingFragment").findViewById(R.id.recyclerView);
        // Three laid-out ranking rows; the second one opens the 评分榜 ranking.
        assertTrue(Screens.waitFor(() -> rankings.getChildCount() == 3, 15000));
        rankings.getChildAt(1).performClick();

        Activity list = Next.open(home);
        assertTrue(list instanceof RankingDetailActivity);
        RecyclerView books = list.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> books.getChildCount() > 0, 15000));
        // The adapter holds nine books, more than are laid out on screen.
        assertEquals(9, books.getAdapter().getItemCount());
        // 评分榜: 9.2, 9.1, 9.0, 8.9, ... from left to right; the first has focus and shows its brief
        assertEquals(List.of("评分榜", "评分榜", "星海旅人", "勇者不想上班", "剑影长歌", "午夜侦探社",
                "少年驾驶旧飞船穿越星海，寻找失踪的父亲。"), Screens.texts(list));
        // Two right presses move focus from the first book to the third, 剑影长歌, and the description
        // view then shows that book's brief.
        Remote.press(list, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("一柄断剑，一曲长歌，少年侠客的江湖路。",
                Screens.text(list, R.id.tv_comic_describe));
        Remote.press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        Next.assertOpensBook(list, "1003");
    }

    @Test
    public void rankingTheServerRefusesLeavesTheListEmpty() throws Exception {
        // The detail screen is started directly with an unknown ranking key and a title extra.
        Intent intent = new Intent().putExtra("keyword", "gone").putExtra("title", "旧榜单");
        Activity list = Robolectric.buildActivity(RankingDetailActivity.class, intent).setup().get();
        // The keyword goes to the server as the "special" field of the request body; waiting for
        // that request makes sure the refusal has been sent.
        assertTrue(Screens.waitFor(() -> !requests("\"special\":\"gone\"").isEmpty(), 15000));
        Screens.settle(500);
        RecyclerView books = list.findViewById(R.id.recyclerView);
        // A refused ranking never gets an adapter, while the title still comes from the intent's
        // extra.
        assertEquals(null, books.getAdapter());
        assertEquals("旧榜单", Screens.text(list, R.id.tv_rank_title));
    }
}
