/*
 * Walks through the app start for a person to read, with no assertions. It starts StubServer,
 * launches MainActivity and prints which screen it starts, if any. It then installs TestKeys and
 * builds the home screen directly, settles for 3 seconds and saves each screen through
 * Screens.show. Finally it prints whether the appversion request was sent and whether a dialog
 * appeared, then stops the server.
 */
package com.peltario.comicsisland.tv;

import android.app.Activity;
import android.content.Intent;

import com.peltario.comicsisland.tv.activity.MainActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.StubServer;
import com.peltario.comicsisland.tv.support.TestKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ComicsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the app from its launcher, as a user would open it, against the server stand-in.
 * Run with {@code mvn -q test -Dtest=StartApp}; it prints what each screen shows and writes target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ComicsServer server = StubServer.start();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.show(splash, "1-main");
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null next intent means the splash started no other screen.
        System.out.println("   next screen: " + (next == null ? "none (the signature check refused)" : next.getComponent()));

        // Behind the check: the home screen, with the server's AES key in place of the hidden key exchange.
        TestKeys.install();
        Activity home = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        Screens.settle(3000);
        Screens.show(home, "2-home");
        // The app version check is detected by scanning the recorded request paths.
        boolean asked = server.requests().stream().anyMatch(r -> r.contains("/comic_v2/appversion"));
        System.out.println("   update check: " + (asked ? "asked" : "not asked") + ", update dialog: "
                + (ShadowDialog.getLatestDialog() == null ? "none (no newer version)" : "shown"));
        StubServer.stop();
    }
}
