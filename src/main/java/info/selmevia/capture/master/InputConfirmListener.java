/*
 * Confirm handler for a text-input dialog. It trims the EditText's text and, when anything
 * remains, passes it to the ResultFunction callback, so "  clip " arrives as "clip" and "   " is
 * dropped. Callback exceptions are printed and swallowed, and the dialog is dismissed in every
 * case.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;
import android.widget.EditText;

class InputConfirmListener implements DialogInterface.OnClickListener {
    private final EditText editText;
    private final ResultFunction callback;

    InputConfirmListener(EditText text, ResultFunction callback) {
        this.editText = text;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        String val = this.editText.getText().toString().trim();
        if (!val.equals("")) {
            try {
                this.callback.apply(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }
}
