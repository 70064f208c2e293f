/*
 * Checks the main word game screen Main, its daily Popup, the rating and back prompts, sharing and
 * the ObtainStars options, all driven through Robolectric. The static helpers are shared with the
 * other test classes. prefs opens the app's private preferences file, text reads a TextView, and
 * click presses a button on either kind of dialog and then drains the main looper. Every test
 * starts from empty preferences, where the game shows 30 stars and level index 0, displayed as
 * "Liv: 1".
 */
package com.lanmerio.a4parole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.share.widget.ShareButton;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("4parole", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts Main and takes the daily Popup it opens off the started list. */
    private static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Taking the Popup off the queue means later checks of started screens see only what the
        // test's own actions launch.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    private static void answer(Main main, String text) {
        ((EditText) main.findViewById(R.id.solution)).setText(text);
        main.findViewById(R.id.ok).performClick();
    }

    static void click(android.app.Dialog dialog, int button) {
        // Dialogs may be the framework AlertDialog or the AndroidX one, which share no type that
        // has getButton, so each is cast separately.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        // Idling runs whatever the click posts to the main thread, such as dismissals and any
        // screen it starts, before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playALevel() {
        Main main = start();
        assertEquals("Liv: 1", text(main, R.id.actualLevel));
        assertEquals("TETTO", text(main, R.id.word0));
        assertEquals("CAMINO", text(main, R.id.word3));

        EditText solution = main.findViewById(R.id.solution);
        solution.setText("cosa");
        // Enter on the answer field submits just as the OK button does; the wrong word leaves the
        // stars at 30.
        solution.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Risposta sbagliata", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(main, R.id.stars));

        // Mixed case is accepted: one star is added (30 to 31), the level index moves from 0 to 1,
        // and Main starts itself again and finishes.
        answer(main, "cAsA");
        assertEquals(31, prefs().getInt("stars", 0));
        assertEquals(1, prefs().getInt("level", 0));
        assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A freshly started Main then shows the next level's words.
        assertEquals("SPIAGGIA", text(start(), R.id.word1));
    }

    @Test
    public void lastLevelShowsCompletedAndKeepsNoStar() {
        // At index 29 Main launches no other screen, and a right answer shows a congratulation
        // instead of restarting; no star is added and the screen stays open.
        prefs().edit().putInt("level", 29).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        answer(main, "scuola");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Congratulazioni"));
        assertEquals(30, prefs().getInt("stars", 0));
        assertFalse(main.isFinishing());
    }

    /**
     * Opens the hint prompt with the floating button, returns its price message and accepts the
     * hint.
     */
    private static String hint(Main main) {
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    @Test
    public void hintsRevealLettersAndChargeStars() {
        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        Main main = first.get();
        // The first hint costs 1 star (30 to 29) and reveals the first letter; the second costs 5
        // (29 to 24) and reveals the second letter.
        assertTrue(hint(main).contains("costo di 1 stella"));
        assertEquals("29", text(main, R.id.stars));
        assertEquals("C _ _ _ ", text(main, R.id.hint));
        assertTrue(hint(main).contains("costerà 5 stelle"));
        assertEquals(24, prefs().getInt("stars", 0));
        assertEquals("C A _ _ ", text(main, R.id.hint));

        // After the pause, a new Main restores both the typed prefix and the hint pattern.
        first.pause();
        Main again = start();
        assertEquals("CA", text(again, R.id.solution));
        assertEquals("C A _ _ ", text(again, R.id.hint));

        prefs().edit().putInt("stars", 4).commit();
        // Called so the screen picks up the 4 written to prefs, which is less than the next hint's
        // price.
        again.loadStars();
        hint(again);
        // When the stars are too few, the refusal charges nothing and reveals no letter.
        assertEquals("Non hai le stelle sufficienti", ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs().getInt("stars", 0));
        assertEquals("CA", text(again, R.id.solution));
    }

    @Test
    public void hintCostGrowsEveryThirtyLevelsUpToTen() {
        Main main = start();
        // levelIndex is set directly so that only the price is tested: index 60 costs 3 and index
        // 400 costs 10, the ceiling named in the test.
        main.levelIndex = 60;
        assertEquals(3, main.computeHintCost());
        main.levelIndex = 400;
        assertEquals(10, main.computeHintCost());
    }

    @Test
    public void dailyStarsFromPopupAreAdded() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Popup.class.getName(), popup.getComponent().getClassName());
        // Feeding Popup's result of 2 daily stars back to Main raises both the shown and the saved
        // total from 30 to 32.
        shadowOf(main).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("stars", 2));
        assertEquals("32", text(main, R.id.stars));
        assertEquals(32, prefs().getInt("stars", 0));
    }

    @Test
    public void ratingPromptOnLevel25IsRemembered() {
        // Index 25 makes Main open the rating prompt.
        prefs().edit().putInt("level", 25).commit();
        start();
        // The neutral answer only records the level as asked, and the next start shows no further
        // dialog.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(25, prefs().getInt("levelAsked", 0));
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // With the asked level cleared the prompt comes back; the negative answer marks the app as
        // rated, so the start after it adds no dialog beyond the one just shown.
        prefs().edit().putInt("levelAsked", 0).commit();
        start();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs().getInt("rated", 0));
        start();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // The positive answer also marks the app as rated, and it opens the store page for this
        // app.
        prefs().edit().putInt("rated", 0).commit();
        Main main = start();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("rated", 0));
        assertEquals(Uri.parse("market://details?id=com.lanmerio.a4parole"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backOffersTheOtherGameUntilNeverAsked() {
        Main main = start();
        // Back first offers the other game; accepting finishes Main and stores the answer, so the
        // flag reads false.
        main.onBackPressed();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vuoi provare Parole a Catena?", shadowOf(offer).getMessage().toString());
        assertTrue(shadowOf(offer).getView() instanceof TextView);
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("provaParoleACatena", true));

        Main next = start();
        // Once the flag is false, back finishes at once, and the latest dialog is still the
        // earlier offer.
        next.onBackPressed();
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void shareTheScreen() {
        Main main = start();
        ShareButton share = main.findViewById(R.id.share);
        share.performClick();
        // The shared photo is a capture of the whole window, so its width equals the decor view's
        // width.
        assertEquals(main.getWindow().getDecorView().getWidth(), share.getShareContent().getPhotos().get(0).getBitmap().getWidth());

        main.findViewById(R.id.altrestelle).performClick();
        // ObtainStars is launched for a result; building it from the same intent and replaying its
        // result into Main follows the real round trip.
        Intent obtain = shadowOf(main).getNextStartedActivityForResult().intent;
        ObtainStars stars = Robolectric.buildActivity(ObtainStars.class, obtain).setup().get();
        stars.findViewById(R.id.face).performClick();
        assertTrue(shadowOf(stars).getResultIntent().getBooleanExtra("screen", false));
        shadowOf(main).receiveResult(obtain, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());

        // The "screen" result makes Main share a PNG of the screen through a chooser wrapping a
        // SEND intent, with read permission granted on the provider URI and the image written
        // under the cache directory.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.lanmerio.a4parole.fileprovider/images/image.png", send.getDataString());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(main.getCacheDir(), "images/image.png").length() > 0);
    }

    /**
     * Opens ObtainStars, clicks one option and returns what it launched, or null if nothing was
     * launched; finishes tells whether that option closes the screen.
     */
    private static Intent option(int id, boolean finishes) {
        ObtainStars stars = Robolectric.buildActivity(ObtainStars.class).setup().get();
        stars.findViewById(id).performClick();
        assertEquals(finishes, stars.isFinishing());
        return shadowOf(stars).getNextStartedActivity();
    }

    @Test
    public void obtainStarsOptions() {
        Intent training = option(R.id.training, true);
        assertEquals(TimedChallenge.class.getName(), training.getComponent().getClassName());
        assertEquals(0, training.getIntExtra("playing", -1));
        assertEquals("http://www.facebook.com/examplepage", option(R.id.visitfacebook, false).getDataString());
        // This option closes the screen without launching anything.
        assertEquals(null, option(R.id.accedigiorno, true));
        assertEquals(Buy.class.getName(), option(R.id.buystars, true).getComponent().getClassName());
    }
}
