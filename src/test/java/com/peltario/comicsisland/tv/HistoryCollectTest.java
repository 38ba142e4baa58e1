package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.bean.User;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Remote;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.support.TestKeys;
import com.peltario.comicsisland.tv.tools.Tools;
import com.peltario.comicsisland.tv.utils.Constant;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ComicsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Reading history and collection, opened from the home screen, and their delete dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryCollectTest {

    private static ComicsServer server;

    @Rule
    public TemporaryFolder downloads = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestKeys.install();
        Remote.noTouch();
        Constant.user = new User();
    }

    /** Opens a book's detail and presses a button once the detail has asked for the given request. */
    private static Activity detail(String bigbookid, String request, int button) {
        long before = requests(request);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("bigbookid", bigbookid);
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertTrue(Screens.waitFor(() -> requests(request) > before, 15000));
        Screens.settle(1000);
        detail.findViewById(button).performClick();
        return detail;
    }

    private static long requests(String request) {
        return server.requests().stream().filter(r -> r.contains(request)).count();
    }

    /** Reading a book once its chapters are there writes the history. */
    private static void read(String bigbookid, String bookid) {
        Activity detail = detail(bigbookid, "\"bookid\":\"" + bookid + "\"", R.id.read_btn);
        assertTrue(shadowOf(detail).getNextStartedActivity() != null);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url.replace("https://", "http://")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the sign-in page does in the WebView: the user's link, then the callback's call to tvLogin. */
    private static void signIn(WebViewActivity page, String user) throws Exception {
        WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.layout)).getChildAt(0);
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + user + "</a>")
                .matcher(fetch(shadowOf(view).getLastLoadedUrl()));
        assertTrue(link.find());
        Matcher call = Pattern.compile("setResult\\('([^']*)'\\)").matcher(fetch(link.group(1).replace("&amp;", "&")));
        assertTrue(call.find());
        Object bridge = shadowOf(view).getJavascriptInterface("tvLogin");
        Method setResult = bridge.getClass().getMethod("setResult", String.class);
        setResult.setAccessible(true);
        setResult.invoke(bridge, call.group(1));
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private static void assertOpensBook(Activity from, String bigbookid) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bigbookid, next.getStringExtra("bigbookid"));
    }

    /** Long-presses the focused item and answers the delete dialog, which names the book. */
    private static void delete(Activity list, String name, int answer) {
        Remote.focus(list).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.sure_delete, name),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(answer).performClick();
        Screens.settle(300);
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
        assertEquals(List.of("午夜侦探社", "星海旅人"), texts(history));

        Remote.press(history, KeyEvent.KEYCODE_DPAD_CENTER); // focus starts on the first
        assertOpensBook(history, "1004");
        Remote.press(history, KeyEvent.KEYCODE_DPAD_RIGHT);
        delete(history, "星海旅人", R.id.cancel);
        assertEquals(List.of("午夜侦探社", "星海旅人"), texts(history));
        delete(history, "星海旅人", R.id.sure);
        assertEquals(List.of("午夜侦探社"), texts(history));
        assertEquals(List.of("1004"), Rows.column("select distinct BIGMID from MY_HISTORY"));
    }

    @Test
    public void collectionListsSyncedBooksOpensAndDeletesOneAfterSavingIt() throws Exception {
        // sign in: the account's collection (1001, 1004) is written to MY_COLLECTION
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.user_name).performClick();
        Activity login = Next.open(home);
        login.findViewById(R.id.bt_qq_login).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        signIn(page, "漫画迷");
        assertTrue(Screens.waitFor(() -> Rows.column("select BIGMID from MY_COLLECTION").size() == 2, 15000));

        home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.layout_left_top).performClick();
        Activity collection = Next.open(home);
        assertTrue(collection instanceof CollectActivity);
        Screens.settle(300);
        List<String> names = texts(collection);
        assertEquals(List.of("午夜侦探社", "星海旅人"), names.stream().sorted().toList());

        Remote.press(collection, KeyEvent.KEYCODE_DPAD_CENTER);
        String first = names.get(0).equals("星海旅人") ? "1001" : "1004";
        assertOpensBook(collection, first);

        // a book never synced before is saved for reading offline (detail, sources, chapters) first
        Tools.inputSP(collection, "DownloadPath", "path", downloads.getRoot().getPath());
        delete(collection, names.get(0), R.id.sure);
        String bookid = first.equals("1001") ? "5001" : "5004";
        assertTrue(Files.readString(new File(downloads.getRoot(), first + "big/" + first + "s.txt").toPath())
                .contains(names.get(0)));
        assertTrue(new File(downloads.getRoot(), first + "big/" + first + "p.txt").isFile());
        assertTrue(Files.readString(new File(downloads.getRoot(), bookid + "/" + bookid + ".txt").toPath())
                .contains("bookPartList"));
        assertEquals(List.of("1"), Rows.column("select TYPE from SYNC_INFO where BIGMID = " + first));

        assertEquals(List.of(names.get(1)), texts(collection));
        assertEquals(1, Rows.column("select BIGMID from MY_COLLECTION").size());
        assertEquals(0, Rows.column("select BIGMID from MY_COLLECTION where BIGMID = " + first).size());
    }

    @Test
    public void deletingABookCollectedHereOnlyMarksItsSyncRow() throws Exception {
        detail("1008", "\"bookid\":\"5008\"", R.id.collect_btn);
        assertEquals(List.of("0"), Rows.column("select TYPE from SYNC_INFO where BIGMID = 1008"));

        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.layout_left_top).performClick();
        Activity collection = Next.open(home);
        Screens.settle(300);
        assertEquals(List.of("勇者不想上班"), texts(collection));
        Tools.inputSP(collection, "DownloadPath", "path", downloads.getRoot().getPath());
        delete(collection, "勇者不想上班", R.id.sure);
        assertEquals(List.of("1"), Rows.column("select TYPE from SYNC_INFO where BIGMID = 1008"));
        assertEquals(0, downloads.getRoot().list().length);
        assertEquals(List.of(), texts(collection));
        assertEquals(List.of(), Rows.column("select BIGMID from MY_COLLECTION"));
    }
}
