package info.selmevia.capture.master;

import android.media.projection.MediaProjection;

/**
 * When the projection stops, recording is finished before its notification is cancelled.
 */
class ProjectionStopCallback extends MediaProjection.Callback
{
    @Override
    public void onStop()
    {
        super.onStop();
        BGService.finishRecording();
        BGService.cancelNotification();
    }
}
