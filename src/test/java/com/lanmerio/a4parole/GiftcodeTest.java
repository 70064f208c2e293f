/*
 * Checks the gift code screen against servers that StandIn starts before each test. message types
 * a code, clicks send and waits until the screen either finishes or an answer appears; it returns
 * that answer, or null when the screen closed without one. Stars start at 30, so each gift is
 * measured by the rise it causes.
 */
package com.lanmerio.a4parole;

import static com.lanmerio.a4parole.MainTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GiftcodeTest {

    @Before
    public void servers() throws Exception {
        StandIn.start();
    }

    /** Sends a code and gives the message the screen answers with. */
    static String message(Giftcode giftcode, String code) throws InterruptedException {
        ((EditText) giftcode.findViewById(R.id.code)).setText(code);
        giftcode.findViewById(R.id.gift).performClick();
        // Both exits are awaited because a level gift closes the screen without a message, while
        // the other outcomes leave it open and show one.
        Wait.until(() -> giftcode.isFinishing() || Wait.answer() != null);
        return Wait.answer();
    }

    private static Giftcode open() {
        return Robolectric.buildActivity(Giftcode.class).setup().get();
    }

    @Test
    public void aGoodCodeAddsItsStarsOnce() throws Exception {
        assertEquals("Hai ottenuto 10 stelle in regalo!", message(open(), "Ben Venuto"));
        assertEquals(40, prefs().getInt("stars", 0));
        // The same code typed differently is still recognized as already used, and the total stays
        // at 40 (30 + 10, counted once).
        assertEquals("Hai già utilizzato questo codice regalo", message(open(), "benvenuto"));
        assertEquals(40, prefs().getInt("stars", 0));
    }

    @Test
    public void aLevelGiftSetsLevelAndStars() throws Exception {
        Giftcode giftcode = open();
        // The level gift gives no message and finishes the screen; it sets level 10 and brings the
        // stars from 30 to 50.
        assertEquals(null, message(giftcode, "ripartenza"));
        assertTrue(giftcode.isFinishing());
        assertEquals(10, prefs().getInt("level", 0));
        assertEquals(50, prefs().getInt("stars", 0));
    }

    @Test
    public void badCodeAndNoNetworkGetTheirMessages() throws Exception {
        assertEquals("Codice non valido o scaduto", message(open(), "nessuno"));
        assertEquals(30, prefs().getInt("stars", 30));

        Giftcode offline = open();
        // Without an active network the screen refuses before sending anything, so the code typed
        // here does not matter.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Hai bisogno di una connessione ad internet per poter richiedere un regalo", message(offline, "natale"));
    }
}
