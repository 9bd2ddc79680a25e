/*
 * Saves a captured bitmap off the UI thread. onPreExecute replaces the owner's toast with a saving
 * message. The background step writes the bitmap, records its path and recycles it. showResult, on
 * the UI thread, reports success, posts a notification when the path is non-empty, flags the lists
 * for reload and shows the panel again.
 */
package info.selmevia.capture.master;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

class SaveImageTask extends AsyncTask
{
    final ImageAvailableListener owner;
    private Bitmap bitmap;
    /**
     * Starts empty, so a save that yields no path skips the notification.
     */
    private String savedPath = "";

    SaveImageTask(ImageAvailableListener ownerArg)
    {
        super();
        owner = ownerArg;
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
        return processBitmap((Bitmap[])objects);
    }

    @Override
    protected void onPostExecute(Object object)
    {
        showResult((Bitmap)object);
    }

    protected Bitmap processBitmap(Bitmap... bitmaps)
    {
        bitmap = bitmaps[0];
        savedPath = BGService.saveBitmap(bitmap);
        // Recycled once it is saved, because nothing uses the bitmap after this point.
        bitmap.recycle();
        bitmap = null;
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Cancels the toast the owner created when the frame arrived, before showing its
        // replacement.
        owner.toast.cancel();
        owner.toast = Toast.makeText(BGService.appContext, BGService.appContext.getString(R.string.notification_saving_capture), Toast.LENGTH_SHORT);
        owner.toast.show();

        Log.d(MainActivity.TAG, "Pre-execute");
    }
    protected void showResult(Bitmap result)
    {
        super.onPostExecute(result);

        owner.toast.cancel();
        owner.toast = Toast.makeText(BGService.appContext, BGService.appContext.getString(R.string.notification_saved_capture), Toast.LENGTH_SHORT);
        owner.toast.show();

        if(savedPath != null && !savedPath.equals(""))
        {
            BGService.showScreenshotNotification(BGService.appContext, BGService.appContext.getString(R.string.app_name), BGService.appContext.getString(R.string.notification_saved_capture), savedPath);
        }

        AppUtils.postMessageEvent("take_picture_complete");

        BGService.listsNeedReload = true;
        BGService.postPanelVisibility(true);
    }
}
