/*
 * Checks the daily Popup, which counts consecutive visit days in prefs and returns the day's stars
 * to its caller. openAfter stores a last-visit date some days back together with a streak, then
 * opens the screen. starsGiven reads the stars extra from the result, or -1 when it is absent.
 */
package com.lanmerio.a4parole;

import static com.lanmerio.a4parole.MainTest.prefs;
import static com.lanmerio.a4parole.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    private static Popup openAfter(int daysAgo, int streak) {
        // 86400000 is the number of milliseconds in a day, and the L suffix keeps the product in
        // long arithmetic.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        prefs().edit().putString("data", date).putInt("days", streak).commit();
        return Robolectric.buildActivity(Popup.class).setup().get();
    }

    private static int starsGiven(Popup popup) {
        return shadowOf(popup).getResultIntent().getIntExtra("stars", -1);
    }

    @Test
    public void firstRunWelcomes() {
        Popup popup = Robolectric.buildActivity(Popup.class).setup().get();
        assertEquals("Benvenuto", text(popup, R.id.welcome));
        assertEquals(0, starsGiven(popup));
        assertEquals(1, prefs().getInt("days", 0));
        assertEquals(Popup.getTodayDate(), prefs().getString("data", ""));
    }

    @Test
    public void nextDayCountsTheStreakAndGivesStars() {
        Popup popup = openAfter(1, 2);
        // A streak of 2 seen on the next day becomes 3, the screen also shows 2, and 2 stars are
        // given; a streak of 9 becomes 10 and gives 3.
        assertEquals("3", text(popup, R.id.n));
        assertEquals("2", text(popup, R.id.n1));
        assertEquals(2, starsGiven(popup));
        assertEquals(3, starsGiven(openAfter(1, 9)));
        assertEquals(10, prefs().getInt("days", 0));
    }

    @Test
    public void sameDayClosesAndAGapRestarts() {
        // A second visit on the same day closes the screen at once and leaves the streak at 4.
        assertTrue(openAfter(0, 4).isFinishing());
        assertEquals(4, prefs().getInt("days", 0));

        // A gap of three days restarts the streak at 1, hides the streak layout and gives no
        // stars.
        Popup popup = openAfter(3, 4);
        assertFalse(popup.isFinishing());
        assertEquals(View.GONE, popup.findViewById(R.id.lay).getVisibility());
        assertEquals(0, starsGiven(popup));
        assertEquals(1, prefs().getInt("days", 0));
    }
}
