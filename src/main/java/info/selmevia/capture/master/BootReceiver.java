/*
 * On each broadcast it receives, stores "exit" as false and starts BGService with startbyuser set
 * to false; any exception is caught and ignored.
 */
package info.selmevia.capture.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("exit", false);
			editor.commit();

			Intent ni = new Intent();
			ni.putExtra("startbyuser", false);
			ni.setClass(context, BGService.class);
			context.startService(ni);
		} catch (Exception e) {
		}
	}
}
