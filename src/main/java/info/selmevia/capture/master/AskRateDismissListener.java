/*
 * Click handler for the rate prompt's negative button. Any click, whatever the button index, calls
 * setAskRate(false) on the AppSettings instance for the activity's context.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;

class AskRateDismissListener implements
		DialogInterface.OnClickListener {
	final BillingActivity activity;

	AskRateDismissListener(BillingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSettings.getInstance(activity.context).setAskRate(false);
	}
}
