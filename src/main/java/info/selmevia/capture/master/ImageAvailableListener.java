/*
 * Handles a frame from the image reader. If a frame is ready, it converts the frame to a bitmap
 * and passes it to a background save task. If none is ready, it shows the panel again. In both
 * cases it then closes the reader, releases the display and stops the projection through the
 * service.
 */
package info.selmevia.capture.master;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.widget.Toast;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener
{
    /**
     * Shared with SaveImageTask, which cancels this toast and replaces it while saving.
     */
    Toast toast;

    @Override
    public void onImageAvailable(ImageReader reader)
    {
        Log.d(MainActivity.TAG, "onImageAvailable");

        Image lastImage = reader.acquireLatestImage();

        toast = Toast.makeText(BGService.appContext, BGService.appContext.getString(R.string.notification_saving_capture), Toast.LENGTH_SHORT);

        if (lastImage != null)
        {
            Log.d(MainActivity.TAG, "Saving...");

            if(lastImage != null)
            {
                Bitmap bitmap = BGService.imageToBitmap(lastImage);
                // The image is closed right after conversion, once its pixels are held in the
                // bitmap.
                lastImage.close();

                new SaveImageTask(this).execute(new Bitmap[]{bitmap});
            }
        }
        else
        {
            Log.d(MainActivity.TAG, "image null");

            // reopen panel
            BGService.postPanelVisibility(true);
        }

        releaseResources();
    }

    private void releaseResources()
    {
        BGService.closeImageReader();
        BGService.releaseImageDisplay();
        BGService.stopProjection();
        Log.d(MainActivity.TAG, "end");
    }
}
