// Stand-in for the ad network's interstitial ad: load answers at once with an ad, and show
// displays nothing.
package interstitial;

import android.app.Activity;
import android.content.Context;

import ads.AdRequest;
import ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    @Override
    public void show(Activity activity) {
    }
}
