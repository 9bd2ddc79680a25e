/*
 * Hosts the screenshot settings screen under an action bar with an up button and manages a banner
 * ad below it. onCreate applies the theme, sets the layout and action bar, and then decides
 * whether to load or hide the ad. The lifecycle callbacks pause, resume and destroy the AdView
 * when one exists. Configuration changes show or hide the ad by orientation. bannerLayout gets
 * bottom padding only while the ad is shown.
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

public class ScreenshotSettingActivity extends AppCompatActivity {
    private Context context;
    private AdView adView;
    private LinearLayout bannerLayout;
    RelativeLayout adLayout;

    /**
     * context is this activity itself, assigned in the constructor so that every method uses the
     * same reference.
     */
    public ScreenshotSettingActivity() {
        this.context = ScreenshotSettingActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before initLayout sets the content view, since a theme set after
        // inflation would not affect the views already created.
        AppUtils.applyActionBarTheme(context, this, true);
        initLayout();
        initActionBar();
        // initialize and display the ad
        initAds();
    }

    private void initLayout(){
        this.setContentView(R.layout.activity_screenshot_setting);
    }

    private void initActionBar(){
        ActionBar actionBar;

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.setTitle(context.getString(R.string.screenshot_setting));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // android.R.id.home is the up arrow enabled in initActionBar, and it just finishes
            // this activity.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * initialize the ad
     */
    private void initAds(){
        // The ad loads only when all three checks pass: portrait orientation, a network
        // connection, and no remove-ad purchase. Any failing check hides the ad space instead. For
        // example, a landscape device with network and no purchase still hides it.
        if (AppUtils.isPortrait(context)) {
            if (AppUtils.isNetworkConnected(context)) {
                if (!AppSettings.buyRemoveAd) {
                    loadAds();
                } else {
                    hideAds();
                }
            } else {
                hideAds();
            }
        } else {
            hideAds();
        }
    }

    /**
     * Hide the ad
     */
    final void hideAds() {
        // Any exception, such as a missing bannerLayout view, is printed and swallowed, leaving
        // the layout partly updated.
        try {
            bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
            bannerLayout.setPadding(0, 0, 0, 0);
            // The container is looked up into a local variable, so the adLayout field keeps
            // whatever loadAds set.
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the ad
     * @param relativeLayout the ad container
     */
    final void showAds(RelativeLayout relativeLayout) {
        // This does nothing unless loadAds has already set the adLayout field. Starting in
        // landscape and then rotating to portrait therefore shows no ad. Otherwise the 51 dp
        // bottom padding reserves room for the banner, and the passed container becomes visible.
        try {
            if (adLayout != null) {
                bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
                bannerLayout.setPadding(0, 0, 0, (int) AppUtils.dpToPx(context, 51));
                relativeLayout.setVisibility(View.VISIBLE);
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the banner ad
     */
    private void loadAds(){
        try {
            bannerLayout = (LinearLayout)findViewById(R.id.bannerLayout);
            // Any earlier AdView is hidden before a new one replaces the field.
            if(adView != null){
                adView.setVisibility(View.GONE);
            }
            adView = new AdView(this);
            adView.setAdUnitId("");
            // BANNER is 50 dp tall, which fits inside the 51 dp padding that showAds adds.
            adView.setAdSize(AdSize.BANNER);

            adLayout = (RelativeLayout)findViewById(R.id.adLayout);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(adView);

            // The emulator and the listed IDs are registered as test devices, so requests from
            // them receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("")
                    .addTestDevice("")
                    .build();

            // adListener
            adView.setAdListener(new SettingsAdListener(this));
            // load ad async
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume, onPause and onDestroy reach the AdView before calling super, and each of them does
     * nothing if no AdView was ever created.
     */
    @Override
    protected void onResume() {
        // enable ad
        resumeAds();
        super.onResume();
    }


    @Override
    protected void onPause() {
        // pause ad
        pauseAds();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // destroy ad
        destroyAds();
        super.onDestroy();
    }

    /**
     * Destroy ad
     */
    private void destroyAds(){
        try {
            if (adView != null){
                adView.destroy();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stop ad
     */
    private void pauseAds(){
        try {
            if (adView != null){
                adView.pause();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resume ad
     */
    private void resumeAds(){
        try {
            if (adView != null){
                adView.resume();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation is re-checked here. Portrait passes the adLayout field to showAds, and
        // landscape hides the ad.
        if (AppUtils.isPortrait(context)) {
            showAds(adLayout);
        } else {
            hideAds();
        }
    }
}
