/*
 * Robolectric tests for the settings screen opened from the main menu: the shortcut switches, the
 * download folder summary and the list of other apps. openSettings returns the PreferenceFragment
 * placed in the top activity's content view. tap finds the list row that holds a given preference
 * and clicks it, and back presses the up item. shortcuts joins the visibilities of the floating
 * panel, the record button and the fab into one string, so a single assertion covers all three.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Environment;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

public class AppPreferencesTest extends AppTestBase {

    private PreferenceFragment openSettings() {
        shadowOf(host.top()).clickMenuItem(R.id.action_settings);
        host.run();
        return (PreferenceFragment) host.top().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void tap(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        int position = 0;
        // Positions count every adapter row, category headers included, until the row holding the
        // preference with this key is reached.
        while (list.getItemAtPosition(position) != settings.findPreference(key)) {
            position++;
        }
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        host.run();
    }

    private void back() {
        shadowOf(host.top()).clickMenuItem(android.R.id.home);
        host.run();
    }

    private String shortcuts(Activity main) {
        return BGService.floatingPanel.getVisibility() + " " + main.findViewById(R.id.recordButton).getVisibility() + " "
                + main.findViewById(R.id.fab).getVisibility();
    }

    @Test
    public void shortcutSwitchesSetTheStatusNotificationTheFloatingPanelAndTheRecordButtons() {
        Activity main = host.launch();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Right after launch the status notification is posted and, of the three shortcuts, only
        // the floating panel shows.
        assertNotNull(shadowOf(notifications).getNotification(67890));
        String panelOnly = View.VISIBLE + " " + View.GONE + " " + View.GONE;
        assertEquals(panelOnly, shortcuts(main));

        PreferenceFragment settings = openSettings();
        tap(settings, "notification_shortcut");
        assertNull(shadowOf(notifications).getNotification(67890));
        // A second tap on the same switch posts the notification again.
        tap(settings, "notification_shortcut");
        assertNotNull(shadowOf(notifications).getNotification(67890));
        // Turning the floating button off shows the in-app record button and fab in its place,
        // which is checked after leaving settings.
        tap(settings, "floating_button_shortcut");
        back();
        assertEquals(View.GONE + " " + View.VISIBLE + " " + View.VISIBLE, shortcuts(main));

        // Toggling the switch back restores the panel-only state.
        tap(openSettings(), "floating_button_shortcut");
        back();
        assertEquals(panelOnly, shortcuts(main));
    }

    @Test
    public void downloadPathShowsFolderAndSizeAndTheOtherEntriesSetTheirSettings() throws Exception {
        host.launch();
        try (RandomAccessFile video = new RandomAccessFile(new File(captureDir, "a.mp4"), "rw")) {
            // setLength gives the file 3072 bytes without writing data; 3072 / 1024 = 3, which the
            // summary shows as "3 KB".
            video.setLength(3072);
        }
        PreferenceFragment settings = openSettings();
        assertEquals(captureDir.getAbsolutePath() + "\nFolder size: 3 KB", settings.findPreference("sp_download_path").getSummary());
        tap(settings, "require_countdown");
        tap(settings, "show_touches");
        assertEquals("true true", AppSettings.requireCountDown + " " + AppSettings.showTouches);
        back();
        // With external storage reported as removed, the summary changes to the unavailable
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        settings = openSettings();
        assertEquals("The folder is not available", settings.findPreference("sp_download_path").getSummary());

        PreferenceScreen entries = settings.getPreferenceScreen();
        // The last category holds one entry for each icon in otherAppIconArray.
        PreferenceCategory others = (PreferenceCategory) entries.getPreference(entries.getPreferenceCount() - 1);
        assertEquals("More apps", others.getTitle());
        assertEquals(host.app.getResources().getStringArray(R.array.otherAppIconArray).length, others.getPreferenceCount());

        // The listener is built directly with a package name, so the store intent can be checked
        // without tapping a list row.
        MarketLinkClickListener storeLink = new MarketLinkClickListener((SettingsFragment) settings, "org.example.notes");
        storeLink.onPreferenceClick(null);
        host.run();
        assertEquals("market://details?id=org.example.notes", host.otherApps.get(host.otherApps.size() - 1).getDataString());
        // Where no store answers, the tap does nothing.
        shadowOf(host.app).checkActivities(true);
        storeLink.onPreferenceClick(null);
        host.run();
        // The failed start is absorbed, and the settings screen stays on top.
        assertEquals(AppPreferenceActivity.class, host.top().getClass());
    }
}
