/*
 * Test helpers that run the main looper and read the screen. waitFor polls in real time while
 * idling the looper, settle just waits, texts walks the view tree, and toast reads Robolectric's
 * latest toast. show prints texts and the toast and draws the window to a PNG for a person to look
 * at. The polling matters because replies handled off the main thread only take effect once posted
 * to the main looper.
 */
package com.peltario.comicsisland.tv.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** What a screen shows: its visible texts, the latest toast, and a PNG of its window. */
public final class Screens {

    /** Runs the main looper until the condition holds or the time is up (network replies arrive on it). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // idle runs only tasks already due and does not move the looper clock, so delayed
            // posts wait; VipTest.waitFor adds idleFor for those.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so a condition that holds on the last pass still wins.
            // Because the test is strictly greater, settle(0) idles once or twice.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Gives other threads, such as the server's, time to answer between passes.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void settle(long millis) {
        // A condition that never holds makes this idle the looper for the whole time and always
        // return false.
        waitFor(() -> false, millis);
    }

    /** The visible texts of the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The text of the activity's text view of that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree; children of visible groups are still
        // checked one by one.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped. Buttons and edit fields are TextViews, so
            // their texts count too.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, in child order, which is the order texts() returns.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String toast() {
        // Null when no toast has been shown since Robolectric's last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Prints the screen's texts and toast, and writes target/NAME.png. */
    public static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? ", finishing" : "") + ")");
        System.out.println("   texts: " + texts(decor));
        if (toast() != null) {
            System.out.println("   toast: " + toast());
            // Reset after printing so the next show reports only newer toasts; toast() returns
            // null after this too.
            ShadowToast.reset();
        }
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at the full display size here, since the window need not have been
        // laid out before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }
}
