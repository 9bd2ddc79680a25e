/*
 * Delayed task posted by FabClickListener that asks BGService to take a screenshot using the
 * fragment's stored context.
 */
package info.selmevia.capture.master;

class TakeScreenshotRunnable implements Runnable {
    final FabClickListener listener;

    TakeScreenshotRunnable(FabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BGService.takeScreenshot(listener.fragment.activity);
    }

}
