package info.selmevia.capture.master;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ToggleFloatingPanelIntentService extends IntentService {

    public ToggleFloatingPanelIntentService() {
        super("ToggleFloatingPanelIntentService");
    }

    public ToggleFloatingPanelIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // make sure the service is started
            BGService.startServiceSilently(this);

            // this loads the settings
            AppSettings.getInstance(this).loadSettings();

            if (AppSettings.floatingButtonShortCut) {
                // The floating panel is showed, to be hide.
                AppSettings.getInstance(this).setFloatingButtonShortCut(false);
                BGService.postPanelVisibility(false);
                BGService.showMessage(getString(R.string.panel_hidden));
            } else {
                // The floating panel is hide, to be showed.
                AppSettings.getInstance(this).setFloatingButtonShortCut(true);
                BGService.postPanelVisibility(true);
                BGService.showMessage(getString(R.string.panel_shown));
            }
            // refresh the status notification
            BGService.showStatusNotification(this);

            // refresh the UI
            refreshPanelOnMainThread();

            AppUtils.postMessageEvent("update_shortcut");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshPanelOnMainThread(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ServiceToggleRunnable(this));
    }

}
