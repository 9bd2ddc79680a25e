/*
 * Close-button handler for the details dialog built in showDetails; its click is empty because an
 * AlertDialog button press already dismisses the dialog.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DetailsDialogListener implements DialogInterface.OnClickListener {

    final ScreenshotListFragment fragment;

    DetailsDialogListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
