/*
 * Checks the home screen's sign-in and the search screen against the test server, focusing on how
 * requests carry the token and how refused or expired tokens are retried. openSearch opens search
 * from home. type presses one key of the on-screen keyboard, and each press searches the letters
 * typed so far. results waits for the result list and its tip. Assertions read the server's
 * request log and compare its token parameter with KeyManager.getToken, read after the requests so
 * it is the token the app holds at that point.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.peltario.comicsisland.tv.activity.NewSearchActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.support.SignIn;
import com.peltario.comicsisland.tv.utils.Constant;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The token and the AES-sealed requests, from the home screen's login and from search. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRequestsTest extends ServerTest {

    /** Home's search: letters typed on the screen's keyboard, each key press searches. */
    private static NewSearchActivity openSearch() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        home.findViewById(R.id.tv_search).performClick();
        return Next.open(home);
    }

    private static void type(NewSearchActivity search, char letter) {
        GridView keyboard = search.findViewById(R.id.keyboard);
        // Keys are indexed from A as 0, so 'X' clicks position 23.
        keyboard.performItemClick(null, letter - 'A', letter - 'A');
    }

    private static int results(NewSearchActivity search, int expected) {
        RecyclerView list = search.findViewById(R.id.result_cv);
        // The wait ends once the adapter holds the expected count and the tip shows the result
        // text. The timeout is not asserted, so the caller compares the returned count, which is
        // -1 if no adapter was ever set.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected
                && search.getString(R.string.search_result_tip2).equals(Screens.text(search, R.id.result_tips)), 10000);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void loginOnHomeAsksAccountSealedWithTokenAndShowsVipBadge() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        View badge = home.findViewById(R.id.icon_V);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        SignIn.fromHome(home, "漫画迷");
        assertTrue(Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
        // An empty fragment matches every request, giving the whole log in order so positions can
        // be compared.
        List<String> mine = requests("");
        String account = requests("/TVUser/GetUserAccountInfo").get(0);
        // The token fetch must come before the account request that uses it.
        assertTrue(mine.indexOf(requests("/comic_v2/gettoken").get(0)) < mine.indexOf(account));
        assertTrue(account, account.contains("token=" + KeyManager.getToken(home) + "&"));
        // The logged request ends with its plain body, here the numeric userid.
        assertTrue(account, account.endsWith(" {\"userid\":10001}"));
    }

    @Test
    public void expiredVipHidesBadge() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        SignIn.fromHome(home, "老读者");
        assertTrue(Screens.waitFor(() -> home.userAccountBean != null, 10000));
        // This account's ismonthly is 0, so the badge stays hidden.
        assertEquals("0", home.userAccountBean.ismonthly);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.icon_V).getVisibility());
    }

    @Test
    public void tokenRefusedFourTimesGivesUpAfterThreeNewTokens() throws Exception {
        ViewPagerActivity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // refuseTokens is turned off again in finally, so a failed wait does not leave the server
        // refusing for later tests.
        server.refuseTokens(true);
        try {
            SignIn.fromHome(home, "漫画迷");
            Screens.waitFor(() -> requests("/comic_v2/userinfo").size() >= 4, 10000);
            // After the count reaches 4, the settle lets a fifth attempt show up before counting.
            Screens.settle(1500);
        } finally {
            server.refuseTokens(false);
        }
        // Four tries and four token fetches mean one first try plus three retries, each with a new
        // token. After giving up, no uid is set and no badge shows.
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
        // Search is a GET carrying the typed name and the current token as query parameters.
        assertTrue(get, get.startsWith("GET ") && get.contains("name=X") && get.contains("token=" + KeyManager.getToken(search)));
    }

    @Test
    public void searchWhoseTokensAreRefusedGivesUpAfterThreeNewTokens() throws Exception {
        NewSearchActivity search = openSearch();
        server.refuseTokens(true);
        try {
            type(search, 'X');
            Screens.waitFor(() -> requests("name=X").size() >= 4, 10000);
            Screens.settle(1500);
        } finally {
            server.refuseTokens(false);
        }
        // Search gives up after the same four tries.
        assertEquals(4, requests("name=X").size());
    }

    @Test
    public void expiredTokenIsRenewedAndTheSearchRepeated() throws Exception {
        NewSearchActivity search = openSearch();
        type(search, 'X');
        assertEquals(3, results(search, 3));
        String old = KeyManager.getToken(search);
        // The held token turns stale on the server; the gettoken count is taken before the next
        // search.
        server.invalidateTokens();
        int tokens = requests("/comic_v2/gettoken").size();
        type(search, 'H');
        assertEquals(1, results(search, 1));
        List<String> xh = requests("name=XH");
        // The XH search goes out twice, first with the old token and then with the renewed one,
        // after exactly one extra gettoken.
        assertEquals(2, xh.size());
        assertTrue(xh.get(0).contains("token=" + old));
        assertTrue(xh.get(1).contains("token=" + KeyManager.getToken(search)));
        assertEquals(tokens + 1, requests("/comic_v2/gettoken").size());
    }
}
