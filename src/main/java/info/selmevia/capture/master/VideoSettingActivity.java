/*
 * Shows the recording settings screen with an up arrow, and decides when it is created and on each
 * orientation change whether a banner ad sits below the settings. onCreate applies the action-bar
 * theme and layout, then either builds and loads an AdView into the ad frame or hides that frame.
 * The adView field is set only by loadAds and is then paused, resumed and destroyed along with the
 * activity. adFrame is looked up by loadAds or hideAds, and onConfigurationChanged hands it to
 * showAds.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Recording settings: hosts CaptureFragment (in its layout) above a banner ad, as
 * ScreenshotSettingActivity hosts ScreenshotSettingFragment.
 */
public class VideoSettingActivity extends AppCompatActivity {
    private Context context = this;
    private AdView adView;
    private LinearLayout bannerLayout;
    RelativeLayout adFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyActionBarTheme(context, this, true);
        setContentView(R.layout.activity_video_setting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(context.getString(R.string.video_setting));

        // The ad shows only in portrait, online and without the remove-ad purchase.
        if (AppUtils.isPortrait(context) && AppUtils.isNetworkConnected(context) && !AppSettings.buyRemoveAd) {
            loadAds();
        } else {
            hideAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void hideAds() {
        // hideAds looks up both views itself, so it works when loadAds never ran. Zero bottom
        // padding lets the settings fill the space the banner would take.
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        bannerLayout.setPadding(0, 0, 0, 0);
        adFrame = (RelativeLayout) findViewById(R.id.adLayout);
        adFrame.setVisibility(View.GONE);
        // adView stays null when the ad was never built, for example offline or after the
        // remove-ad purchase.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ad frame, leaving room for the banner below the settings.
     */
    final void showAds(RelativeLayout frame) {
        // frame is null only when neither loadAds nor hideAds has looked up the ad layout yet.
        if (frame != null) {
            bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
            bannerLayout.setPadding(0, 0, 0, (int) AppUtils.dpToPx(context, 51));
            frame.setVisibility(View.VISIBLE);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AdLoadListener shows the frame when an ad loads and hides it when none comes.
     */
    private void loadAds() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId("");
            adView.setAdSize(AdSize.BANNER);
            adFrame = (RelativeLayout) findViewById(R.id.adLayout);
            // The AdView is attached to the frame before any ad is requested, so the frame exists
            // when the listener shows or hides it.
            adFrame.addView(adView);
            adView.setAdListener(new AdLoadListener(this));
            // The request marks the emulator as a test device.
            adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
        } catch (Exception e) {
            // Any failure while building or loading the ad falls back to the hidden frame, so the
            // settings keep the full screen.
            e.printStackTrace();
            hideAds();
        }
    }

    @Override
    protected void onResume() {
        // The ad is resumed before super.onResume and paused before super.onPause, following the
        // activity's lifecycle only when an ad was built.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The AdView is released before the activity itself is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the orientation is checked again here; the network and purchase checks made in
        // onCreate are not repeated.
        if (AppUtils.isPortrait(context)) {
            showAds(adFrame);
        } else {
            hideAds();
        }
    }
}
