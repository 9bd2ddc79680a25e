/*
 * Dialog button handler with an empty onClick, used by CaptureListFragment for the info dialog's
 * close button and the single-delete cancel button.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final CaptureListFragment owner;

    NoOpDialogListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
