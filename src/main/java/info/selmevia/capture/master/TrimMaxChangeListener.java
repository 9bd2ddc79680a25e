/*
 * When the range bar's upper thumb moves, this pauses playback if it is running and seeks the
 * video to the selected maximum, parsed from its text as an int. A value whose text is not an
 * integer, such as "12.5", throws NumberFormatException, which is printed, and the seek is
 * skipped.
 */
package info.selmevia.capture.master;

import com.yahoo.mobile.client.android.util.RangeSeekBar;

class TrimMaxChangeListener implements RangeSeekBar.OnMaxChangeListener {
    final PreviewCaptureEditActivity activity;

    TrimMaxChangeListener(PreviewCaptureEditActivity activity) {
        this.activity = activity;
    }

    public void onMaxChange() {
        try {
            if (this.activity.videoView.isPlaying()) {
                this.activity.videoView.pause();
            }
            this.activity.videoView.seekTo(Integer.parseInt(this.activity.rangeSeekBar.getSelectedMaxValue().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
