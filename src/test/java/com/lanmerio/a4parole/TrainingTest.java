/*
 * Checks the timed synonym training TimedChallenge and the dictionary walker GeneratoreInterno,
 * with servers started before each test. Each round opens with a "playing" extra that gives its
 * number. The screen fetches four synonyms and shows them; after a right answer or a skip it
 * starts the next round with that number plus one and finishes. The tests read the chosen word
 * from the static TimedChallenge.currentWord, wait for the last word field to fill before reading
 * the screen, and accept dialogs through okDialog.
 */
package com.lanmerio.a4parole;

import static com.lanmerio.a4parole.MainTest.prefs;
import static com.lanmerio.a4parole.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    /** The first synonym the dictionary site's page lists for each word with four or more. */
    private static final Map<String, String> FIRST_SYNONYM =
            Map.of("casa", "abitazione", "albero", "pianta", "strada", "via", "felice", "contento", "libro", "volume");

    @Before
    public void servers() throws Exception {
        StandIn.start();
    }

    private static TimedChallenge open(int playing) {
        return Robolectric.buildActivity(TimedChallenge.class, new Intent().putExtra("playing", playing)).setup().get();
    }

    private static String okDialog() {
        // Reads the latest dialog message, then accepts the dialog so the round can go on.
        String message = Wait.answer();
        MainTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    private static void awaitWord(TimedChallenge training) throws InterruptedException {
        // The fourth word field is the last one filled, so while it is empty the synonyms have not
        // arrived yet.
        Wait.until(() -> !text(training, R.id.word3).isEmpty());
    }

    private static Intent answer(Activity screen, int field, int ok, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(ok).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void introThenSynonymsAndARightAnswer() throws Exception {
        TimedChallenge training = open(0);
        // Round 0 opens with the rules dialog before the words load.
        assertTrue(okDialog().startsWith("Le quattro parole mostrate sono sinonimi della soluzione"));
        awaitWord(training);
        String word = TimedChallenge.currentWord;
        assertEquals(FIRST_SYNONYM.get(word), text(training, R.id.word0));
        // The answer field is prefilled with the word's first letter in upper case.
        assertEquals(word.substring(0, 1).toUpperCase(), text(training, R.id.timesolution));

        // A right answer shows the success toast, starts round 1, counts one solution and closes
        // this round.
        Intent next = answer(training, R.id.timesolution, R.id.oktime, word);
        assertEquals("Risposta esatta", ShadowToast.getTextOfLatestToast());
        assertEquals(1, next.getIntExtra("playing", -1));
        assertEquals(1, prefs().getInt("timesolved", 0));
        assertTrue(training.isFinishing());
    }

    @Test
    public void everyThirtiethAnswerGivesAStar() throws Exception {
        // At 29 solved, one more answer reaches 30: a star is added (30 to 31) and the counter
        // goes back to 0.
        prefs().edit().putInt("timesolved", 29).commit();
        TimedChallenge training = open(1);
        awaitWord(training);
        Intent next = answer(training, R.id.timesolution, R.id.oktime, TimedChallenge.currentWord);
        assertEquals(2, next.getIntExtra("playing", -1));
        assertEquals(31, prefs().getInt("stars", 0));
        assertEquals(0, prefs().getInt("timesolved", -1));
        open(2);
        // The star is announced in a dialog when the next round opens, not at the moment it is
        // earned.
        assertEquals("Hai guadagnato 1 stella/e.", okDialog());
    }

    @Test
    public void fewSynonymsWrongSkipAndOffline() throws Exception {
        // The previous word is preset to one the map lacks, meaning it has too few synonyms, so
        // the round has to pick another word that has a first synonym to show.
        prefs().edit().putString("lasttimesolved", "rosso").putInt("timesolved", 5).commit();
        TimedChallenge training = open(0);
        okDialog();
        awaitWord(training);
        assertNotEquals("rosso", TimedChallenge.currentWord);
        assertEquals(FIRST_SYNONYM.get(TimedChallenge.currentWord), text(training, R.id.word0));

        // A wrong answer resets the field to the first letter.
        answer(training, R.id.timesolution, R.id.oktime, "zzz");
        assertEquals("Risposta sbagliata", ShadowToast.getTextOfLatestToast());
        assertEquals(TimedChallenge.currentWord.substring(0, 1).toUpperCase(), text(training, R.id.timesolution));

        // Skipping starts the next round without counting a solution, so the counter stays at 5.
        training.findViewById(R.id.salta).performClick();
        assertEquals(1, shadowOf(training).getNextStartedActivity().getIntExtra("playing", -1));
        assertEquals(5, prefs().getInt("timesolved", 0));

        // With no active network, the next round shows the offline message and closes.
        shadowOf((ConnectivityManager) training.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TimedChallenge offline = open(1);
        assertEquals("Hai bisogno di una connessione ad internet per poter partecipare alle sfide online", okDialog());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void backDuringTheLoaderEndsTheRoundEvenIfTheWordHasTooFewSynonyms() throws Exception {
        prefs().edit().putString("lasttimesolved", "rosso").commit();
        TimedChallenge training = open(0);
        CountDownLatch gate = new CountDownLatch(1);
        // A task that holds the serial executor until the latch opens keeps the synonym fetch
        // queued behind it, so the loader is still up when it is cancelled.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        okDialog();
        AlertDialog loader = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the loader ends the round, and idling the main looper lets the cancel
        // handling finish the screen.
        loader.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(training.isFinishing());

        gate.countDown();
        AtomicBoolean fetched = new AtomicBoolean();
        // The serial executor runs tasks in order, so once this marker task has run, the queued
        // fetch has finished too.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched.set(true));
        Wait.until(fetched::get);
        // Idling delivers the fetch's result to the main thread; because the round has ended, no
        // new dialog may appear, which the identity check confirms.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(loader, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void generatorWalksTheDictionaryAndChecksAnswers() throws Exception {
        GeneratoreInterno generator = Robolectric.buildActivity(GeneratoreInterno.class).setup().get();
        // The generator starts with the dictionary word whose first synonym is "volume", so its
        // current word is "libro".
        Wait.until(() -> text(generator, R.id.word0).equals("volume"));
        assertEquals("libro", generator.currentWord);
        // Tapping the empty answer field fills in the first letter.
        generator.findViewById(R.id.timesolution).performClick();
        assertEquals("L", text(generator, R.id.timesolution));

        answer(generator, R.id.timesolution, R.id.oktime, "libri");
        assertEquals("Risposta sbagliata", ShadowToast.getTextOfLatestToast());
        // A capitalised "Libro" is accepted: the generator starts itself again and counts one
        // solution.
        Intent next = answer(generator, R.id.timesolution, R.id.oktime, "Libro");
        assertEquals(GeneratoreInterno.class.getName(), next.getComponent().getClassName());
        assertEquals(1, prefs().getInt("timesolved", 0));
    }
}
