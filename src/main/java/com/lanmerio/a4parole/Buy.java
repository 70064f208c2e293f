/*
 * Sells three star packs through the Play Store in-app billing service (API version 3) and credits
 * bought stars to the shared "stars" preference. onCreate shows a cancellable loading dialog,
 * builds the SKU query bundle and wires each pack layout to a purchase flow. bindService connects
 * asynchronously; once connected, it fills the three price views and dismisses the dialog. A
 * tapped pack starts the purchase with request code 1001, 1002 or 1003, and onActivityResult maps
 * that code back to 20, 40 or 80 stars, adds them, then consumes the purchase on a worker thread
 * and closes the screen.
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Buy extends Activity{

    /**
     * Billing proxy, null until onServiceConnected runs and again after onServiceDisconnected;
     * onDestroy uses that to decide whether to unbind.
     */
    IInAppBillingService bs;
    Bundle querySkus;
    Bundle skuDetails;
    SharedPreferences sp;
    /**
     * Set by addStars to the count read before adding, so onActivityResult can compare it with the
     * stored count afterwards.
     */
    int stars;
    ServiceConnection serviceConnection;
    LinearLayout stars20Layout, stars40Layout, stars80Layout;
    TextView price20View, price40View, price80View;
    ProgressDialog pd;
    /**
     * SKU ids used both in the price query bundle and to match each DETAILS_LIST entry's productId
     * to its price view.
     */
    String product20 = "20stelle";
    String product40 = "40stelle";
    String product80 = "80stelle";

    public void bindService()
    {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                bs = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // This callback is delivered on the main thread after onCreate has returned, so
                // querySkus and the price views are already set when it reads them.
                bs = IInAppBillingService.Stub.asInterface(service);
                try
                {
                    // Synchronous binder call on the main thread; "inapp" limits the query to
                    // one-time products, the same type the buy intents use.
                    skuDetails = bs.getSkuDetails(3,
                            getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // Zero is the billing API's OK code; any other code leaves the price views
                    // unchanged.
                    if (response == 0) {
                        ArrayList<String> responseList
                                = skuDetails.getStringArrayList("DETAILS_LIST");

                        // Each entry is a JSON string whose "price" is already formatted for
                        // display; entries for other SKUs match no view and are skipped.
                        for (String thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            if (sku.equals(product20)) price20View.setText(price);
                            if (sku.equals(product40)) price40View.setText(price);
                            if (sku.equals(product80)) price80View.setText(price);
                        }
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs on success, on either exception and on a non-zero code, so a failed
                    // query still removes the loading dialog.
                    pd.dismiss();
                }
            }
        };
        Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is required, since newer Android versions reject binding a service
        // through an implicit intent.
        i.setPackage("com.android.vending");
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Back cancels the dialog and the cancel listener finishes the activity, so leaving during the
     * price load closes the shop; touches outside are ignored.
     */
    public void loading(ProgressDialog dialog)
    {
        dialog.setMessage("\tCaricamento...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Reads the current count (default Main.defaultStars) into stars, then writes stars + am with
     * a synchronous commit so getStars sees the new value at once; stored 10 with am 40 leaves
     * stars at 10 and stores 50.
     */
    public void addStars(int am)
    {
        stars = sp.getInt("stars", Main.defaultStars);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("stars", stars + am);
        editor.commit();
    }

    public int getStars()
    {
        // The default here is 0, unlike addStars, so the two disagree only when the key was never
        // written.
        return sp.getInt("stars", 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        data.getStringExtra("INAPP_DATA_SIGNATURE");



        // Cancelled or failed purchase flows return another result code and are ignored here.
        if (resultCode == RESULT_OK) {
            // respond to the purchase
            try {
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");
                // Prefers a "token" field and falls back to "purchaseToken"; optString yields an
                // empty string when neither exists.
                final String token = jo.optString("token", jo.optString("purchaseToken"));
                Toast.makeText(getApplicationContext(), "COMPRATO: " + sku + " ", Toast.LENGTH_SHORT).show();

                // Only the three request codes set by the click handlers credit stars; for code
                // 1002 with 10 stored, the store goes to 50 and the check below sees 10 versus 50.
                if (requestCode == 1001) addStars(20);
                if (requestCode == 1002) addStars(40);
                if (requestCode == 1003) addStars(80);

                // an unchanged star count means nothing was credited
                if (stars == getStars()) {
                    Toast.makeText(getApplicationContext(), "C'è stato un problema, manda un messaggio alla pagina facebook di 4 Parole", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "L'acquisto è andato a buon fine", Toast.LENGTH_LONG).show();

                    // consumePurchase is a blocking binder call, so it runs off the main thread;
                    // consuming the item lets the same pack be bought again, and the activity
                    // closes afterwards either way.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                bs.consumePurchase(3, getPackageName(), token);
                            } catch (RemoteException e) {
                                e.printStackTrace();

                            }
                            finish();
                        }
                    }).start();
                }

            } catch (JSONException e) {
                Log.d("FALLITO", "Failed to parse purchase data.");
                Toast.makeText(getApplicationContext(), "L'acquisto non è andato a buon fine", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        pd = new ProgressDialog(this);
        loading(pd);
        // onCreate already runs on the UI thread, so runOnUiThread executes bindService
        // immediately, before the fields below are set; only the later connection callback reads
        // them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindService();
            }
        });
        // Mode 0 is private; the same "4parole" file holds the star count used by
        // GeneratoreInterno.
        sp = getSharedPreferences("4parole", 0);
        price20View = findViewById(R.id.price1);
        price40View = findViewById(R.id.price2);
        price80View = findViewById(R.id.price3);
        stars20Layout = findViewById(R.id.stars20);
        stars40Layout = findViewById(R.id.stars40);
        stars80Layout = findViewById(R.id.stars80);
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(product20);
        skuList.add(product40);
        skuList.add(product80);
        querySkus = new Bundle();
        // ITEM_ID_LIST is the key getSkuDetails reads the SKUs from.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        stars20Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The last argument is a random developer payload string; the returned
                    // BUY_INTENT launches the Play purchase screen, and 1001 ties the result to
                    // the 20-star pack.
                    Bundle buyIntentBundle = bs.getBuyIntent(3, getPackageName(),
                            product20, "inapp", String.valueOf(Math.random()));
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        stars40Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same flow as the 20-star pack, with request code 1002 for 40 stars.
                    Bundle buyIntentBundle = bs.getBuyIntent(3, getPackageName(),
                            product40, "inapp", String.valueOf(Math.random()));
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1002, new Intent(), 0, 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        stars80Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same flow again, with request code 1003 for 80 stars.
                    Bundle buyIntentBundle = bs.getBuyIntent(3, getPackageName(),
                            product80, "inapp", String.valueOf(Math.random()));
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1003, new Intent(), 0, 0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bs is non-null only while connected, so unbinding is skipped when the connection never
        // completed or was already lost.
        if (bs != null) unbindService(serviceConnection);
    }

}
