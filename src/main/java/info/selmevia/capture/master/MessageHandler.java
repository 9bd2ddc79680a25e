/*
 * Handler whose message handling only defers to the base Handler, so a received message triggers
 * no action.
 */
package info.selmevia.capture.master;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }
}
