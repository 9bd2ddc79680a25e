/*
 * Runs the owning fragment's deleteAllFiles on any click of the dialog button this listener is
 * attached to; the button index is ignored.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class VideoDeleteAllConfirmListener implements android.content.DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    VideoDeleteAllConfirmListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.deleteAllFiles();
    }
}
