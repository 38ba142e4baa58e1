/*
 * Follows the intent that an activity started last. open builds and sets up the activity the
 * intent names, and assertOpensBook checks that it is BookDetailActivity for the given book. Both
 * consume that intent through Robolectric's getNextStartedActivity, so use one of them once for
 * each start.
 */
package com.peltario.comicsisland.tv.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.peltario.comicsisland.tv.activity.BookDetailActivity;

import org.robolectric.Robolectric;

/** The screen that an activity started last: opened with the intent it built, or checked. */
public final class Next {

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        // The class is taken from the intent's component, so T is whatever the caller expects; a
        // mismatch only shows as a ClassCastException at the caller.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity started the detail of that book last. */
    public static void assertOpensBook(Activity from, String bigbookid) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The book is identified by the bigbookid string extra.
        assertEquals(bigbookid, next.getStringExtra("bigbookid"));
    }
}
