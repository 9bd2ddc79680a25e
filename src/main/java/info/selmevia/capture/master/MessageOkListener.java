/*
 * OK-button handler for the message dialog opened by ShowMessageClickListener. Its onClick does
 * nothing, and it only keeps a reference to the listener that created it.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
    final ShowMessageClickListener owner;

    MessageOkListener(ShowMessageClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
