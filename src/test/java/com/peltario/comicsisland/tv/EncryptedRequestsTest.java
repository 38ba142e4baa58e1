package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.NewSearchActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.support.TestKeys;
import com.peltario.comicsisland.tv.utils.Constant;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ComicsServer;

/** The token and the AES-sealed requests, from the home screen's login and from search. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRequestsTest {

    private static ComicsServer server;
    private int before;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestKeys.install();
        before = server.requests().size();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Home's user name opens login, then the QQ page; the sign-in page hands tvLogin the sealed id, as the page would. */
    private static void logIn(ViewPagerActivity home, String name) throws Exception {
        home.findViewById(R.id.user_name).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.bt_qq_login).performClick();
        Intent toWeb = shadowOf(login).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup().get();
        Matcher link = Pattern.compile("href=\"([^\"]+)\">" + name + "<")
                .matcher(fetch(toWeb.getStringExtra("contenturl").replace("https:", "http:")));
        assertTrue(link.find());
        Matcher result = Pattern.compile("setResult\\('([^']*)'\\)").matcher(fetch(link.group(1).replace("&amp;", "&")));
        assertTrue(result.find());
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.layout)).getChildAt(0);
        Object bridge = shadowOf(view).getJavascriptInterface("tvLogin");
        Method setResult = bridge.getClass().getMethod("setResult", String.class);
        setResult.setAccessible(true);
        setResult.invoke(bridge, result.group(1));
    }

    /** This test's requests that contain the given text. */
    private List<String> requests(String part) {
        List<String> all = server.requests();
        return all.subList(before, all.size()).stream().filter(r -> r.contains(part)).collect(Collectors.toList());
    }

    /** Home's search: letters typed on the screen's keyboard, each key press searches. */
    private static NewSearchActivity openSearch() {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.tv_search).performClick();
        return Robolectric.buildActivity(NewSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void type(NewSearchActivity search, char letter) {
        GridView keyboard = search.findViewById(R.id.keyboard);
        keyboard.performItemClick(null, letter - 'A', letter - 'A');
    }

    private static int results(NewSearchActivity search, int expected) {
        RecyclerView list = search.findViewById(R.id.result_cv);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected
                && search.getString(R.string.search_result_tip2).contentEquals(
                        ((TextView) search.findViewById(R.id.result_tips)).getText()), 10000);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void loginOnHomeAsksAccountSealedWithTokenAndShowsVipBadge() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        View badge = home.findViewById(R.id.icon_V);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        logIn(home, "漫画迷");
        assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        List<String> mine = requests("");
        String account = requests("/TVUser/GetUserAccountInfo").get(0);
        assertTrue(mine.indexOf(requests("/comic_v2/gettoken").get(0)) < mine.indexOf(account));
        assertTrue(account, account.contains("token=" + KeyManager.getToken(home) + "&"));
        assertTrue(account, account.endsWith(" {\"userid\":10001}"));
    }

    @Test
    public void expiredVipHidesBadge() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        logIn(home, "老读者");
        assertTrue(Screens.waitFor(() -> home.userAccountBean != null, 10000));
        assertEquals("0", home.userAccountBean.ismonthly);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.icon_V).getVisibility());
    }

    @Test
    public void tokenRefusedFourTimesGivesUpAfterThreeNewTokens() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        server.refuseTokens(true);
        try {
            logIn(home, "漫画迷");
            Screens.waitFor(() -> requests("/comic_v2/userinfo").size() >= 4, 10000);
            Screens.settle(1500);
        } finally {
            server.refuseTokens(false);
        }
        assertEquals(4, requests("/comic_v2/userinfo").size());
        assertEquals(4, requests("/comic_v2/gettoken").size());
        assertEquals("", Constant.user.uid == null ? "" : Constant.user.uid);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.icon_V).getVisibility());
    }

    @Test
    public void searchGetCarriesTheTokenAndShowsResults() throws Exception {
        NewSearchActivity search = openSearch();
        type(search, 'X');
        assertEquals(3, results(search, 3));
        String get = requests("/comic_v2/searchbookauthor").get(0);
        assertTrue(get, get.startsWith("GET ") && get.contains("name=X") && get.contains("token=" + KeyManager.getToken(search)));
    }

    @Test
    public void expiredTokenIsRenewedAndTheSearchRepeated() throws Exception {
        NewSearchActivity search = openSearch();
        type(search, 'X');
        assertEquals(3, results(search, 3));
        String old = KeyManager.getToken(search);
        server.invalidateTokens();
        int tokens = requests("/comic_v2/gettoken").size();
        type(search, 'H');
        assertEquals(1, results(search, 1));
        List<String> xh = requests("name=XH");
        assertEquals(2, xh.size());
        assertTrue(xh.get(0).contains("token=" + old));
        assertTrue(xh.get(1).contains("token=" + KeyManager.getToken(search)));
        assertEquals(tokens + 1, requests("/comic_v2/gettoken").size());
    }
}
