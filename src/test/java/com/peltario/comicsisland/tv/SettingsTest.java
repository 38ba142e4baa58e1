/*
 * Each test starts from a home screen built in openHome and destroyed in closeHome, and most reach
 * settings through its entry using Next.open. The clear-cache question, the feedback tip and the
 * about screen are checked by clicking their cards and reading the latest dialog or started
 * activity. Two tests cover WebViewActivity, opened either from the recommend list or with an "ad"
 * extra, and they differ in what Back does. touch() plants files in the cache folders so that
 * deleting them can be observed.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.peltario.comicsisland.tv.activity.AboutActivity;
import com.peltario.comicsisland.tv.activity.SettingActivity;
import com.peltario.comicsisland.tv.activity.ViewPagerActivity;
import com.peltario.comicsisland.tv.activity.WebViewActivity;
import com.peltario.comicsisland.tv.support.Next;
import com.peltario.comicsisland.tv.support.Screens;
import com.peltario.comicsisland.tv.support.ServerTest;
import com.peltario.comicsisland.tv.view.FeedBackDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen (clear cache, feedback, about) and the web page screen opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    /**
     * The controller is kept, not just the activity, so closeHome can destroy the home after every
     * test.
     */
    private ActivityController<ViewPagerActivity> home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(ViewPagerActivity.class).setup();
    }

    @After
    public void closeHome() {
        home.destroy();
    }

    private SettingActivity openSettings() throws Exception {
        home.get().findViewById(R.id.tv_setting).performClick();
        return Next.open(home.get());
    }

    @Test
    public void clearCacheAsksFirstThenDeletesTheCaches() throws Exception {
        SettingActivity settings = openSettings();
        // Files are planted in three places: a subfolder of the internal cache, the external
        // cache, and a readcache folder under external storage.
        File internal = touch(new File(settings.getCacheDir(), "img/a.png"));
        File external = touch(new File(settings.getExternalCacheDir(), "b.png"));
        File read = touch(new File(Environment.getExternalStorageDirectory(), "VisitActivity/readcache/1/1.png"));

        settings.findViewById(R.id.cv_clear_cache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains(settings.getString(R.string.sure_clear_cache)));
        // Nothing is deleted while the question is showing; deletion waits for the sure button.
        assertTrue(internal.exists() && external.exists() && read.exists());
        ask.findViewById(R.id.sure).performClick();

        assertFalse(internal.exists());
        assertFalse(external.exists());
        // The check is on the file's grandparent, VisitActivity/readcache, so the readcache folder
        // itself must be removed and not just its files.
        assertFalse(read.getParentFile().getParentFile().exists());
        assertFalse(ask.isShowing());
        // Success is reported as a toast read through Screens.toast.
        assertEquals(settings.getString(R.string.clear_cache_success), Screens.toast());
    }

    @Test
    public void cancellingTheQuestionKeepsTheCaches() throws Exception {
        SettingActivity settings = openSettings();
        File internal = touch(new File(settings.getCacheDir(), "a.png"));
        settings.findViewById(R.id.cv_clear_cache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the question and leaves the planted file in place.
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(internal.exists());
    }

    @Test
    public void feedbackOpensTheFeedbackTip() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.cv_feedback).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Feedback shows a FeedBackDialog with the feed_back_tip text, and tip_know closes it.
        assertTrue(tip instanceof FeedBackDialog && tip.isShowing());
        assertTrue(Screens.texts(tip.getWindow().getDecorView()).contains(settings.getString(R.string.feed_back_tip)));
        tip.findViewById(R.id.tip_know).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.cv_about_user).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // The about screen must show about_version filled in with "1.0".
        assertTrue(Screens.texts(about).contains(about.getString(R.string.about_version, "1.0")));
    }

    @Test
    public void anActivityPageFromTheHomeLoadsWithTheDeviceParametersAndBackCloses() {
        RecyclerView list = home.get().getSupportFragmentManager().findFragmentByTag("RecommendFragment")
                .getView().findViewById(R.id.recyclerView);
        // The recommend list fills with 9 items from the server; the wait allows up to 30 seconds.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9, 30000));
        list.scrollToPosition(8);
        // Position 8, the ninth item, starts off screen, so the list is scrolled and its holder
        // awaited before it is clicked.
        assertTrue(Screens.waitFor(() -> list.findViewHolderForAdapterPosition(8) != null, 5000));
        list.findViewHolderForAdapterPosition(8).itemView.performClick();

        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("活动", intent.getStringExtra("cornere"));
        assertEquals("http://www.tvcomics.example/activity/summer.html", intent.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.layout)).getChildAt(0);
        // The loaded URL is the "contenturl" extra plus mac and imei parameters, both of which
        // read "null" in this environment.
        assertEquals(intent.getStringExtra("contenturl") + "&mac=null&imei=null", shadowOf(web).getLastLoadedUrl());

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // Back from a page opened in the app finishes it and starts nothing, so the home beneath
        // it shows again.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backFromAPageOpenedByTheSplashAdGoesToTheHome() {
        Intent intent = new Intent().putExtra("contenturl", "http://www.tvcomics.example/activity/summer.html")
                .putExtra("ad", "MainActivity");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // In that case Back starts ViewPagerActivity before finishing.
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so a leftover file from an
        // earlier test fails here instead of hiding a deletion that did not happen.
        assertTrue(file.createNewFile());
        return file;
    }
}
