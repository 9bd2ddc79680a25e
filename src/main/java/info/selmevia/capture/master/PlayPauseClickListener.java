package info.selmevia.capture.master;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final PreviewCaptureActivity activity;

    PlayPauseClickListener(PreviewCaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * Toggles on the current play state: pauses playback if playing, otherwise starts.
     */
    public void onClick(View v) {
        if (this.activity.videoView.isPlaying()) {
            this.activity.videoView.pause();
        } else {
            this.activity.videoView.start();
        }
    }
}
