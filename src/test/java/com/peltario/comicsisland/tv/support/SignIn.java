/*
 * Walks the QQ sign-in from the app's screens. fromHome clicks the user name, opens LoginActivity,
 * presses its QQ button and opens the WebViewActivity. signIn then does over plain HTTP what the
 * page would do in the WebView: it fetches the login page, follows the link named after the user,
 * reads the setResult argument from the callback page and calls the page's tvLogin JavaScript
 * bridge with it. Robolectric's WebView runs no pages, so they are fetched with URL directly.
 */
package com.peltario.comicsisland.tv.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.activity.LoginActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screen's QQ button, and the sign-in page as the WebView would load and run it. */
public final class SignIn {

    /** Home's user name opens login, login opens the sign-in page, and the user signs in there. */
    public static void fromHome(Activity home, String user) throws Exception {
        home.findViewById(R.id.user_name).performClick();
        // Next.open consumes the intent Home started, so nothing else may read it first.
        LoginActivity login = Next.open(home);
        signIn(openPage(login), user);
    }

    /** Presses the login screen's button and opens the web page it starts. */
    public static WebViewActivity openPage(LoginActivity login) throws Exception {
        login.findViewById(R.id.bt_qq_login).performClick();
        return Next.open(login);
    }

    /**
     * Loads the page's login address (HTTP: only that is served), follows the user's link (null: a
     * callback with no valid code) and hands the callback page's result to tvLogin.
     */
    public static void signIn(WebViewActivity page, String user) throws Exception {
        // The page's WebView is the first child of its layout view.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.layout)).getChildAt(0);
        // Used as is when user is null: a callback whose code is not valid.
        String callback = "http://www.tvcomics.example/Account/QQAuthorizeCallBack?code=none";
        if (user != null) {
            // Picks the link whose text is exactly the user name on the last URL the WebView was
            // told to load, fetched with https turned to http.
            Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + user + "</a>")
                    .matcher(fetch(shadowOf(webView).getLastLoadedUrl().replace("https://", "http://")));
            assertTrue(link.find());
            // HTML writes & in an href as &amp;, which is undone before the link is fetched.
            callback = link.group(1).replace("&amp;", "&");
        }
        // Takes the first single-quoted argument of setResult on the callback page; an empty
        // argument also matches.
        Matcher call = Pattern.compile("setResult\\('([^']*)'\\)").matcher(fetch(callback));
        assertTrue(call.find());
        Object bridge = shadowOf(webView).getJavascriptInterface("tvLogin");
        // getMethod finds public methods only; setAccessible lets the call through when the
        // bridge's class itself is not public.
        Method setResult = bridge.getClass().getMethod("setResult", String.class);
        setResult.setAccessible(true);
        // This runs on the test thread, which Robolectric treats as the main thread, not on a
        // WebView JavaScript thread.
        setResult.invoke(bridge, call.group(1));
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
