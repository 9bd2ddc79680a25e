package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the system's screen-capture consent screen and media projection (stubs/host),
 * which Robolectric lacks. The consent screen answers the app's createScreenCaptureIntent request
 * with the user's choice (grant); a granted answer carries a projection token, as the system's
 * does, so that MediaProjectionManager.getMediaProjection gives the app a working projection.
 */
public class ScreenCaptureStandIn {
    private final Context context;
    /** The user's answer on the consent screen. */
    public boolean grant = true;
    /** The token of the last projection granted, or null. */
    public Projection projection;

    ScreenCaptureStandIn(Context context) {
        this.context = context;
    }

    boolean answers(Intent intent, Activity requester) {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (requester == null || !manager.createScreenCaptureIntent().getComponent().equals(intent.getComponent())) {
            return false;
        }
        if (grant) {
            projection = new Projection();
            Bundle extras = new Bundle();
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection);
            shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        } else {
            shadowOf(requester).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        return true;
    }

    /**
     * The system's side of a projection: it tells the app when the projection stops, whether the
     * app stopped it or the system did (stop()).
     */
    public static class Projection extends IMediaProjection.Stub {
        private IMediaProjectionCallback callback;
        private boolean running;

        @Override
        public void start(IMediaProjectionCallback callback) {
            this.callback = callback;
            running = true;
        }

        @Override
        public void stop() throws RemoteException {
            if (running) {
                running = false;
                callback.onStop();
            }
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
        }

        @Override
        public ActivityOptions.LaunchCookie getLaunchCookie() {
            return null;
        }

        @Override
        public int getTaskId() {
            return -1;
        }

        @Override
        public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) {
        }

        @Override
        public void setTaskId(int taskId) {
        }

        @Override
        public boolean isValid() {
            return running;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }
}
