/*
 * Save action of the trim screen. It reads the selected range from the range bar, rejects an empty
 * or reversed range with a toast, and finishes with RESULT_OK and a trim=ok extra. It finishes
 * either at once when the whole video is selected, or after VideoTrimmer.trimVideo reports
 * success, setting BGService.listsNeedReload first in both cases. Nothing happens when the source
 * file is missing.
 */
package info.selmevia.capture.master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

class TrimSaveListener implements View.OnClickListener {
    final PreviewCaptureEditActivity activity;

    TrimSaveListener(PreviewCaptureEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String originalPath = this.activity.filePath;
        if (AppUtils.isExistingFile(this.activity.filePath)) {
            // The trimmed output always targets tmp.mp4 in the capture directory, so each trim
            // writes to the same path.
            String newPath = AppUtils.getCaptureDirPath() + "/tmp.mp4";
            long startMs = this.activity.rangeSeekBar.getSelectedMinValue().longValue();
            long endMs = this.activity.rangeSeekBar.getSelectedMaxValue().longValue();
            // Equal thumbs are rejected too, e.g. start 5000 and end 5000.
            if (startMs >= endMs) {
                Toast.makeText(this.activity.context, "Start must < stop.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Selecting the full range, e.g. 0 to 30000 for a 30000 ms video, writes no file
                // and reports success directly.
                if (startMs == 0 && endMs == this.activity.durationMs) {
                    BGService.listsNeedReload = true;
                    Intent resultValue = new Intent();
                    resultValue.putExtra("trim", "ok");
                    this.activity.setResult(Activity.RESULT_OK, resultValue);
                    this.activity.finish();
                    return;
                }
                // Positions are narrowed to int for the trimmer. When it returns false, no message
                // is shown and the screen stays open.
                if (VideoTrimmer.trimVideo(originalPath, newPath, (int) startMs, (int) endMs, true, true)) {
                    Toast.makeText(this.activity.context, this.activity.context.getString(R.string.preview_crop_successfully), Toast.LENGTH_SHORT).show();
                    BGService.listsNeedReload = true;
                    Intent resultValue = new Intent();
                    resultValue.putExtra("trim", "ok");
                    this.activity.setResult(Activity.RESULT_OK, resultValue);
                    this.activity.finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.activity.context, "Cannot trim video", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
