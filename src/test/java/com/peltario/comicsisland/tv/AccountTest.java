package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.LogoutActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.bean.User;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.support.TestKeys;
import com.peltario.comicsisland.tv.utils.Constant;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Login through the web sign-in page and logout, from the home screen's user item. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        TestKeys.install();
        Constant.user = new User();
    }

    @Test
    public void loginFromHomeStoresUserAndSyncsCollection() throws Exception {
        ActivityController<ViewPagerActivity> home = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        TextView name = home.get().findViewById(R.id.user_name);
        assertEquals("未登录", name.getText().toString());
        name.performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        WebViewActivity page = openLoginPage(login.get());

        signIn(page, "漫画迷");

        assertTrue(Screens.waitFor(() -> "漫画迷".equals(name.getText().toString()), 30000));
        assertTrue(page.isFinishing());
        assertTrue(login.get().isFinishing());
        assertEquals(1, shadowOf(login.get()).getResultCode());
        assertEquals("10001", shadowOf(login.get()).getResultIntent().getStringExtra("userid"));
        assertEquals("10001", column("select uid from USER").get(0));
        assertTrue(Screens.waitFor(() -> home.get().findViewById(R.id.icon_V).getVisibility() == View.VISIBLE, 30000));
        assertTrue(Screens.waitFor(() -> column("select bigmid from MY_COLLECTION").size() == 2, 30000));
        assertEquals(List.of("1001", "1004"), column("select bigmid from MY_COLLECTION order by bigmid"));
        home.destroy();
        login.destroy();
    }

    @Test
    public void anEmptyResultShowsLoginFailed() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WebViewActivity page = openLoginPage(login.get());

        signIn(page, null);

        assertEquals(page.getString(R.string.login_failed), Screens.toast());
        assertFalse(page.isFinishing());
        assertFalse(login.get().isFinishing());
        assertNull(Constant.user.uid);
        assertTrue(column("select uid from USER").isEmpty());
        login.destroy();
    }

    @Test
    public void logoutShowsTheServersUserAndClearsIt() throws Exception {
        logIn("漫画迷");
        ActivityController<ViewPagerActivity> home = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        TextView name = home.get().findViewById(R.id.user_name);
        assertEquals("漫画迷", name.getText().toString());
        name.performClick();
        ActivityController<LogoutActivity> screen = Robolectric.buildActivity(LogoutActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        LogoutActivity logout = screen.get();
        assertEquals("漫画迷", ((TextView) logout.findViewById(R.id.username)).getText().toString());
        assertTrue(Screens.waitFor(() -> logout.findViewById(R.id.icon_V).getVisibility() == View.VISIBLE, 30000));
        assertTrue(((TextView) logout.findViewById(R.id.vip_days)).getText().toString().startsWith("VIP 至 "));
        ImageView avatar = logout.findViewById(R.id.user_avatar);
        assertTrue(Screens.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160, 30000));

        logout.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains(logout.getString(R.string.discuss_login_out_ok)));
        confirm.findViewById(R.id.sure).performClick();

        assertEquals(logout.getString(R.string.exit_success), Screens.toast());
        assertTrue(logout.isFinishing());
        assertNull(Constant.user.uid);
        assertTrue(column("select uid from USER").isEmpty());
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.icon_V).getVisibility());
        screen.destroy();
        home.destroy();
    }

    @Test
    public void logoutScreenShowsANonVipUserWithoutTheBadge() throws Exception {
        logIn("小樱");
        ActivityController<LogoutActivity> screen = Robolectric.buildActivity(LogoutActivity.class).setup();
        LogoutActivity logout = screen.get();
        assertEquals("小樱", ((TextView) logout.findViewById(R.id.username)).getText().toString());
        assertTrue(Screens.waitFor(() -> "开通 VIP".equals(((TextView) logout.findViewById(R.id.vip)).getText().toString()), 30000));
        assertEquals(View.INVISIBLE, logout.findViewById(R.id.icon_V).getVisibility());
        assertEquals(View.GONE, logout.findViewById(R.id.vip_days).getVisibility());
        screen.destroy();
    }

    /** Logs the user in as the login screen does, and waits until the app has stored them. */
    private static void logIn(String user) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        signIn(openLoginPage(login.get()), user);
        assertTrue(Screens.waitFor(() -> login.get().isFinishing(), 30000));
        login.destroy();
    }

    // ---- the sign-in page, as the WebView would load it ----

    /** Presses the login screen's button and opens the web page it starts. */
    static WebViewActivity openLoginPage(LoginActivity login) {
        login.findViewById(R.id.bt_qq_login).performClick();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Loads the page's login address (HTTP: only that is served), follows the user's link (null: a
     * callback with no valid code) and hands the callback page's result to tvLogin.
     */
    static void signIn(WebViewActivity page, String user) throws Exception {
        WebView webView = (WebView) ((LinearLayout) page.findViewById(R.id.layout)).getChildAt(0);
        String callback = "http://www.tvcomics.example/Account/QQAuthorizeCallBack?code=none";
        if (user != null) {
            Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + user + "</a>")
                    .matcher(fetch(shadowOf(webView).getLastLoadedUrl().replace("https://", "http://")));
            assertTrue(link.find());
            callback = link.group(1).replace("&amp;", "&");
        }
        Matcher call = Pattern.compile("setResult\\('([^']*)'\\)").matcher(fetch(callback));
        assertTrue(call.find());
        String result = call.group(1);
        Object bridge = shadowOf(webView).getJavascriptInterface("tvLogin");
        Method setResult = bridge.getClass().getMethod("setResult", String.class);
        setResult.setAccessible(true);
        setResult.invoke(bridge, result);
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = DatabaseOperator.getInstance(null).queryBySql(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }
}
