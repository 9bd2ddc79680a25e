package info.selmevia.capture.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BGService for screen on and off: the floating panel is hidden while the screen is
 * off and restored when it comes back on.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			BGService.hideFloatingPanel();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			BGService.restoreFloatingPanel();
		}
	}
}
