/*
 * Shows a given message as a short toast and then closes system dialogs. It skips both while the
 * service's application context is still null.
 */
package info.selmevia.capture.master;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
    private final String message;

    ToastRunnable(String messageArg)
    {
        super();
        message = messageArg;
    }

    @Override
    public void run()
    {
        if(BGService.appContext != null)
        {
            Toast.makeText(BGService.appContext, message, Toast.LENGTH_SHORT).show();
            AppUtils.closeSystemDialogs(BGService.appContext);
        }
    }
}
