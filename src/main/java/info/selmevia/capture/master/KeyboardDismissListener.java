/*
 * Dismiss listener for dialogs with a text field. Whenever the dialog closes, by any button or by
 * cancelling, it asks AppUtils.hideKeyboard to hide the soft keyboard for the stored EditText.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

class KeyboardDismissListener implements DialogInterface.OnDismissListener {
    private final Context context;
    private final EditText editText;

    KeyboardDismissListener(Context context, EditText text) {
        this.context = context;
        this.editText = text;
    }

    public void onDismiss(DialogInterface dialog) {
        AppUtils.hideKeyboard(this.context, this.editText);
    }
}
