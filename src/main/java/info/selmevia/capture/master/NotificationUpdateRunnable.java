/*
 * Background loop that drives the recording notification. It may first run a one-second countdown,
 * then records the start time, promotes the service and refreshes the notification every five
 * seconds until the thread is interrupted. The countdown progress is kept in static BGService
 * fields, which other code can read while the loop runs.
 */
package info.selmevia.capture.master;

import android.util.Log;

import java.util.Date;

class NotificationUpdateRunnable implements Runnable
{
    @Override
    public void run()
    {
        try
        {
            BGService.countdownActive = true;
            BGService.elapsedSeconds = 0;

            if (AppSettings.requireCountDown && BGService.countdownSeconds > 0)
            {
                BGService.showRecordingNotification(BGService.appContext);

                // With countdownSeconds set to 3, elapsedSeconds runs from 0 to 3. The loop
                // therefore sleeps four times, about four seconds in all, before the start time is
                // stamped.
                while (BGService.elapsedSeconds <= BGService.countdownSeconds) {
                    Log.d(MainActivity.TAG, "Count down: " + BGService.getRemainingCountdown());

                    Thread.sleep(1000);
                    BGService.showRecordingNotification(BGService.appContext);

                    BGService.elapsedSeconds++;
                }

                BGService.recordingStartTime = new Date();
            }
            else
            {
                BGService.recordingStartTime = new Date();
            }

            BGService.resetCountdown();
            BGService.showRecordingNotification(BGService.appContext);

            BGService.promoteService();

            // refresh the notification every five seconds until interrupted
            while (true)
            {
                Thread.sleep(5000);
                BGService.showRecordingNotification(BGService.appContext);
            }
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
            Log.d(MainActivity.TAG, "Update notification thread stopped");
        }
    }
}
