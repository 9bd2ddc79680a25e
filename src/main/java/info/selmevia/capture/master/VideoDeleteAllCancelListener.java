/*
 * Holds the list fragment that owns the delete-all prompt and answers the cancel choice with an
 * empty onClick, so no capture file is touched.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * Cancel button; nothing happens beyond the dialog closing.
 */
class VideoDeleteAllCancelListener implements android.content.DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    VideoDeleteAllCancelListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
