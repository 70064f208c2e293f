/*
 * Checks the launcher Menu: that it reads stars and level from the shared prefs, and that each
 * button starts its own screen. The click helper presses a button and returns the next intent the
 * Menu started. The last test only checks that the info and settings screens can be built.
 */
package com.lanmerio.a4parole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startShowsStarsAndLevelFromPrefs() {
        Menu fresh = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("30", MainTest.text(fresh, R.id.stars));
        assertEquals("Liv: 1", MainTest.text(fresh, R.id.actualLevel));

        // The level pref is a zero-based index, so a saved 6 displays as "Liv: 7", just as the
        // empty default of 0 shows "Liv: 1".
        MainTest.prefs().edit().putInt("stars", 12).putInt("level", 6).commit();
        Menu saved = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("12", MainTest.text(saved, R.id.stars));
        assertEquals("Liv: 7", MainTest.text(saved, R.id.actualLevel));
    }

    private static Intent click(Menu menu, int id) {
        menu.findViewById(id).performClick();
        // Each call takes one intent off the started queue, which keeps the calls in step with the
        // clicks.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsRouteToTheirScreens() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals(Main.class.getName(), click(menu, R.id.inizia).getComponent().getClassName());
        assertEquals(PopupInfo.class.getName(), click(menu, R.id.info).getComponent().getClassName());
        Intent training = click(menu, R.id.allenamento);
        assertEquals(TimedChallenge.class.getName(), training.getComponent().getClassName());
        assertEquals(0, training.getIntExtra("playing", -1));
        assertEquals(Live.class.getName(), click(menu, R.id.sfida).getComponent().getClassName());
        assertEquals(Giftcode.class.getName(), click(menu, R.id.giftcode).getComponent().getClassName());

        menu.findViewById(R.id.ratenew).performClick();
        // The rating prompt here is the AndroidX AlertDialog; its positive button opens the store
        // page once the main looper drains.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanmerio.a4parole", store.getDataString());
    }

    @Test
    public void infoAndSettingsOpen() {
        assertNotNull(Robolectric.buildActivity(PopupInfo.class).setup().get().findViewById(android.R.id.content));
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Settings hides its support action bar once setup is done.
        assertFalse(settings.getSupportActionBar().isShowing());
    }
}
