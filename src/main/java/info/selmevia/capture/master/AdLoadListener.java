/*
 * Passes ad load events on to the owning VideoSettingActivity: a failed load hides the ads, a
 * loaded ad is shown in the activity's adFrame, and each callback is logged under
 * MainActivity.TAG.
 */
package info.selmevia.capture.master;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final VideoSettingActivity activity;

    AdLoadListener(VideoSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // The error code i is only logged, so every kind of failure hides the ads in the same way.
        activity.hideAds();
        Log.d(MainActivity.TAG, "onAdFailedToLoad:" + i);
    }

    @Override
    public void onAdLoaded() {
        activity.showAds(activity.adFrame);
        Log.d(MainActivity.TAG, "onAdLoaded");
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        Log.d(MainActivity.TAG, "onAdOpened");
        super.onAdOpened();
    }
}
