/*
 * Takes a screenshot on the IntentService worker thread. It ensures BGService runs, reloads
 * settings, hides the floating panel, collapses the status bar, waits half a second and then asks
 * BGService to capture. Sleeping here blocks only the worker thread, and any exception is printed
 * and dropped.
 */
package info.selmevia.capture.master;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class TakePickureIntentService extends IntentService {

    /**
     * Android creates the service through this no-argument constructor.
     */
    public TakePickureIntentService(){
        super("TakePickureIntentService");
    }

    public TakePickureIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            // make sure the service is started
            BGService.startServiceSilently(this);

            // this loads the settings
            AppSettings.getInstance(this).loadSettings();

            BGService.postPanelVisibility(false);
            Log.d(MainActivity.TAG, "TakePicture Request");

            Log.d(MainActivity.TAG, "Collapse panel");

            // collapse the status bar
            AppUtils.collapseStatusBar(this);

            Log.d(MainActivity.TAG, "Sleep");
            AppUtils.sleepHalfSecond();

            // take the screenshot
            Log.d(MainActivity.TAG, "Take Picture");
            BGService.takeScreenshot(this);

        } catch (Exception e){
            e.printStackTrace();
        }


    }

}
