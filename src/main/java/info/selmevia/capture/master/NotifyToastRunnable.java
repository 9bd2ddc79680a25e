/*
 * Shows a short toast saying a screenshot cannot be taken and then closes system dialogs. It does
 * both only when the service's application context is set.
 */
package info.selmevia.capture.master;

import android.widget.Toast;

class NotifyToastRunnable implements Runnable
{
    @Override
    public void run()
    {
        if(BGService.appContext != null)
        {
            Toast.makeText(BGService.appContext, BGService.appContext.getString(R.string.notification_cannot_take_screenshot), Toast.LENGTH_SHORT).show();
            AppUtils.closeSystemDialogs(BGService.appContext);
        }
    }
}
