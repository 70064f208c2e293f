// Stand-in for the store's billing service, the one Buy binds (action
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). It answers
// unpaid: its buy intent opens a purchase that nothing pays, and only a test's own result hands
// Buy a paid purchase. Under Robolectric the host is told to hand this binder to that bind call.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    public final List<String> consumedTokens = new CopyOnWriteArrayList<>();

    public BillingStore(Context context) {
        this.context = context;
        catalogue.put("20stelle", "0,99 €");
        catalogue.put("40stelle", "1,79 €");
        catalogue.put("80stelle", "2,99 €");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (!catalogue.containsKey(sku)) continue;
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue.get(sku)).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumedTokens.add(purchaseToken);
        return 0;
    }
}
