/*
 * Receives the billing service binding for a BillingActivity, stores the interface in the
 * activity's billingService and, on connect, re-syncs owned in-app products. restorePurchases
 * starts from UpgradeActivity.buildSkuMap. It grants each SKU that has a verified, purchased
 * record and removes it from that map, then passes whatever is left to revokeAllSkus.
 * UpgradeActivity.licenseKeyPart3 is rebuilt along the way as a list of the granted SKUs.
 */
package info.selmevia.capture.master;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

class BillingServiceConnection2 implements ServiceConnection {
	final BillingActivity activity;
	
	BillingServiceConnection2(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		activity.billingService = null;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		activity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
		restorePurchases();
	}
	
	private void restorePurchases() {
		IInAppBillingService billingService = activity.billingService;
		try {
			if (billingService != null) {
				// Cleared before the query so it lists only SKUs granted in this pass, each
				// followed by "; ". Example: grants of a and b give "a; b; ".
				UpgradeActivity.licenseKeyPart3 = "";
				
				int api3 = 3;
				String packageName = activity.getPackageName();
				String type = "inapp";
				// API version 3, product type inapp, and a null continuation token, which requests
				// the first page of results.
				Bundle response = activity.billingService.getPurchases(api3, packageName, type, null);

				Hashtable<String, Boolean> previousSkus = UpgradeActivity.buildSkuMap();
				
				// On any nonzero response code nothing is granted or revoked.
				if (response.getInt("RESPONSE_CODE") == 0) {
					ArrayList<String> ownedSkus =
							response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList =
							response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList =
							response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					
					// The three lists are read in parallel by index, so entry i of each one refers
					// to the same purchase.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String currentSku = ownedSkus.get(i);

						// A record is skipped if its signature is null or empty, verification
						// fails, its JSON cannot be parsed or its purchaseState is not 0. Its SKU
						// then stays in the map and is revoked below.
						if (signature != null && !signature.equals("")) {
							if (AppUtils.verifySignature(UpgradeActivity.getLicenseKey(), purchaseData, signature)) {
								try {
									// handle orders where the purchase was canceled
									JSONObject order = new JSONObject(purchaseData);
									if (order.getInt("purchaseState") == 0) {
										if (previousSkus.containsKey(currentSku)) {
											previousSkus.remove(currentSku);
										}
										
										UpgradeActivity.grantSku(activity.context, currentSku);
										UpgradeActivity.licenseKeyPart3 += currentSku + "; ";
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Example: a map of {a, b} and one valid purchase of a leaves {b}, which is
					// passed here.
					UpgradeActivity.revokeAllSkus(activity.context, previousSkus);
				}
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}  
	}
}
