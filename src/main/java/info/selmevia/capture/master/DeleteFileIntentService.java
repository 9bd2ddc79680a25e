/*
 * Deletes the screenshot named by the "path" extra, then refreshes the notification, closes system
 * dialogs and cancels the screenshot notification. Nothing happens unless the file exists and lies
 * inside the screenshot folder.
 */
package info.selmevia.capture.master;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DeleteFileIntentService extends IntentService {
    public DeleteFileIntentService() {
        super("DeleteFileIntentService");
    }

    public DeleteFileIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        try {
            BGService.startServiceSilently(this);
            AppSettings.getInstance(this).loadSettings();
            String filePath = intent.getStringExtra("path");
            Log.d(MainActivity.TAG, "DeleteFileIntentService - path:"+filePath);

            if (AppUtils.isExistingFile(filePath) && isInsideScreenshotDir(filePath)) {
                AppUtils.deleteFile(filePath);
                BGService.postNotifyRunnable();

                AppUtils.closeSystemDialogs(this);
                BGService.cancelScreenshotNotification(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, so a path like
     * screenshots/../other.png fails. The walk starts at the target's parent and climbs to the
     * root, so files in nested subfolders count, while the folder itself does not.
     */
    private static boolean isInsideScreenshotDir(String filePath) throws IOException {
        File base = new File(AppUtils.getScreenshotDir()).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        for (File dir = target.getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (dir.equals(base)) {
                return true;
            }
        }
        return false;
    }
}
