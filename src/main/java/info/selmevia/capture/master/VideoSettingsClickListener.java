/*
 * Click handler for the storage bar's settings icon. It forwards to
 * CaptureListFragment.openSettings with the fragment's context, and nothing happens while that
 * context is null.
 */
package info.selmevia.capture.master;

import android.view.View;

class VideoSettingsClickListener implements View.OnClickListener {
    final CaptureListFragment owner;

    VideoSettingsClickListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.openSettings(this.owner.context);
    }
}
