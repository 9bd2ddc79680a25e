package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * Gives the OK button of the message dialog a listener that does nothing itself.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmClickListener owner;

    CancelClickListener(ConfirmClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
