/*
 * Lists the in-app products and reconciles purchases with the Play billing service. onCreate
 * builds the list and binds the service. loadProducts works only once billingService is set: it
 * fills products from SKU details, then replays owned purchases, granting verified ones and
 * revoking the rest. onActivityResult handles a new purchase under request code 0, and onDestroy
 * unbinds. Products are FileEntry objects whose fields are reused to carry SKU data.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends AppCompatActivity {
    private Context context = null;
    private ListView listView;
    private ProductListAdapter adapter;

    List<FileEntry> products = new ArrayList<FileEntry>();
    private TextView emptyView;

    /**
     * These IDs are compared exactly with productId values from the billing service.
     */
    public static String donationSku = "donation_repeat";
    public static String removeAdSku = "remove_ad";
    public static String licenseKeyPart1 = "";
    public static String licenseKeyPart2 = "";
    public static String licenseKeyPart3 = "";
    public static String licenseSalt = "";

    /**
     * Revokes each key left in the table and ignores the Boolean values. A null table does
     * nothing. In loadProducts the table holds only SKUs without a verified purchase.
     */
    public static void revokeAllSkus(Context context, Hashtable<String, Boolean> skuHashTable){
        if (skuHashTable != null){
            Enumeration<String> k = skuHashTable.keys();
            while (k.hasMoreElements()){
                String key = k.nextElement().toString();
                revokeSku(context, key);
            }
        }
    }

    final void loadProducts(){
        if (billingService != null) {

            products.clear();

            // Both SKUs are queried in one getSkuDetails call using billing API version 3.
            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add(removeAdSku);
            skuList.add(donationSku);
            String type = "inapp";

            boolean isChineseLocale = AppSettings.isChineseLocale;

            try {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // table of all skus; the purchased ones are removed from it
                Hashtable<String, Boolean> skuHashTable = buildSkuMap();

                // get product details
                Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), type, querySkus);
                // Owned purchases are fetched with a null continuation token, and no further page
                // is requested.
                Bundle buyIntentBundle = billingService.getPurchases(3, this.getPackageName(), "inapp", null);

                int productResponse = skuDetails.getInt("RESPONSE_CODE");

                // A response code of 0 means success. On any other code no product is added, and
                // the list stays empty.
                if (productResponse == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        String productType = object.getString("type");
                        String desc = object.getString("title");
                        // Everything from the first "(" on is cut from the title. For example,
                        // "Remove ads (My App)" becomes "Remove ads " with its trailing space
                        // kept.
                        if (desc.contains("(")) {
                            desc = desc.substring(0, desc.indexOf("("));
                        }

                        String description = object.getString("description");

                        // The FileEntry fields are reused as follows: modifiedTime holds the SKU,
                        // displayName the title, filePath the description, durationText the price
                        // and sizeText the product type. selected later marks a purchase.
                        FileEntry entry = new FileEntry();
                        entry.modifiedTime = sku;
                        entry.displayName = desc;
                        entry.filePath = description;
                        entry.durationText = price;
                        entry.sizeText = productType;

                        products.add(entry);
                    }
                }

                // restore purchases, to be marked as purchased
                int purchaseResponse = buyIntentBundle.getInt("RESPONSE_CODE");
                // Replay runs only when the purchase query succeeds. Otherwise nothing is granted
                // or revoked, and the stored remove-ad flag keeps its value.
                if (purchaseResponse == 0) {
                    ArrayList<String> ownedSkus = buyIntentBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = buyIntentBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // signed data list
                    ArrayList<String> signatureList = buyIntentBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // The three lists are parallel by purchase index. A purchase is skipped if its
                    // signature is blank or fails verification, or if its purchaseState is not 0
                    // (purchased). A skipped purchase's SKU stays in the table and is revoked
                    // below.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        // get purchase data
                        String purchaseData = purchaseDataList.get(i);
                        // get signatures
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        // signatures are not blank
                        if (signature == null){
                            continue;
                        }

                        if (signature.equals("")){
                            continue;
                        }

                        String licenseKey = getLicenseKey();

                        // verify the signature
                        if (!AppUtils.verifySignature(licenseKey, purchaseData, signature)){
                            continue;
                        }

                        // it has not been cancelled or refunded
                        JSONObject jo = new JSONObject(purchaseData);
                        int state = jo.getInt("purchaseState");

                        if (state != 0) {
                            continue;
                        }

                        if (skuHashTable.containsKey(sku)){
                            skuHashTable.remove(sku);
                        }

                        markPurchased(sku);
                        // handle the purchase based on sku

                        grantSku(context, sku);
                    }

                    // revoke all skus that
                    // are not in the purchased list
                    revokeAllSkus(context, skuHashTable);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } catch (RemoteException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This check runs even when billingService is null or an exception ended the query early.
        // If nothing was added, the empty view changes from the loading text to no_product.
        if (products.size() == 0){
            emptyView.setText(R.string.no_product);
        }
    }

    /**
     * Builds a new table on each call, so removing purchased keys in loadProducts affects only
     * that caller's copy.
     */
    public static Hashtable<String, Boolean> buildSkuMap(){
        Hashtable<String, Boolean> skuHashTable = new Hashtable<String, Boolean>();
        skuHashTable.put(removeAdSku, true);
        skuHashTable.put(donationSku, true);

        return skuHashTable;
    }

    public static String getLicenseKey(){
        String licenseKey = "";
        // the key is only assembled when the first part has the expected length
        if (licenseKeyPart1.length() == 252) {
            licenseKey = AppUtils.decodeXor(licenseKeyPart1, licenseSalt) + AppUtils.decodeXor(licenseKeyPart2, licenseSalt);
        }

        return licenseKey;
    }

    public static void grantSku(Context context, String sku){
        // only remove ad needs to be granted
        if (sku.equals(removeAdSku)){
            AppSettings.getInstance(context).setBuyRemoveAd(true);
        }
    }

    public static void revokeSku(Context context, String sku){
        // only remove ad can be revoked
        if (sku.equals(removeAdSku)){
            AppSettings.getInstance(context).setBuyRemoveAd(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled here, and super has already seen every result.
        if (requestCode != 0) {
            return;
        }

        // -999 is the fallback when the extra is missing. It never equals 0, so such a result is
        // ignored.
        int responseCode = data.getIntExtra("RESPONSE_CODE", -999);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        try {
            if (responseCode == 0) {

                // Only a verified purchase is acted on. remove_ad sets the stored flag. The
                // donation is consumed with its purchaseToken so that it can be bought again.
                if (AppUtils.verifySignature(getLicenseKey(), purchaseData, dataSignature)){
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    if (sku.equals(removeAdSku)) {
                        AppSettings.getInstance(context).setBuyRemoveAd(true);
                        Toast.makeText(context, context.getString(R.string.thank_you_remove_ad), Toast.LENGTH_LONG).show();
                    } else if (sku.equals(donationSku)){
                        String token = jo.getString("purchaseToken");
                        // request consume
                        try {
                            int consumeResponse = billingService.consumePurchase(3, context.getPackageName(), token);
                            Log.d(MainActivity.TAG, "Consume response:" + consumeResponse);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, context.getString(R.string.thank_you_donation), Toast.LENGTH_LONG).show();
                    }
                    // Marking the product selected and notifying the adapter updates the list
                    // without a new query.
                    markPurchased(sku);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getString(R.string.invalid_signature), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets selected on every product whose modifiedTime equals the SKU. An unknown SKU changes
     * nothing.
     */
    private void markPurchased(String sku){
        if (products != null){
            for (int i=0;i!=products.size();i++){
                FileEntry product = products.get(i);
                if (product.modifiedTime.equals(sku)){
                    product.selected = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        AppUtils.applyActionBarTheme(context, this, true);

        initContent();
        initActionBar();

    }

    private void initActionBar(){
        ActionBar actionBar;

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.setTitle(context.getString(R.string.buy));
    }

    private void initContent(){
        // load the other part of contents
        this.setContentView(R.layout.activity_upgrade);
        initViews();
    }

    private void initViews(){
        emptyView = (TextView)findViewById(R.id.empty_view);
        listView = (ListView)findViewById(R.id.listView);
        emptyView.setText(context.getString(R.string.loading));
        // The empty view shows the loading text until loadProducts either fills the list or
        // replaces the text with no_product.
        listView.setEmptyView(emptyView);
        adapter = new ProductListAdapter(
                this,
                context,
                R.layout.product_page_filelist_row
        );

        listView.setAdapter(adapter);
        // bind billing service
        bindBillingService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingService != null){
            unbindService(billingConnection);
        }
    }

    private void bindBillingService(){
        Intent startIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents.
        startIntent.setPackage("com.android.vending");
        bindService(startIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    IInAppBillingService billingService;
    private ServiceConnection billingConnection = new BillingServiceConnection(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
