/*
 * When a shared MainActivity exists, flags BGService lists for reload and then toggles the
 * floating panel; with no activity it does nothing, and any exception is printed and swallowed.
 */
package info.selmevia.capture.master;

class ServiceToggleRunnable implements Runnable {
    final ToggleFloatingPanelIntentService service;

    ServiceToggleRunnable(ToggleFloatingPanelIntentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            MainActivity mainActivity = Appi.getSharedMainActivity();
            if (mainActivity != null) {
                BGService.listsNeedReload = true;
                mainActivity.toggleFloatingPanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
