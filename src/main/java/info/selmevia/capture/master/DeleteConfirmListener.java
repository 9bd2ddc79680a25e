/*
 * Positive-button handler of the single-file delete dialog. It captures the item when the dialog
 * is built and, on click, hands it to CaptureListFragment.deleteFile whichever button is reported.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CaptureListFragment owner;
    private final CaptureItem item;

    DeleteConfirmListener(CaptureListFragment owner, CaptureItem item) {
        this.owner = owner;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.deleteFile(this.item);
    }
}
