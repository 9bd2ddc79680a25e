/*
 * Handles a share broadcast. It makes sure BGService is running, reloads settings, and shares the
 * file named by the intent's "path" extra. It then closes system dialogs and cancels the
 * screenshot notification. Any exception is printed and dropped, so a throwing share step leaves
 * the notification in place.
 */
package info.selmevia.capture.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareRequestReceiver extends BroadcastReceiver {
    private Context context;
    @Override
    public void onReceive(final Context context, final Intent intent) {

        this.context = context;

        try {

            BGService.startServiceSilently(this.context);

            // this loads the settings
            AppSettings.getInstance(this.context).loadSettings();

            // check input
            boolean flag = true;
            if (intent == null || this.context == null) {
                flag = false;
            }
            if (flag) {
                // path of the file to share
                String path = intent.getStringExtra("path");

                // share the file
                AppUtils.shareFile(this.context, path);
                // close the notification bar
                AppUtils.closeSystemDialogs(this.context);

                BGService.cancelScreenshotNotification(this.context);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
