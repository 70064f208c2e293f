/*
 * Lets a test wait for work finished off the main thread: until keeps running the Robolectric main
 * looper and polling a condition, such as answer being non-null.
 */
package com.lanmerio.a4parole;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the main looper until a background task's result shows. */
final class Wait {
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever background threads posted to the main looper before the check, so a
            // posted result becomes visible; the test fails after 20000 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The message of the latest dialog that answers, or null while only a loading dialog has shown. */
    static String answer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so the loading dialog has to be ruled out here.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private Wait() {}
}
