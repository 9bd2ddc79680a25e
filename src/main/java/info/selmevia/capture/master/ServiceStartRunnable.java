/*
 * Runnable that starts recording through the service when it is run.
 */
package info.selmevia.capture.master;

class ServiceStartRunnable implements Runnable
{
    @Override
    public void run()
    {
        BGService.startRecording();
    }
}
