package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * Confirm button that deletes every file through the fragment, with no further prompt.
 */
class ConfirmClickListener2 implements android.content.DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    ConfirmClickListener2(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.deleteAllFiles();
    }
}
