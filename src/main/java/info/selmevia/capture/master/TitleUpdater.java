/*
 * A Runnable that sets the MainActivity title: mode 0 shows app_name, and mode 1 shows
 * screen_done. Any other mode, or a null activity context, leaves the title unchanged.
 */
package info.selmevia.capture.master;

class TitleUpdater implements Runnable {
    private final int titleMode;
    final MainActivity activity;

    TitleUpdater(MainActivity mainActivity, int mode) {
        this.activity = mainActivity;
        this.titleMode = mode;
    }

    @Override
    public void run() {
        if (this.activity.context != null) {
            if (this.titleMode == 0) {
                this.activity.setTitle(this.activity.context.getString(R.string.app_name));
            } else if (this.titleMode == 1) {
                this.activity.setTitle(this.activity.context.getString(R.string.screen_done));
            }
        }
    }
}
