/*
 * Answers the app's billing bind, product, buy-intent, purchase-list and consume calls from a
 * fixed product list and the purchases a test adds; getSkuDetails, getBuyIntent and getPurchases
 * always report code 0.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Store's in-app billing service (stubs/host): the binder that the host
 * hands to the app for the Play Store's bind intent. It answers from its own product list
 * (remove_ad, donation_repeat), and always unpaid: its purchase screen answers "cancelled", and
 * only a test's own call to addPurchase adds a purchase.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {
    static final String PACKAGE = "com.android.vending";
    private static final String[][] PRODUCTS = {
            {"remove_ad", "Remove ads (Capture Master)", "No more ads in the settings screens", "US$1.99"},
            {"donation_repeat", "Donation (Capture Master)", "Support the development of the app", "US$0.99"}};
    private final Context context;
    private final List<String[]> purchases = new ArrayList<>();

    PlayStoreStandIn(Context context) {
        this.context = context;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService"), this);
    }

    /**
     * A purchase that the store reports as owned, with its signed data.
     */
    public void addPurchase(String sku, String purchaseData, String signature) {
        purchases.add(new String[]{sku, purchaseData, signature});
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String[] product : PRODUCTS) {
                if (wanted != null && wanted.contains(product[0])) {
                    details.add(new JSONObject().put("productId", product[0]).put("type", type).put("title", product[1])
                            .put("description", product[2]).put("price", product[3]).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    /**
     * Always gives code 0, even for an SKU that a test has already added as a purchase, where the
     * Play Store answers 7 (item already owned).
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent().setComponent(new ComponentName(PACKAGE, PACKAGE + ".billing.PurchaseActivity"))
                .putExtra("sku", sku);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    /**
     * The type and continuation token are ignored here: every added purchase comes back in one
     * bundle with no continuation token, whereas the Play Store lists only purchases of the
     * requested type.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    /**
     * Consuming removes the purchase with that token; 8 means the item is not owned.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String[] purchase : purchases) {
            try {
                if (purchaseToken.equals(new JSONObject(purchase[1]).optString("purchaseToken"))) {
                    purchases.remove(purchase);
                    return 0;
                }
            } catch (JSONException e) {
                // not a purchase with a token
            }
        }
        return 8;
    }

    /**
     * The purchase screen: the user cancels, so the app's result carries response code 1.
     */
    boolean answers(Intent intent, Activity requester) {
        ComponentName component = intent.getComponent();
        if (requester == null || component == null || !PACKAGE.equals(component.getPackageName())) {
            return false;
        }
        int requestCode = shadowOf(requester).getLastIntentSenderRequest().requestCode;
        shadowOf(requester).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        return true;
    }
}
