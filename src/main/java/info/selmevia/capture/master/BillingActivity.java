/*
 * Base activity that, on creation, applies the action bar theme, binds the Play Store in-app
 * billing service and may show a rate-this-app prompt. BillingServiceConnection2 receives the
 * binding and stores the service interface in billingService, which onDestroy checks before
 * unbinding. The prompt's two buttons are handled by MarketRateClickListener and
 * AskRateDismissListener, and both are given this activity.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;

import java.util.Calendar;
import java.util.Date;

public class BillingActivity extends AppCompatActivity {
	/**
	 * Set by BillingServiceConnection2 on connect and cleared on disconnect; it stays null until
	 * the bind completes.
	 */
	IInAppBillingService billingService;
	/**
	 * bindService and unbindService must receive the same connection object, so it is kept in a
	 * field.
	 */
	private ServiceConnection serviceConnection = new BillingServiceConnection2(this);
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyActionBarTheme(context, this, true);	
		initBilling();
		checkRatingReminder();
	}
	
	private void initBilling() {
		bindBillingService();
	}
	
	// ==============================================================================================================
	// Billing services
	// ==============================================================================================================
	private void bindBillingService() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		this.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();   
		unbindBillingService();
	}

	private void unbindBillingService() {
		try {
			// Unbinds only while a service interface is held. Exceptions from unbinding, such as
			// one for an unregistered connection, are logged and ignored.
			if (billingService != null)
				this.unbindService(serviceConnection);
		} catch (Exception ex) {
			ex.printStackTrace();
		}            
	}
	
	// ==============================================================================================================
	// Rating 
	// ==============================================================================================================
	private void checkRatingReminder() {
		// The prompt needs three things: askRate still set, a daysBetween result of at least 10
		// for now and the install time, and a capture folder size above 10485760. Example: a
		// result of 12 with a folder size of 20000000 shows the prompt; a result of 9, or a size
		// of exactly 10485760, does not.
		if (AppSettings.askRate) {
			long time = AppUtils.getInstallTime(context);
			Calendar rightNow = Calendar.getInstance();
			Calendar iCal = Calendar.getInstance(); 
			iCal.setTimeInMillis(time); 
			Date endDate = rightNow.getTime();
			Date startDate = iCal.getTime();
			long days = AppUtils.daysBetween(endDate, startDate);
			// The && skips captureDirReady and the folder-size read once days is below 10.
			if (days >= 10 && AppUtils.captureDirReady(true)) {
				long size = AppUtils.getVideoFolderSize();
				if (size > 10485760L)
					showRatePrompt();
			}
		}
	}
	
	private void showRatePrompt() {
		String title = context.getString(R.string.enjoy_using_this_app);
		String message = context.getString(R.string.please_rate_this_app_on_google_play);
		String posButton = context.getString(R.string.dialog_btn_rate_now);
		String negButton = context.getString(R.string.dialog_btn_later);
		// Both buttons end with setAskRate(false), so either answer turns off the request.
		DialogInterface.OnClickListener posListener = new MarketRateClickListener(this);
		DialogInterface.OnClickListener negListener = new AskRateDismissListener(this);
		AppUtils.showConfirmDialog(context, title, message, posButton, negButton, posListener, negListener);
	}
}
