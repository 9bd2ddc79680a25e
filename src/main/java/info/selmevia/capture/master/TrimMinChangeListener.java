/*
 * When the range bar's lower thumb moves, this pauses playback if it is running, seeks the video
 * to the selected minimum parsed from its text as an int, and logs that value. Text that is not an
 * integer, such as "12.5", throws NumberFormatException before the seek and the log, and it is
 * printed and ignored.
 */
package info.selmevia.capture.master;

import android.util.Log;

import com.yahoo.mobile.client.android.util.RangeSeekBar;

class TrimMinChangeListener implements RangeSeekBar.OnMinChangeListener {
    final PreviewCaptureEditActivity activity;

    TrimMinChangeListener(PreviewCaptureEditActivity activity) {
        this.activity = activity;
    }

    public void onMinChange() {
        try {
            if (this.activity.videoView.isPlaying()) {
                this.activity.videoView.pause();
            }
            this.activity.videoView.seekTo(Integer.parseInt(this.activity.rangeSeekBar.getSelectedMinValue().toString()));
            Log.d(MainActivity.TAG, "mn:" + this.activity.rangeSeekBar.getSelectedMinValue().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
