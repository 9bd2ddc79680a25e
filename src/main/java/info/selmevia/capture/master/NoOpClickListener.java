/*
 * Dialog click listener with an empty body, for buttons that need no action of their own.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
