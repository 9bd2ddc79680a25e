/*
 * Shows or hides the settings screen's ad area as ad loading proceeds: a failed load hides it, a
 * successful load shows it in the activity's adLayout, and each event is logged, with the error
 * code on failure.
 */
package info.selmevia.capture.master;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class SettingsAdListener extends AdListener {
    final ScreenshotSettingActivity activity;

    SettingsAdListener(ScreenshotSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        activity.hideAds();
        Log.d(MainActivity.TAG, "onAdFailedToLoad:" + i);
    }

    @Override
    public void onAdLoaded() {
        activity.showAds(activity.adLayout);
        Log.d(MainActivity.TAG, "onAdLoaded");
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        Log.d(MainActivity.TAG, "onAdOpened");
        super.onAdOpened();
    }

}
