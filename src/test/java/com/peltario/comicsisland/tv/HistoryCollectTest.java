/*
 * Exercises the history and collection lists reached from home, their long-press delete dialog,
 * the offline copy written when a synced book is deleted, and two storage helpers. detail opens a
 * book and presses a button once the wanted request has been seen. read uses it to write a history
 * entry. delete long-presses the focused item and answers the dialog. Each test starts with
 * key-driven input and a fresh Constant.user, so no uid carries over from an earlier test. Files
 * are checked under manhuadao/download in external storage, and rows are checked through Rows.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.activity.LandscapeReaderActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.bean.User;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.download.Download;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.support.SignIn;
import com.peltario.comicsisland.tv.utils.Constant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Reading history and collection, opened from the home screen, and their delete dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryCollectTest extends ServerTest {

    /**
     * This is the default download folder that book copies and pages are written under.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "manhuadao/download");

    @Before
    public void setUp() {
        Remote.noTouch();
        Constant.user = new User();
    }

    /** Opens a book's detail and presses a button once the detail has asked for the given request. */
    private Activity detail(String bigbookid, String request, int button) {
        // The count is taken before the detail opens, so only a request made by this detail ends
        // the wait.
        int asked = requests(request).size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bigbookid", bigbookid);
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertTrue(Screens.waitFor(() -> requests(request).size() > asked, 15000));
        // The extra second lets the rest of the loading finish before the button is clicked.
        Screens.settle(1000);
        detail.findViewById(button).performClick();
        return detail;
    }

    /** Reading a book once its chapters are there writes the history. */
    private void read(String bigbookid, String bookid) {
        Activity detail = detail(bigbookid, "\"bookid\":\"" + bookid + "\"", R.id.read_btn);
        // A started activity shows that the read went ahead and the history was written.
        assertTrue(shadowOf(detail).getNextStartedActivity() != null);
    }

    /** Long-presses the focused item and answers the delete dialog, which names the book. */
    private static void delete(Activity list, String name, int answer) {
        Remote.focus(list).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is sure_delete filled with the book name; answer is R.id.sure or
        // R.id.cancel.
        assertEquals(list.getString(R.string.sure_delete, name),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(answer).performClick();
        Screens.settle(300);
        // Either answer closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void historyListsReadBooksNewestFirstOpensAndDeletesOne() throws Exception {
        read("1001", "5001");
        Thread.sleep(1100); // READTIME counts seconds
        read("1004", "5004");

        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.layout_left_bottom).performClick();
        Activity history = Next.open(home);
        assertTrue(history instanceof HistoryActivity);
        Screens.settle(300);
        // 1004 was read last, so it is listed first.
        assertEquals(List.of("午夜侦探社", "星海旅人"), Screens.texts(history));

        Remote.press(history, KeyEvent.KEYCODE_DPAD_CENTER); // focus starts on the first
        Next.assertOpensBook(history, "1004");
        // Moving right puts focus on the second book, 1001.
        Remote.press(history, KeyEvent.KEYCODE_DPAD_RIGHT);
        delete(history, "星海旅人", R.id.cancel);
        assertEquals(List.of("午夜侦探社", "星海旅人"), Screens.texts(history));
        delete(history, "星海旅人", R.id.sure);
        assertEquals(List.of("午夜侦探社"), Screens.texts(history));
        // Deleting 1001 removes all of its history rows.
        assertEquals(List.of("1004"), Rows.column("select distinct BIGMID from MY_HISTORY"));
    }

    @Test
    public void collectionListsSyncedBooksOpensAndDeletesOneAfterSavingIt() throws Exception {
        // sign in: the account's collection (1001, 1004) is written to MY_COLLECTION
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        SignIn.fromHome(home, "漫画迷");
        // Sign-in writes the account's two collected books, and the count is polled since the sync
        // is asynchronous.
        assertTrue(Screens.waitFor(() -> Rows.column("select BIGMID from MY_COLLECTION").size() == 2, 15000));

        home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.layout_left_top).performClick();
        Activity collection = Next.open(home);
        assertTrue(collection instanceof CollectActivity);
        Screens.settle(300);
        List<String> names = Screens.texts(collection);
        // The list order is not fixed, so the names are sorted for the check and first is taken
        // from whichever book is shown first.
        assertEquals(List.of("午夜侦探社", "星海旅人"), names.stream().sorted().toList());

        Remote.press(collection, KeyEvent.KEYCODE_DPAD_CENTER);
        String first = names.get(0).equals("星海旅人") ? "1001" : "1004";
        Next.assertOpensBook(collection, first);

        // a book never synced before is saved for reading offline (detail, sources, chapters) first,
        // under the default download folder
        delete(collection, names.get(0), R.id.sure);
        // Each book maps to its own bookid: 1001 to 5001 and 1004 to 5004.
        String bookid = first.equals("1001") ? "5001" : "5004";
        // For example, with 1001: 1001big/1001s.txt holds the book name, 1001big/1001p.txt exists,
        // and 5001/5001.txt holds the part list.
        assertTrue(Files.readString(new File(downloads, first + "big/" + first + "s.txt").toPath())
                .contains(names.get(0)));
        assertTrue(new File(downloads, first + "big/" + first + "p.txt").isFile());
        assertTrue(Files.readString(new File(downloads, bookid + "/" + bookid + ".txt").toPath())
                .contains("bookPartList"));
        // TYPE 1 in SYNC_INFO marks the book as removed.
        assertEquals(List.of("1"), Rows.column("select TYPE from SYNC_INFO where BIGMID = " + first));

        assertEquals(List.of(names.get(1)), Screens.texts(collection));
        assertEquals(1, Rows.column("select BIGMID from MY_COLLECTION").size());
        assertEquals(0, Rows.column("select BIGMID from MY_COLLECTION where BIGMID = " + first).size());

        // reading the downloaded book opens its reader at once, from the chapter list in the download folder
        Activity detail = detail(first, "\"bookid\":\"" + bookid + "\"", R.id.read_btn);
        // The part-list request count is taken here to show the reader starts without asking for
        // it again.
        int asked = requests("partlistbybook_v4").size();
        Activity view = Next.open(detail);
        // The detail's read opens an activity that in turn starts the landscape reader.
        assertEquals(LandscapeReaderActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        Screens.settle(300);
        assertEquals(asked, requests("partlistbybook_v4").size());
    }

    @Test
    public void deletingABookCollectedHereOnlyMarksItsSyncRow() throws Exception {
        // With no uid, collecting 1008 writes it locally with TYPE 0.
        detail("1008", "\"bookid\":\"5008\"", R.id.collect_btn);
        assertEquals(List.of("0"), Rows.column("select TYPE from SYNC_INFO where BIGMID = 1008"));

        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.layout_left_top).performClick();
        Activity collection = Next.open(home);
        Screens.settle(300);
        assertEquals(List.of("勇者不想上班"), Screens.texts(collection));
        delete(collection, "勇者不想上班", R.id.cancel);
        assertEquals(List.of("0"), Rows.column("select TYPE from SYNC_INFO where BIGMID = 1008"));
        delete(collection, "勇者不想上班", R.id.sure);
        // Confirming turns TYPE to 1 but writes no download copy, unlike the synced book above.
        assertEquals(List.of("1"), Rows.column("select TYPE from SYNC_INFO where BIGMID = 1008"));
        assertFalse(new File(downloads, "1008big").exists());
        assertEquals(List.of(), Screens.texts(collection));
        assertEquals(List.of(), Rows.column("select BIGMID from MY_COLLECTION"));
    }

    @Test
    public void aPageWhoseDownloadBreaksOffIsWrittenAgainInFull() throws Exception {
        // The stream yields 100 bytes and then throws, as a dropped connection would.
        InputStream broken = new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 100) {
                    return 1;
                }
                throw new IOException("connection reset");
            }
        };
        File page = new File(downloads, "5001/500101/1.png");
        // A broken copy returns false and leaves no partial file behind.
        assertFalse(Download.readWriteFileStream(broken, "/1.png", "5001/500101/", downloads.getPath()));
        assertFalse(page.exists());
        // A complete 300-byte stream then writes the whole page at the same path.
        assertTrue(Download.readWriteFileStream(new ByteArrayInputStream(new byte[300]), "/1.png", "5001/500101/",
                downloads.getPath()));
        assertEquals(300, page.length());
    }

    @Test
    public void aClickCountsForItsOwnTypeAlone() {
        // The database is opened before saveClicksInfo is called.
        DatabaseOperator dbo = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        dbo.openDatabase();
        dbo.saveClicksInfo("12", "ad");
        dbo.saveClicksInfo("12", "game");
        dbo.saveClicksInfo("12", "ad");
        // Clicks are counted per TYPE, so two ad clicks on item 12 give ad|2 and the game click
        // stays game|1.
        assertEquals(List.of("ad|2", "game|1"), Rows.column("select TYPE || '|' || CLICKS from CLICKS_INFO order by TYPE"));
    }
}
