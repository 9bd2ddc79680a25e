package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * Cancel button; nothing happens beyond the dialog closing.
 */
class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    CancelDialogListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
