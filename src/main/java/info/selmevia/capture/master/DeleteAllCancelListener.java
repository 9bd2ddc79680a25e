/*
 * Cancel handler for the delete-all confirmation dialog; its click does nothing, so the dialog
 * closes and no files change.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DeleteAllCancelListener implements DialogInterface.OnClickListener {
    final ScreenshotListFragment fragment;

    DeleteAllCancelListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
