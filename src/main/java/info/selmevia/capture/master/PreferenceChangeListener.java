/*
 * Reacts to any shared-preference change by flagging the settings activity's result as changed and
 * marking BGService lists for reload. When AppPreferenceActivity.appContext is set, it first
 * reloads AppSettings. The notification-shortcut key then refreshes the status notification, and
 * the floating-button key rebuilds the floating panel and then the notification; other keys only
 * get the settings reload.
 */
package info.selmevia.capture.master;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AppPreferenceActivity activity;

    PreferenceChangeListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        this.activity.resultChanged = true;
        if (AppPreferenceActivity.appContext != null) {
            AppSettings.getInstance(AppPreferenceActivity.appContext).loadSettings();
            if (key.equals(AppSettings.notificationShortCutKey)) {
                BGService.showStatusNotification(AppPreferenceActivity.appContext);
            } else if (key.equals(AppSettings.floatingButtonShortCutKey)) {
                BGService.refreshFloatingPanel(AppPreferenceActivity.appContext);
                BGService.showStatusNotification(AppPreferenceActivity.appContext);
            }
        }
        BGService.listsNeedReload = true;
    }
}
