/*
 * Shows a live camera preview in a floating window that the user can drag, opening the camera with
 * the old Camera API after choosing its id through camera2. setActive drives the flow: the first
 * activation only wires the SurfaceView and leaves the opening to PreviewSurfaceCallback, while
 * later ones open the camera and start the preview directly. The Camera field is static, so all
 * instances share one camera, and stopping it in one view stops it for all. Opening also resizes
 * the view from the picture size, and dragging moves the window and saves its position in
 * AppSettings.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

public class CameraPreviewView extends LinearLayout
        implements View.OnTouchListener {

    private Context context;
    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private SurfaceView surfaceView;
    /**
     * Static and shared by every instance; null whenever no camera is open, and each method checks
     * that before using it.
     */
    private static Camera camera = null;
    SurfaceHolder surfaceHolder;
    public boolean active;
    private int lastX, lastY;
    private float aspectRatio;
    /**
     * Tracks whether startPreview has run since the last stop, so a second call stops the old
     * preview before binding the display again.
     */
    private boolean previewStarted;

    /**
     * Looks up the preview SurfaceView and registers the surface callback; the camera itself is
     * opened later from surfaceCreated, and the id found here is only logged.
     */
    private void initSurface() {
        surfaceView = (SurfaceView)
                rootView.findViewById(R.id.floatingPreview);

        surfaceHolder = surfaceView.getHolder();

        try {
            String cameraId = findCameraId();
            Log.d(MainActivity.TAG, "camid(p):" + cameraId);

            surfaceHolder.addCallback(new PreviewSurfaceCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Releases the shared camera if one is set but leaves the field as it is; any exception is
     * only printed.
     */
    private void releaseCamera() {
        try {
            // release the camera for other applications
            if (camera != null) {
                camera.release();
            }
            Log.d(MainActivity.TAG, "release camera");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActive(boolean active) {
        if (active) {
            this.active = true;
            this.setVisibility(VISIBLE);

            // stopCamera releases and nulls the camera, so releaseCamera only has something to
            // release when stopPreview threw inside stopCamera and left the field set.
            stopCamera();
            releaseCamera();

            // surfaceHolder is null before the first activation and after surfaceDestroyed, so the
            // surface is wired again; otherwise the existing surface is reused and the camera is
            // opened and previewed directly.
            if (surfaceHolder == null) {
                initSurface();
            } else {
                openCamera();
                startPreview(surfaceView.getHolder());
            }
        } else {
            this.active = false;
            stopCamera();
        }
    }

    protected CameraPreviewView() {
        super(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dragging does nothing until layoutParams is set, and returning false leaves the event
        // unconsumed.
        if (layoutParams == null) return false;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Centers the window under the finger: raw x 500 with width 200 gives x = 400. The
            // position is saved on every move, not only when the drag ends.
            layoutParams.x = (int) event.getRawX() - layoutParams.width / 2;
            layoutParams.y = (int) event.getRawY() - layoutParams.height / 2;

            windowManager.updateViewLayout(this, layoutParams);
            AppSettings.getInstance(context).setLastSavedSecondCamPortX(layoutParams.x);
            AppSettings.getInstance(context).setLastSavedSecondCamPortY(layoutParams.y);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = layoutParams.x;
            lastY = layoutParams.y;
        }

        return false;
    }

    public void setSize(int width, int height) {
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;

            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Returns the first camera2 id, in list order, whose lens faces front when
     * AppSettings.secondCamIndex is 0 or 1, and back for any other value. Gives an empty id when
     * nothing matches or the camera service throws CameraAccessException.
     */
    public String findCameraId() {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (AppSettings.secondCamIndex == 0 || AppSettings.secondCamIndex == 1) {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        return cameraId;
                    }
                } else {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        return cameraId;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Binds the camera to the given holder and starts drawing frames, stopping a running preview
     * first; a null holder is ignored. With no camera the flag is still set, and on IOException it
     * stays false.
     */
    public void startPreview(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }

        if (previewStarted) {
            if (camera != null) {
                camera.stopPreview();
                Log.d(MainActivity.TAG, "stop previous preview");
            }

            previewStarted = false;
        }

        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                Log.d(MainActivity.TAG, "start preview");
            }

            previewStarted = true; // The preview has started!
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview, releases the camera and clears the shared field so the next openCamera
     * starts fresh; the flag is reset even when no camera was open.
     */
    public void stopCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
                camera = null;
                Log.d(MainActivity.TAG, "clear camera");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        previewStarted = false;
    }

    /**
     * The camera2 id is parsed as an int for Camera.open, so it must be numeric. An empty id (no
     * match) throws NumberFormatException. That case and any other failure fall back to the
     * default Camera.open() and show a toast. If that fails too, or finds no camera, the size is
     * left as it is.
     */
    final void openCamera() {
        String strCam = "";

        try {
            Log.d(MainActivity.TAG, "initEnablePreview:");

            strCam = findCameraId();
            Log.d(MainActivity.TAG, "**** CAM ID:" + strCam);

            camera = Camera.open(Integer.parseInt(strCam));
            setCameraOrientation(strCam);

            updateLayoutSize();
        } catch (NumberFormatException e) {
            e.printStackTrace();

            // Hardcode to use default back cam
            try { camera = Camera.open(); } catch (RuntimeException ex) { ex.printStackTrace(); }
            // strCam may be empty here, so the orientation lookup can fail; setCameraOrientation
            // catches that and leaves the rotation unchanged.
            setCameraOrientation(strCam);
            updateLayoutSize();
            Toast.makeText(context, "Failed to open cam(A)", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();

            // Hardcode to use default back cam
            try { camera = Camera.open(); } catch (RuntimeException ex) { ex.printStackTrace(); }
            setCameraOrientation(strCam);
            updateLayoutSize();
            Toast.makeText(context, "Failed to open cam(B)\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rotates the preview to suit the display for this camera's CameraInfo; a result of -999 from
     * AppUtils leaves the rotation alone, and any exception, including one from a null camera, is
     * printed and ignored.
     */
    private void setCameraOrientation(String strCam) {
        try {
            Camera.CameraInfo cameraInfo = AppUtils.getCameraInfoById(strCam);
            int degree = AppUtils.getCameraDisplayOrientation(context, cameraInfo);

            if (degree != -999) {
                camera.setDisplayOrientation(degree);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the view from the picture size. The longer side is treated as width, and aspectRatio
     * is short/long. Example: 1920x1080 gives 0.5625, so a 200px width gets a height of
     * (int)(200/0.5625) = 355. The width in dp comes from CaptureFragment.previewWidthDp.
     */
    private void updateLayoutSize() {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();

        int height = params.getPictureSize().height;
        int width = params.getPictureSize().width;

        // Swapping makes width the longer side whatever the picture's orientation; a square size
        // keeps a ratio of 1.
        if (height >= width) {
            int temp = width;
            width = height;
            height = temp;
        }

        aspectRatio = (float) height / width;

        int widthPixels = (int) AppUtils.dpToPx(context, CaptureFragment.previewWidthDp);
        surfaceView.getLayoutParams().width = widthPixels;
        surfaceView.getLayoutParams().height = (int) (widthPixels / aspectRatio);

        // The view's own layout params mirror the surface's size so the LinearLayout wraps it
        // exactly; setSize then pushes the same size to the window.
        getLayoutParams().width = surfaceView.getLayoutParams().width;
        getLayoutParams().height = surfaceView.getLayoutParams().height;

        setSize(surfaceView.getLayoutParams().width, surfaceView.getLayoutParams().height);
    }
}
