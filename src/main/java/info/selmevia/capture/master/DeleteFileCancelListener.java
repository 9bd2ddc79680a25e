/*
 * Cancel handler for the single-file delete dialog built by confirmDelete; its click is empty,
 * leaving the file and the grid unchanged.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DeleteFileCancelListener implements DialogInterface.OnClickListener {
    final ScreenshotListFragment fragment;

    DeleteFileCancelListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
