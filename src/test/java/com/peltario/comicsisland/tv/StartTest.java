/*
 * Launching MainActivity on its own, without the keys or server that StartApp installs, must show
 * the install_pirate toast, finish the splash and start no other screen.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.peltario.comicsisland.tv.activity.MainActivity;
import com.peltario.comicsisland.tv.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRefusesAnUnsignedCopyAndFinishes() {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(splash.getString(R.string.install_pirate), Screens.toast());
        assertTrue(splash.isFinishing());
        // A null next intent shows that the splash starts nothing after refusing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
