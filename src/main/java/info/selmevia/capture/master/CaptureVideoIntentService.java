/*
 * Starts a screen recording on the IntentService worker thread: it makes sure the background
 * service runs, reloads settings, hides the floating panel and collapses the status bar, then
 * starts recording; any exception is printed and dropped.
 */
package info.selmevia.capture.master;

import android.app.IntentService;
import android.content.Intent;

public class CaptureVideoIntentService extends IntentService {
    public CaptureVideoIntentService() {
        super("CaptureVideoIntentService");
    }

    public CaptureVideoIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            BGService.startServiceSilently(this);
            AppSettings.getInstance(this).loadSettings();

            BGService.postPanelVisibility(false);
            AppUtils.collapseStatusBar(this);
            BGService.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
