/*
 * Checks the online daily challenge screen Live against servers started before each test. load
 * builds the screen and waits for its loading dialog to go away, solve types the answer and waits
 * for the resulting message, and stars are read from the shared prefs, where they start at 30. The
 * reward depends on how fast the answer comes. One test therefore sends slow solve reports and
 * presets saved times, and another pauses and resumes the screen before answering.
 */
package com.lanmerio.a4parole;

import static com.lanmerio.a4parole.MainTest.prefs;
import static com.lanmerio.a4parole.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void servers() throws Exception {
        StandIn.start();
    }

    private static String latestMessage() throws InterruptedException {
        Wait.until(() -> Wait.answer() != null);
        return Wait.answer();
    }

    private static ActivityController<Live> load() throws InterruptedException {
        ActivityController<Live> live = Robolectric.buildActivity(Live.class).setup();
        // Loading shows a dialog, and the words are read only after it is no longer showing.
        Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog()).isShowing());
        return live;
    }

    /**
     * The answer is typed with mixed case and a trailing mark, yet it is saved as SPAZIO, so the
     * screen compares it without regard to case or punctuation.
     */
    private static String solve(Live live) throws InterruptedException {
        ((EditText) live.findViewById(R.id.livesolution)).setText("Spazio!");
        live.findViewById(R.id.oklive).performClick();
        return latestMessage();
    }

    @Test
    public void aFastRightAnswerEarnsTenStarsAndTheOfferOfTwo() throws Exception {
        Live live = load().get();
        assertEquals("STELLA", text(live, R.id.word0));
        assertEquals("ASTRONAUTA", text(live, R.id.word3));
        assertTrue(solve(live).endsWith("miglior tempo.\nHai guadagnato 10 stelle"));
        // A fast answer takes the stars from 30 to 40, and the saved solution is what later marks
        // this challenge as solved.
        assertEquals(40, prefs().getInt("stars", 0));
        assertEquals("SPAZIO", prefs().getString("livesolution", ""));

        // Accepting the first dialog leads to an offer of two more stars; accepting that offer
        // brings the total to 42.
        MainTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Wait.answer().startsWith("Vuoi ottenere altre 2 stelle?"));
        MainTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(42, prefs().getInt("stars", 0));
    }

    @Test
    public void aSlowRightAnswerEarnsThree() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten solve reports carrying a large time in microseconds are sent to the server
            // first, so other solve times are on record before this answer.
            new URL("http://www.gamehost.example/4parole/solved.php?micros=10000000000").openStream().close();
        }
        // Presets the last level and an old opening time for this challenge, so the answer counts
        // as slow and earns 3: 30 + 3 = 33.
        prefs().edit().putString("lastlevel", "SPAZIO").putString("openedlive", "2000-01-01 00:00:00").commit();
        assertTrue(solve(load().get()).endsWith("Hai guadagnato 3 stelle"));
        assertEquals(33, prefs().getInt("stars", 0));
    }

    @Test
    public void aRightAnswerAfterLeavingAndComingBackStillCounts() throws Exception {
        ActivityController<Live> screen = load();
        // A full pause-to-resume cycle does not reset the timing, and the answer still earns the
        // fast reward of 10.
        screen.pause().stop().restart().start().resume();
        assertTrue(solve(screen.get()).endsWith("Hai guadagnato 10 stelle"));
        assertEquals(40, prefs().getInt("stars", 0));
    }

    @Test
    public void wrongSolvedServerDownAndOfflineGetTheirMessages() throws Exception {
        Live live = load().get();
        ((EditText) live.findViewById(R.id.livesolution)).setText("luna");
        live.findViewById(R.id.oklive).performClick();
        assertEquals("Risposta sbagliata", ShadowToast.getTextOfLatestToast());

        // With this solution already saved, a newly built screen reports the challenge as already
        // solved instead of loading it.
        prefs().edit().putString("livesolution", "SPAZIO").commit();
        Robolectric.buildActivity(Live.class).setup();
        assertTrue(latestMessage().startsWith("Hai già risolto l'ultima sfida disponibile."));

        // Clearing the recorded dialogs keeps the previous message from satisfying the next wait.
        ShadowAlertDialog.reset();
        // The property is cleared in finally, so later checks see a working server even when the
        // assertion fails.
        System.setProperty("standin.down", "true");
        try {
            Robolectric.buildActivity(Live.class).setup();
            assertEquals("Impossibile caricare la sfida del giorno. Riprova più tardi", latestMessage());
        } finally {
            System.clearProperty("standin.down");
        }

        ShadowAlertDialog.reset();
        // The connectivity service is reached through the first screen, but losing the network
        // applies to the screen built next, which shows the offline message.
        shadowOf((ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Live.class).setup();
        assertEquals("Hai bisogno di una connessione ad internet per poter partecipare alle sfide online", latestMessage());
    }
}
