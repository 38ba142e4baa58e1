/*
 * Robolectric tests that extend ServerTest and drive the login screen, the web sign-in page and
 * the logout screen. They check what the app keeps afterwards: the static Constant.user, the USER
 * table, the home screen's name and VIP badge, and collection rows after a sync. SignIn opens the
 * sign-in page from a LoginActivity and submits a user name, with null giving an empty result.
 * Replies arrive asynchronously, so assertions on them poll with Screens.waitFor for up to 30
 * seconds. Each test destroys the activities it built.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.LogoutActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.bean.User;
import com.peltario.comicsisland.tv.support.Rows;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.support.SignIn;
import com.peltario.comicsisland.tv.utils.Constant;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Login through the web sign-in page and logout, from the home screen's user item. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Starts every test logged out in memory, since the static Constant.user would otherwise carry
     * the previous test's user.
     */
    @Before
    public void setUp() {
        Constant.user = new User();
    }

    @Test
    public void loginFromHomeStoresUserAndSyncsCollection() throws Exception {
        // a book collected here before: the sync brings it the account's chapter, page and time
        ContentValues collected = HomeTest.book("5001", "星海旅人");
        // The local row carries BIGMID 1001. After login, the sync must fill this same row with
        // the account's chapter and page rather than add a duplicate.
        collected.put("BIGMID", 1001);
        Rows.insert("MY_COLLECTION", collected);
        // setup() runs create, start and resume, so the home screen is showing as logged out.
        ActivityController<ViewPagerActivity> home = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        TextView name = home.get().findViewById(R.id.user_name);
        assertEquals("未登录", name.getText().toString());
        // Clicking the name while logged out starts LoginActivity; the test builds that activity
        // from the intent the home screen fired.
        name.performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        WebViewActivity page = SignIn.openPage(login.get());

        SignIn.signIn(page, "漫画迷");

        // The home screen's name changing shows that the login result reached it, without the test
        // returning to it.
        assertTrue(Screens.waitFor(() -> "漫画迷".equals(name.getText().toString()), 30000));
        assertTrue(page.isFinishing());
        assertTrue(login.get().isFinishing());
        // Result code 1 and the userid extra are what LoginActivity hands back to the activity
        // that started it.
        assertEquals(1, shadowOf(login.get()).getResultCode());
        assertEquals("10001", shadowOf(login.get()).getResultIntent().getStringExtra("userid"));
        // The USER table holds the logged-in account's uid.
        assertEquals("10001", Rows.column("select uid from USER").get(0));
        assertTrue(Screens.waitFor(() -> home.get().findViewById(R.id.icon_V).getVisibility() == View.VISIBLE, 30000));
        // The local book plus one more from the account gives two rows, 1001 and 1004.
        assertTrue(Screens.waitFor(() -> Rows.column("select bigmid from MY_COLLECTION").size() == 2, 30000));
        assertEquals(List.of("1001", "1004"), Rows.column("select bigmid from MY_COLLECTION order by bigmid"));
        // CID and CLICKPID are joined with '|' so one string checks both columns: chapter 500101,
        // page 1.
        assertEquals(List.of("500101|1"), Rows.column("select CID || '|' || CLICKPID from MY_COLLECTION where BIGMID = 1001"));
        // Destroyed so that no activity from this test stays alive into the next one.
        home.destroy();
        login.destroy();
    }

    @Test
    public void anEmptyResultShowsLoginFailed() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WebViewActivity page = SignIn.openPage(login.get());

        // Passing null makes the sign-in return an empty result.
        SignIn.signIn(page, null);

        assertEquals(page.getString(R.string.login_failed), Screens.toast());
        // Both screens stay open so the user can retry, and nothing is stored in memory or in
        // USER.
        assertFalse(page.isFinishing());
        assertFalse(login.get().isFinishing());
        assertNull(Constant.user.uid);
        assertTrue(Rows.column("select uid from USER").isEmpty());
        login.destroy();
    }

    @Test
    public void logoutShowsTheServersUserAndClearsIt() throws Exception {
        // Stores the user the way a real login does before the home screen is built, so the home
        // screen starts logged in.
        logIn("漫画迷");
        ActivityController<ViewPagerActivity> home = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        TextView name = home.get().findViewById(R.id.user_name);
        assertEquals("漫画迷", name.getText().toString());
        name.performClick();
        ActivityController<LogoutActivity> screen = Robolectric.buildActivity(LogoutActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        LogoutActivity logout = screen.get();
        assertEquals("漫画迷", Screens.text(logout, R.id.username));
        // The badge appears only after the user info arrives, hence the wait.
        assertTrue(Screens.waitFor(() -> logout.findViewById(R.id.icon_V).getVisibility() == View.VISIBLE, 30000));
        assertTrue(Screens.text(logout, R.id.vip_days).startsWith("VIP 至 "));
        ImageView avatar = logout.findViewById(R.id.user_avatar);
        // Waits until the avatar holds a loaded bitmap 160 pixels wide, which tells the fetched
        // image apart from any placeholder.
        assertTrue(Screens.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160, 30000));

        logout.findViewById(R.id.logout).performClick();
        // The confirmation is the most recent dialog, and its text is searched across the whole
        // decor view.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains(logout.getString(R.string.discuss_login_out_ok)));
        // Confirming logs out: a toast appears, the screen finishes, memory and USER are cleared,
        // and the home screen reverts its name and hides the badge.
        confirm.findViewById(R.id.sure).performClick();

        assertEquals(logout.getString(R.string.exit_success), Screens.toast());
        assertTrue(logout.isFinishing());
        assertNull(Constant.user.uid);
        assertTrue(Rows.column("select uid from USER").isEmpty());
        // The name view belongs to the home activity still alive behind the logout screen, so this
        // checks that the home screen heard about the logout.
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.icon_V).getVisibility());
        screen.destroy();
        home.destroy();
    }

    @Test
    public void logoutScreenShowsANonVipUserWithoutTheBadge() throws Exception {
        logIn("小樱");
        // Built without an intent, since the stored login is all the screen needs.
        ActivityController<LogoutActivity> screen = Robolectric.buildActivity(LogoutActivity.class).setup();
        LogoutActivity logout = screen.get();
        assertEquals("小樱", Screens.text(logout, R.id.username));
        // For a non-VIP account the vip field shows the upgrade text instead of an expiry date,
        // and the expiry line is removed from the layout.
        assertTrue(Screens.waitFor(() -> "开通 VIP".equals(Screens.text(logout, R.id.vip)), 30000));
        assertEquals(View.INVISIBLE, logout.findViewById(R.id.icon_V).getVisibility());
        assertEquals(View.GONE, logout.findViewById(R.id.vip_days).getVisibility());
        screen.destroy();
    }

    /** Logs the user in as the login screen does, and waits until the app has stored them. */
    private static void logIn(String user) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        SignIn.signIn(SignIn.openPage(login.get()), user);
        // LoginActivity finishing is taken as the sign that the user has been stored.
        assertTrue(Screens.waitFor(() -> login.get().isFinishing(), 30000));
        login.destroy();
    }
}
