/*
 * Tests of the screenshot settings screen and of the ad banner on both settings screens. open()
 * clicks a button on the top activity, runs the host and returns what is then on top; pick() and
 * shown() from VideoSettingsTest select and read spinner entries. A choice is checked both in the
 * AppSettings static field right after the pick and, for the size spinner, in the spinner after
 * startProcess() and a new launch. The banner test polls the host until the ad library gives up,
 * and the offline test repeats each screen twice, once offline and once with the remove-ad
 * purchase stored.
 */
package info.selmevia.capture.master;

import static info.selmevia.capture.master.VideoSettingsTest.pick;
import static info.selmevia.capture.master.VideoSettingsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class ScreenshotSettingsTest extends AppTestBase {

    /**
     * Returns the top activity after the click; it is the opened screen only if the button starts
     * one.
     */
    private Activity open(int button) {
        host.top().findViewById(button).performClick();
        host.run();
        return host.top();
    }

    @Test
    public void sizeSpinnerListsTheScreenAtEachPercentAndStoresTheChoiceForTheNextStart() throws Exception {
        host.launch();
        Activity screen = open(R.id.settingsButton);
        assertEquals(ScreenshotSettingActivity.class, screen.getClass());
        Spinner sizes = screen.findViewById(R.id.spinner);
        // Width x height of 470 x 320 at each percent, truncated: 75% of 470 is 352.5, shown as
        // 352; 25% of 470 is 117.5, shown as 117.
        String[] labels = {"470 x 320 (100%)", "352 x 240 (75%)", "235 x 160 (50%)", "117 x 80 (25%)"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], sizes.getItemAtPosition(i));
        }
        assertEquals(labels[0], sizes.getSelectedItem());
        // Position 3 is the 25% entry.
        pick(screen, R.id.spinner, 3);
        host.run();
        // What BGService scales the next screenshot by.
        assertEquals(25, AppSettings.pictureScreenSizePercent);

        // Starts a new process, so the spinner below can only show 25% if the choice was stored.
        startProcess();
        host.launch();
        assertEquals(labels[3], shown(open(R.id.settingsButton), R.id.spinner));
    }

    @Test
    public void bothSettingsScreensLoadTheRealBannerAndHideItWhenNoAdComes() {
        Activity main = host.launch();
        // settings_button opens the video settings screen, settingsButton the screenshot one.
        Activity video = open(R.id.settings_button);
        // The screenshot screen is opened on top at once, so that one wait covers both ad requests.
        main.findViewById(R.id.settingsButton).performClick();
        host.run();
        // The video screen and the screenshot screen now on top of it.
        Activity[] screens = {video, host.top()};
        for (Activity screen : screens) {
            ViewGroup ads = screen.findViewById(R.id.adLayout);
            assertTrue(ads.getChildAt(0) instanceof AdView);
            assertEquals(View.VISIBLE, ads.getVisibility());
        }
        // Under Robolectric the library's ad request never gets an answer; it reports a failure
        // after its own timeout of about 10 s.
        long end = System.currentTimeMillis() + 30000;
        // Lets the host run in steps of 200 until both banners are hidden or the deadline passes.
        while (System.currentTimeMillis() < end && (visible(screens[0]) || visible(screens[1]))) {
            host.settle(200);
        }
        assertEquals(false, visible(screens[0]) || visible(screens[1]));
        // The screen still takes a choice after its banner is hidden: position 2 is 50%.
        pick(screens[1], R.id.spinner, 2);
        host.run();
        assertEquals(50, AppSettings.pictureScreenSizePercent);
    }

    private static boolean visible(Activity screen) {
        return screen.findViewById(R.id.adLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void offlineOrWithRemoveAdBoughtTheAdAreaIsHiddenAndTheScreensWork() {
        ConnectivityManager network = host.app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network; the saved value is put back at the end of the first round.
        shadowOf(network).setActiveNetworkInfo(null);
        host.launch();
        // Each pair is the button that opens a screen and a spinner on that screen: video settings
        // with its sound spinner, screenshot settings with its size spinner.
        int[][] screens = {{R.id.settings_button, R.id.spinnerSound}, {R.id.settingsButton, R.id.spinner}};
        // Round 0 runs offline; round 1 runs online with remove-ad bought. Both expect no banner
        // at all.
        for (int round = 0; round < 2; round++) {
            for (int[] ids : screens) {
                Activity screen = open(ids[0]);
                ViewGroup ads = screen.findViewById(R.id.adLayout);
                assertEquals(View.GONE, ads.getVisibility());
                assertEquals(0, ads.getChildCount());
                // Position 1 gives audio source NONE on the video screen and 75% on the screenshot
                // screen.
                pick(screen, ids[1], 1);
                host.run();
                // Back closes the screen so the next button is found on the main screen.
                screen.onBackPressed();
                host.run();
            }
            // The same string is expected in both rounds because the lines below reset the values
            // to MIC and 100 first, so round 1 must write them again.
            assertEquals("NONE 75", AppSettings.audioSource + " " + AppSettings.pictureScreenSizePercent);
            // Online again, with the remove-ad purchase stored as the upgrade screen stores it.
            shadowOf(network).setActiveNetworkInfo(online);
            AppSettings.getInstance(host.app).setBuyRemoveAd(true);
            AppSettings.getInstance(host.app).setAudioSource("MIC");
            AppSettings.getInstance(host.app).setPictureScreenSizePercent(100);
        }
    }
}
