/*
 * Click handler for the record button. It shows a prohibition toast when BGService reports
 * recording blocked, asks BGService to check permissions when not recording, and otherwise stops
 * recording and shows the off icon. Every branch ends in updateRecordButton, which re-derives icon
 * and visibility from current state.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.Toast;

class RecordToggleListener implements View.OnClickListener {
    final CaptureListFragment owner;

    RecordToggleListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (BGService.isRecordingBlocked()) {
            Toast.makeText(this.owner.context, this.owner.context.getString(R.string.recording_video_prohibit), Toast.LENGTH_SHORT).show();
        } else if (!BGService.isRecording()) {
            BGService.checkPermissions(this.owner.getActivity());
        } else {
            BGService.stopRecording();
            this.owner.recordButton.setImageResource(R.drawable.ic_video_off_24px);
        }
        this.owner.updateRecordButton();
    }
}
