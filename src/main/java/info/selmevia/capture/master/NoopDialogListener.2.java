package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * Button listener with no action; the dialog simply closes.
 */
class NoopDialogListener implements android.content.DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    NoopDialogListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
