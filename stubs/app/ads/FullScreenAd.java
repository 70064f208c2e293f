// Stand-in for the ad network's full-screen ad: an ad that an activity can show.
package ads;

import android.app.Activity;

public abstract class FullScreenAd {
    public abstract void show(Activity activity);
}
