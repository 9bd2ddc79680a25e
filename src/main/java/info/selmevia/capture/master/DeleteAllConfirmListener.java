/*
 * Confirm handler for the delete-all dialog built by confirmDeleteAll; a click hands off to the
 * fragment's deleteAllFiles, which removes images and rescans the folder.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    final ScreenshotListFragment fragment;

    DeleteAllConfirmListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteAllFiles();
    }

}
