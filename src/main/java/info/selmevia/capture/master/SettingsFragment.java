/*
 * Builds the settings screen from R.xml.settings after writing its default values, then adjusts it
 * in code. The summary of the download path entry shows the capture directory and its total size,
 * or a not-ready message. A channels category is added that lists other apps from two string
 * arrays, skipping this app's own package. The Chinese category is removed unless the locale flag
 * is set.
 */
package info.selmevia.capture.master;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false applies the XML defaults only if they were never applied before, so values
        // the user has already chosen are kept.
        PreferenceManager.setDefaultValues(this.getActivity(), R.xml.settings, false);
        addPreferencesFromResource(R.xml.settings);

        updateDownloadPathSummary();

        setupChannelPreferences();
    }

    private void updateDownloadPathSummary() {
        PreferenceScreen sp = (PreferenceScreen)getPreferenceScreen().findPreference("sp_download_path");

        // When the directory is ready but is not a readable directory, neither branch runs and the
        // summary from the XML stays.
        if (AppUtils.captureDirReady(true)) {
            File file = new File(AppUtils.getCaptureDirPath());
            if (file.isDirectory() && file.exists() && file.canRead()) {
                long folderSize = AppUtils.getFolderSize(file);
                sp.setSummary(AppUtils.getCaptureDirPath() + "\n" + AppPreferenceActivity.appContext.getString(R.string.folder_size) + ": " + AppUtils.formatByteSize(folderSize));
            }
        } else {
            sp.setSummary(AppPreferenceActivity.appContext.getString(R.string.dir_not_ready));
        }
    }

    /**
     * The name and package arrays are read at the same index and must match in length and order;
     * the loop is bounded by packages only. Each entry shows the app's name over its package name.
     */
    private void setupChannelPreferences() {
        String[] titles = AppPreferenceActivity.appContext.getResources().getStringArray(R.array.otherAppNameArray);
        String[] packages = AppPreferenceActivity.appContext.getResources().getStringArray(R.array.otherAppPackageArray);
        String[] summaries = packages;

        PreferenceCategory channelsCat = new PreferenceCategory(AppPreferenceActivity.appContext);
        channelsCat.setTitle(AppPreferenceActivity.appContext.getString(R.string.settings_channels_category));
        getPreferenceScreen().addPreference(channelsCat);

        String currentPackage = AppPreferenceActivity.appContext.getPackageName();
        for (int index = 0; index != packages.length; index++) {
            String packageName = packages[index];
            // Skipping the running app's own package keeps the app out of its own list.
            if (!packageName.equals(currentPackage)) {
                Preference appPref = new Preference(AppPreferenceActivity.appContext);
                // The package name doubles as the preference key, so keys stay distinct only while
                // the array has no duplicate packages.
                appPref.setKey(packageName);
                appPref.setTitle(titles[index]);
                appPref.setSummary(summaries[index]);
                // Each listener keeps the package name of its own entry for the market link.
                appPref.setOnPreferenceClickListener(new MarketLinkClickListener(this, packageName));
                channelsCat.addPreference(appPref);
            }
        }

        // The Chinese category is kept only when isChineseLocale is set; if the category is
        // absent, nothing happens, and any failure during removal is printed rather than thrown.
        if (!AppSettings.isChineseLocale) {
            try {
                PreferenceCategory chCat = (PreferenceCategory)getPreferenceScreen().findPreference("chineseCategory");
                if (chCat != null) {
                    getPreferenceScreen().removePreference(chCat);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
