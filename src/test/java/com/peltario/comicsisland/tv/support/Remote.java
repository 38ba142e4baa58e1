/*
 * Drives a TV-like input. noTouch turns touch mode off so views can take focus. press sends key
 * pairs through the view root's input stages so that focus moves, dispatch hands them straight to
 * the activity, and focus reads the focused view.
 */
package com.peltario.comicsisland.tv.support;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** A TV remote: no touch mode, and keys pressed through the window's input stages. */
public final class Remote {

    /** A TV has no touch screen, so views take focus as they do under a remote. */
    public static void noTouch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Presses each key (down and up) on the activity's window, which also moves focus for the
     * arrow keys. The window gets back the focus that a closed dialog (a progress dialog, say)
     * hands back on a device but not under Robolectric, which drops keys without it.
     */
    public static void press(Activity activity, int... keys) {
        View decor = activity.getWindow().getDecorView();
        ViewRootImpl root = decor.getViewRootImpl();
        // The focus change is sent only when the window lacks it; settle(0) then lets it land
        // before any key is sent.
        if (!decor.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
            Screens.settle(0);
        }
        for (int key : keys) {
            // dispatchInputEvent runs the view root's input stages, which also search for the next
            // focus on arrow keys.
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // The looper runs after each key so the next key sees the focus the previous one
            // moved.
            Screens.settle(0);
        }
    }

    /** Hands the key (down and up) to the activity's own dispatchKeyEvent, which moves no focus. */
    public static void dispatch(Activity activity, int key) {
        // This bypasses the view root: the activity and its overrides see the key, but no focus
        // search happens.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** The focused view of the activity's window. */
    public static View focus(Activity activity) {
        // Null when nothing in the window has focus.
        return activity.getWindow().getCurrentFocus();
    }
}
