/*
 * Runnable meant for a background thread: it sleeps delayMillis, then posts action to the
 * activity's UI thread unless the activity is null or finishing. An interrupt cuts the sleep short
 * and is printed, and the action still runs.
 */
package info.selmevia.capture.master;

import android.app.Activity;

class DelayedUiRunnable implements Runnable {
    private final int delayMillis;
    private final Activity activity;
    private final Runnable action;

    DelayedUiRunnable(int delayMillis, Activity activity, Runnable action) {
        this.delayMillis = delayMillis;
        this.activity = activity;
        this.action = action;
    }

    public void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.runOnUiThread(this.action);
        }
    }
}
