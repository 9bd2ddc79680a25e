/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
