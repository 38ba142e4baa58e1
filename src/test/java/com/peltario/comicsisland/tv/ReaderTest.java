/*
 * Drives the reading screens through Robolectric against the server that ServerTest provides. Each
 * test opens a book's detail screen with BookDetailTest's helpers and reads or picks a chapter.
 * The resulting intent goes to reader(), which runs the chooser activity and follows it to the
 * reader it starts. Chapters load asynchronously, so page counters and chapter titles are polled
 * with Screens.waitFor. Keys go through Remote.dispatch, and saved progress is read back from the
 * MY_HISTORY table through Rows.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.LandscapeReaderActivity;
import com.peltario.comicsisland.tv.activity.PortraitReaderActivity;
import com.peltario.comicsisland.tv.bean.PartInfoBean;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.utils.Constant;
import com.peltario.comicsisland.tv.view.ComicWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reading: ComicViewActivity's choice of reader, the landscape and the portrait reader and their keys. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ServerTest {

    /** ComicViewActivity opened with the intent its caller built; it finishes and hands on to a reader. */
    private static Activity reader(Intent comicView) throws Exception {
        // The activity class comes from the intent's component name, so the chooser is whatever
        // class the caller targeted. setup() takes it through create, start and resume, and during
        // those steps it picks a reader and finishes.
        Activity chooser = Robolectric.buildActivity(Class.forName(comicView.getComponent().getClassName())
                .asSubclass(Activity.class), comicView).setup().get();
        // The chooser must finish itself rather than stay under the reader in the back stack.
        assertTrue(chooser.isFinishing());
        // The started activity may only appear after setup returns, so this polls for it for up to
        // 10 seconds.
        assertTrue(Screens.waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null, 10000));
        // Next.open turns the chooser's started intent into the activity under test, which every
        // test then treats as the reader.
        return Next.open(chooser);
    }

    @Test
    public void readFromDetailStartsOnTheFirstChapterInTheLandscapeReader() throws Exception {
        BookDetailActivity detail = BookDetailTest.detail("1001", before);
        // the first read waits for the part list; pressing again before it came does nothing
        assertTrue(Screens.waitFor(() -> {
            // The click is repeated inside the poll, so the loop ends at the first click that
            // actually starts an activity, at most 10 seconds later.
            detail.findViewById(R.id.read_btn).performClick();
            return shadowOf(detail).peekNextStartedActivity() != null;
        }, 10000));
        // The history row for MID 5001 already holds the first chapter's CID before the reader is
        // even opened, so pressing read is what writes history.
        assertEquals(List.of("500101"), Rows.column("select CID from MY_HISTORY where MID = ?", "5001"));
        Activity reader = reader(shadowOf(detail).getNextStartedActivity());
        assertTrue(reader instanceof LandscapeReaderActivity);
        // The "partid" in the "readinfo" bundle is the chapter the reader was told to show, here
        // the first one.
        assertEquals("500101", reader.getIntent().getBundleExtra("readinfo").getString("partid"));
        // "1 / 5" means the left counter shows page 1 of the chapter's 5 pages, which happens only
        // once the chapter has loaded.
        assertTrue(Screens.waitFor(() -> "1 / 5".equals(Screens.text(reader, R.id.page_num_left)), 10000));
        assertEquals("第1话 启程", Screens.text(reader, R.id.book_title_chapter));
    }

    @Test
    public void continueReadingOpensTheChapterLastRead() throws Exception {
        // Picking chapter 3 first records it as the last chapter read, and the detail screen is
        // then opened again so that it reads that record.
        BookDetailTest.pick(BookDetailTest.chapters(BookDetailTest.detail("1001", before)), "第3话 星尘");
        BookDetailActivity detail = BookDetailTest.detail("1001", server.requests().size());
        // Waiting for the book name ensures the detail data has arrived, so one click on read is
        // enough here.
        assertTrue(Screens.waitFor(() -> "星海旅人".equals(Screens.text(detail, R.id.bookName)), 10000));
        detail.findViewById(R.id.read_btn).performClick();
        Activity reader = reader(shadowOf(detail).getNextStartedActivity());
        assertTrue(reader instanceof LandscapeReaderActivity);
        assertTrue(Screens.waitFor(() -> "第3话 星尘".equals(Screens.text(reader, R.id.book_title_chapter)), 10000));
        // Continuing opens the remembered chapter at its first spread, not partway through it.
        assertEquals("1 / 5", Screens.text(reader, R.id.page_num_left));
    }

    @Test
    public void vipChapterForAUserWithoutVipOpensInTheReaderAsAnyOther() throws Exception {
        // The uid is set before the detail screen opens, so every request of this test runs as
        // user 10002.
        Constant.user.uid = "10002";
        Intent read = BookDetailTest.pick(BookDetailTest.chapters(BookDetailTest.detail("1001", before)), "第4话 信号");
        // The picked chapter carries monthtype "1", yet the reader opens it and shows its 4 pages
        // like any other chapter.
        assertEquals("1", read.getBundleExtra("readinfo").getString("monthtype"));
        Activity reader = reader(read);
        assertTrue(reader instanceof LandscapeReaderActivity);
        assertTrue(Screens.waitFor(() -> "1 / 4".equals(Screens.text(reader, R.id.page_num_left)), 10000));
        assertEquals("第4话 信号", Screens.text(reader, R.id.book_title_chapter));
    }

    @Test
    public void landscapeReaderTurnsSpreadsMovesOnAtTheEndAndWritesHistory() throws Exception {
        Intent read = BookDetailTest.pick(BookDetailTest.chapters(BookDetailTest.detail("1001", before)), "第1话 启程");
        Activity reader = reader(read);
        assertTrue(Screens.waitFor(() -> "1 / 5".equals(Screens.text(reader, R.id.page_num_left)), 10000));
        // The landscape reader shows two pages side by side: page 1 on the left and page 2 on the
        // right, out of 5.
        assertEquals("2 / 5", Screens.text(reader, R.id.page_num_right));
        // Waiting for the request for page 2's image ensures the whole first spread was fetched
        // before any key is sent.
        assertTrue(Screens.waitFor(() -> !requests("/img/page/500101/2.png").isEmpty(), 10000));
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_RIGHT); // the first key only takes the reading tip away
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        // One press moves a whole spread, from pages 1–2 to pages 3–4.
        assertEquals("3 / 5", Screens.text(reader, R.id.page_num_left));
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("5 / 5", Screens.text(reader, R.id.page_num_left));
        // With 5 pages the last spread holds only page 5, so the right counter is empty.
        assertEquals("", Screens.text(reader, R.id.page_num_right));
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_RIGHT); // past the last spread: the next chapter
        assertTrue(Screens.waitFor(() -> "第2话 废弃空港".equals(Screens.text(reader, R.id.book_title_chapter)), 10000));
        // The next chapter opens at its first spread: page 1 of its 4.
        assertEquals("1 / 4", Screens.text(reader, R.id.page_num_left));
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_LEFT); // before the first spread: the chapter before
        assertTrue(Screens.waitFor(() -> "第1话 启程".equals(Screens.text(reader, R.id.book_title_chapter)), 10000));
        // Paging backwards into the previous chapter lands on its last spread, page 5, rather than
        // its first.
        assertEquals("5 / 5", Screens.text(reader, R.id.page_num_left));

        Remote.dispatch(reader, KeyEvent.KEYCODE_BACK);
        // Back must both finish the reader and leave the history written. The query keeps one row
        // per BIGMID, the one with the latest readtime, and joins CID, CNAME, CLICKPID and MNAME
        // with '|'.
        assertTrue(reader.isFinishing());
        // what HistoryActivity's list is read from
        assertEquals(List.of("500101|第1话 启程|3|星海旅人"), Rows.column(
                "select CID || '|' || CNAME || '|' || CLICKPID || '|' || MNAME, max(readtime) from MY_HISTORY group by BIGMID"));
    }

    @Test
    public void aChapterPickedAfterPagingBackOpensOnItsFirstSpread() throws Exception {
        Intent read = BookDetailTest.pick(BookDetailTest.chapters(BookDetailTest.detail("1001", before)), "第2话 废弃空港");
        Activity reader = reader(read);
        // Chapter 2 has 4 pages, so the reader starts at "1 / 4".
        assertTrue(Screens.waitFor(() -> "1 / 4".equals(Screens.text(reader, R.id.page_num_left)), 10000));
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_LEFT); // the first key only takes the reading tip away
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_LEFT); // before the first spread: the chapter before
        assertTrue(Screens.waitFor(() -> "第1话 启程".equals(Screens.text(reader, R.id.book_title_chapter)), 10000));
        // As in the previous test, paging back lands on the last spread of chapter 1, which is
        // page 5.
        assertEquals("5 / 5", Screens.text(reader, R.id.page_num_left));

        // MENU brings up the reader's menu, where choose_chapter shows the chapter grid.
        Remote.dispatch(reader, KeyEvent.KEYCODE_MENU);
        reader.findViewById(R.id.choose_chapter).performClick();
        GridView chapters = reader.findViewById(R.id.chapter_gridview);
        // The chapter is found by its name rather than by a fixed position, and clicked with a
        // null view at that position.
        for (int i = 0; i < chapters.getAdapter().getCount(); i++) {
            if ("第2话 废弃空港".equals(((PartInfoBean) chapters.getAdapter().getItem(i)).getName())) {
                chapters.performItemClick(null, i, i);
            }
        }
        assertTrue(Screens.waitFor(() -> "第2话 废弃空港".equals(Screens.text(reader, R.id.book_title_chapter)), 10000));
        // Even right after paging backwards, which lands on a last spread, a chapter chosen from
        // the grid opens on page 1.
        assertEquals("1 / 4", Screens.text(reader, R.id.page_num_left));
    }

    @Test
    public void portraitReaderShowsTheChapterInItsWebViewAndScrollsWithTheKeys() throws Exception {
        // Book 1002's chapter makes the chooser start the portrait reader instead of the landscape
        // one.
        Intent read = BookDetailTest.pick(BookDetailTest.chapters(BookDetailTest.detail("1002", before)), "第1话 重逢");
        Activity reader = reader(read);
        assertTrue(reader instanceof PortraitReaderActivity);
        // The web view is the first child of item_reader_layout, so it is reached by its position
        // rather than by an id.
        ComicWebView web = (ComicWebView) ((RelativeLayout) reader.findViewById(R.id.item_reader_layout)).getChildAt(0);
        // The chapter is handed to the web view as HTML through loadDataWithBaseURL, so the test
        // polls until that call has happened.
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML must reference all 4 page images of chapter 500201. The assertion message
        // prints the HTML on failure.
        for (int page = 1; page <= 4; page++) {
            assertTrue(html, html.contains("/img/page/500201/" + page + ".png"));
        }
        // Robolectric does not finish loading by itself, so the test calls onPageFinished, after
        // which the chapter title is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, null); // as the page does once loaded
        assertEquals("第1话 重逢", Screens.text(reader, R.id.book_title_chapter));

        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_DOWN); // the first key only takes the reading tip away
        // The scroll position is taken after the tip is gone, so only the second DOWN press is
        // measured.
        int top = web.getScrollY();
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(web.getScrollY() > top);
        // RIGHT reloads the same web view with the next chapter, whose HTML then references
        // 500202's first page.
        Remote.dispatch(reader, KeyEvent.KEYCODE_DPAD_RIGHT); // the next chapter
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/img/page/500202/1.png"), 10000));
    }
}
