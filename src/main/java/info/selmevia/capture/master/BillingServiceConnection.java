package info.selmevia.capture.master;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the billing service of the upgrade screen: once connected, the products are
 * loaded.
 */
class BillingServiceConnection implements ServiceConnection {
	final UpgradeActivity activity;

	BillingServiceConnection(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		activity.billingService = null;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		activity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
		activity.loadProducts();
	}
}
