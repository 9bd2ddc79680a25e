package info.selmevia.capture.master;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketRateClickListener implements
		DialogInterface.OnClickListener {
	final BillingActivity activity;

	MarketRateClickListener(BillingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    activity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		}            
		// Runs even when no app can open the link, because the ActivityNotFoundException above is
		// caught and ignored.
		AppSettings.getInstance(activity.context).setAskRate(false);
	}
}
