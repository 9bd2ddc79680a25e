/*
 * Robolectric tests that open the about and upgrade screens from the main activity's menu and
 * check what they show and what buying sends out. open launches the app through the shared host,
 * clicks a menu item, runs pending work and returns the top activity. text reads a TextView by id
 * from either an activity or a view. The billing tests use the host's play store to add purchases
 * and check that unverified purchases are neither granted nor kept. A last test binds no billing
 * service and expects an empty product list.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

public class AboutUpgradeTest extends AppTestBase {
    /**
     * Purchase data with productId remove_ad and purchaseState 0, shared with BillingRateTest.
     */
    static final String REMOVE_AD = "{\"productId\":\"remove_ad\",\"purchaseState\":0,\"purchaseToken\":\"t\"}";

    private Activity open(int menuItem) {
        Activity main = host.launch();
        shadowOf(main).clickMenuItem(menuItem);
        // Pending work is run so that the activity started by the menu is on top before it is
        // returned.
        host.run();
        return host.top();
    }

    private static String text(Object in, int id) {
        // For an activity the search starts at its window's decor view, so any view on screen can
        // be found.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndLicenceDialog() throws Exception {
        Activity about = open(R.id.action_about);
        assertTrue(about instanceof AboutActivity);
        assertEquals("1.0", text(about, R.id.about_version));
        about.findViewById(R.id.about_license).performClick();
        host.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.about_license), shadowOf(dialog).getTitle().toString());
        try (InputStream in = about.getAssets().open("license.txt")) {
            // offline the Play services part is empty
            assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next() + "\n\n", shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void upgradeListsProductsAndBuyingSendsThePurchaseIntent() {
        Activity up = open(R.id.action_upgrade);
        for (String shown : new String[]{"Remove ads", "No more ads in the settings screens", "US$1.99", "Donation", "US$0.99"}) {
            // Texts are trimmed before comparing, so padding around labels and prices does not
            // matter.
            assertTrue(shown, Screen.visibleTexts().stream().anyMatch(text -> text.trim().equals(shown)));
        }
        ListView list = (ListView) up.findViewById(R.id.listView);
        // One row for each of the two products listed above.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.buy_button).performClick();
        // The purchase is sent with request code 0, the code the signature test below has to use
        // to reach the purchase handling.
        assertEquals(0, shadowOf(up).getLastIntentSenderRequest().requestCode);
        assertEquals("remove_ad", shadowOf(host.app).peekNextStartedActivity().getStringExtra("sku"));
        host.run(); // the store's purchase screen answers "cancelled"
        // A cancelled purchase starts nothing further, shows no toast and leaves the remove-ad
        // flag false.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        assertTrue(host.otherApps.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.buyRemoveAd);
        assertSame(up, host.top());
    }

    @Test
    public void unverifiedPurchasesAreNotMarkedAndRemoveAdIsRevoked() {
        Activity main = host.launch();
        // The flag is set first so that the test can see the upgrade screen revoke it.
        AppSettings.getInstance(main).setBuyRemoveAd(true);
        host.playStore.addPurchase("remove_ad", REMOVE_AD, "c2lnbmF0dXJl");
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        host.run();
        UpgradeActivity up = (UpgradeActivity) host.top();
        ListView list = (ListView) up.findViewById(R.id.listView);
        // The buy button stays enabled because the stored purchase did not pass verification.
        assertTrue(list.getChildAt(0).findViewById(R.id.buy_button).isEnabled());
        assertFalse(AppSettings.buyRemoveAd);
        // The default of true makes a missing preference key fail the check as well as a true
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(up).getBoolean("buy_remove_ad", true));

        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", REMOVE_AD)
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(up).callOnActivityResult(1, Activity.RESULT_OK, bought); // not the purchase request
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(up).callOnActivityResult(0, Activity.RESULT_OK, bought);
        // With the matching request code the bad signature is reported in a toast and nothing is
        // granted.
        assertEquals(up.getString(R.string.invalid_signature), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.buyRemoveAd);
        // A freshly built row is still buyable, so the rejected purchase did not disable the
        // product.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.buy_button).isEnabled());
    }

    @Test
    public void withoutBillingServiceTheScreenShowsNoProduct() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The billing bind intent resolves to no component and no service, so billing never
        // connects.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind, null, null);
        Activity up = open(R.id.action_upgrade);
        assertEquals(up.getString(R.string.no_product), text(up, R.id.empty_view));
        assertEquals(0, ((ListView) up.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
