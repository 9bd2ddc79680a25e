package info.selmevia.capture.master;

import android.media.projection.MediaProjection;

/**
 * When the projection stops, recording stops as from the stop button: the display is released, the
 * timer ends, the notification is cancelled and the recording is finished, once.
 */
class ProjectionStopCallback extends MediaProjection.Callback
{
    @Override
    public void onStop()
    {
        super.onStop();
        BGService.stopRecording();
    }
}
