/*
 * View click handler that opens a message dialog with the title, message and size given at
 * construction, an OK label from resources, and a MessageOkListener whose click does nothing. A
 * new listener object is built on each click.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.view.View;

class ShowMessageClickListener implements View.OnClickListener {
    private final String message;
    private final int messageSize;
    private final Context context;
    private final String title;

    ShowMessageClickListener(Context context, String title, String message, int messageSize) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.messageSize = messageSize;
    }

    public void onClick(View v) {
        MessageOkListener listener = new MessageOkListener(this);
        // The message size is passed through unchanged to the dialog helper.
        AppUtils.showMessageDialog(this.context, this.title, this.message, this.context.getString(R.string.ok), listener, this.messageSize);
    }
}
