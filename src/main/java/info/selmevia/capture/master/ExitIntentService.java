/*
 * Shuts the app down: it clears the app's notifications and stops the background service through
 * BGService, then ends the whole process with System.exit(-1), so code after that call never runs.
 */
package info.selmevia.capture.master;

import android.app.IntentService;
import android.content.Intent;

public class ExitIntentService extends IntentService {
    public ExitIntentService() {
        super("ExitIntentService");
    }

    public ExitIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            BGService.cancelAllNotifications();
            BGService.shutdownService();
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
