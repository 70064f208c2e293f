/*
 * Checks the in-app purchase screen Buy against a billing service bound in-process. Setup
 * registers BillingStore as the binder that the billing bind intent resolves to. open builds Buy
 * and drains the main looper, and buy clicks a product and feeds back the result the purchase
 * screen would return. Preferences start empty in each test, so stars begin at 30, and every
 * purchase is checked by how far it raises that total.
 */
package com.lanmerio.a4parole;

import static com.lanmerio.a4parole.MainTest.prefs;
import static com.lanmerio.a4parole.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import standin.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private BillingStore store;

    /** The host hands the store's binder to Buy's bind call, as the store app does on a device. */
    @Before
    public void store() {
        store = new BillingStore(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registered before each test so that any Buy built afterwards connects to this store
        // instead of finding no service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingStore"), store);
    }

    private static Buy open() {
        Buy buy = Robolectric.buildActivity(Buy.class).setup().get();
        // Idling runs the callbacks posted during setup, so the prices and the dismissed progress
        // dialog are in place when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return buy;
    }

    /** Starts the purchase of one product and answers it as the store's buy screen would. */
    private static void buy(Buy buy, int product, int resultCode, String purchaseData) {
        buy.findViewById(product).performClick();
        // The click launches the purchase through an intent sender; its request code is read back
        // so the result lands on that same pending request.
        int requestCode = shadowOf(buy).getLastIntentSenderRequest().requestCode;
        shadowOf(buy).callOnActivityResult(requestCode, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData));
    }

    @Test
    public void pricesShowAndAnUnpaidPurchaseAddsNothing() {
        Buy buy = open();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("0,99 €", text(buy, R.id.price1));
        assertEquals("1,79 €", text(buy, R.id.price2));
        assertEquals("2,99 €", text(buy, R.id.price3));
        // A cancelled result with no purchase data has to leave the total at 30.
        buy(buy, R.id.stars40, Activity.RESULT_CANCELED, null);
        assertEquals(30, prefs().getInt("stars", 30));
    }

    @Test
    public void aPaidPurchaseAddsItsStarsAndIsConsumed() throws Exception {
        int[] products = {R.id.stars20, R.id.stars40, R.id.stars80};
        // Stars build up across the loop because the prefs are shared within one test: 30 + 20 =
        // 50, then + 40 = 90, then + 80 = 170.
        int[] totals = {50, 90, 170};
        for (int i = 0; i < 3; i++) {
            String token = "token" + i;
            buy(open(), products[i], Activity.RESULT_OK, "{\"productId\":\"x\",\"purchaseToken\":\"" + token + "\"}");
            assertEquals(totals[i], prefs().getInt("stars", 0));
            assertEquals("L'acquisto è andato a buon fine", ShadowToast.getTextOfLatestToast());
            // Consumption finishes off the main thread, so the test polls until the store has
            // recorded this purchase's token instead of checking only once.
            Wait.until(() -> store.consumedTokens.contains(token));
        }
    }

    @Test
    public void purchaseDataThatIsNotJsonFails() {
        // Text that fails JSON parsing is reported as a failed purchase even though the result
        // code is OK.
        buy(open(), R.id.stars20, Activity.RESULT_OK, "not json");
        assertEquals("L'acquisto non è andato a buon fine", ShadowToast.getTextOfLatestToast());
        assertEquals(30, prefs().getInt("stars", 30));
    }
}
