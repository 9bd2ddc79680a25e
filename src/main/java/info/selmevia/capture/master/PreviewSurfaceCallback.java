/*
 * Ties the preview surface's lifecycle to CameraPreviewView: a created surface opens the camera if
 * the view is active, a changed surface starts the preview on it, and an inactive view stops the
 * camera at either step.
 */
package info.selmevia.capture.master;

import android.util.Log;
import android.view.SurfaceHolder;

class PreviewSurfaceCallback implements SurfaceHolder.Callback
{
    final CameraPreviewView preview;

    PreviewSurfaceCallback(CameraPreviewView previewView)
    {
        preview = previewView;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d(MainActivity.TAG, "surface created.");
        if (preview.active) {
            preview.openCamera();
        } else {
            preview.stopCamera();
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.d(MainActivity.TAG, "surface changed.");
        if (preview.active) {
            preview.startPreview(holder);
        } else {
            preview.stopCamera();
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d(MainActivity.TAG, "surface destroyed.");
        preview.stopCamera();
        // Clearing the holder makes the next setActive(true) register the surface again instead of
        // reusing one that is gone.
        preview.surfaceHolder = null;
    }
}
