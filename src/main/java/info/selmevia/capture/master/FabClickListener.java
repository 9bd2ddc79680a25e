/*
 * Handles taps on the floating capture button: it schedules a screenshot on the UI thread unless a
 * recording or a capture is already running, and then refreshes the button.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.Toast;

class FabClickListener implements View.OnClickListener {
    final ScreenshotListFragment fragment;

    FabClickListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!BGService.isRecording()) {
            if (!BGService.isImageCapturing()) {
                // The delay is 1000 ms when screenshot permission is already held and 100 ms
                // otherwise.
                int delayMs = 100;
                if (BGService.hasScreenshotPermission()) {
                    delayMs = 1000;
                }
                AppUtils.runOnUiThreadDelayed(fragment.getActivity(), delayMs, new TakeScreenshotRunnable(this));
            }

        } else {
            Toast.makeText(fragment.activity, fragment.activity.getString(R.string.needs_stop_recording), Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, so the button's enabled state follows the current recording and
        // capturing flags.
        fragment.updateFabState();
    }

}
