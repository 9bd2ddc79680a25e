/*
 * Robolectric tests for purchase restore at launch, the RSA signature checks and the rate-this-app
 * prompt. installedAndRecorded moves the package's first install time a number of days back and
 * writes a video file of a chosen size into the capture folder. Those two values and the stored
 * ask_rate flag decide whether the prompt shows. prompts collects the shown dialogs titled with
 * the enjoy_using_this_app string. openMain starts MainActivity again in the same host, so each
 * call is a new chance for the prompt to appear.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.selmevia.capture.master.error.SignatureUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class BillingRateTest extends AppTestBase {
    /**
     * 10L << 20 is 10,485,760 bytes; DAY is 24 × 60 × 60 × 1000 ms.
     */
    private static final long MIB_10 = 10L << 20, DAY = 86400000L;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    private void openMain() {
        host.startActivity(new Intent(host.app, MainActivity.class));
        host.run();
    }

    @Test
    public void restoreOnConnectGrantsNothingUnverifiedAndRevokes() {
        // The stored flag starts true so that its revocation can be seen.
        prefs().edit().putBoolean("buy_remove_ad", true).commit();
        host.playStore.addPurchase("remove_ad", AboutUpgradeTest.REMOVE_AD, "c2lnbmF0dXJl");
        host.playStore.addPurchase("remove_ad", AboutUpgradeTest.REMOVE_AD, "");
        // Neither added purchase verifies, so the restore at launch grants nothing and clears the
        // stored flag.
        host.launch();
        assertFalse(AppSettings.buyRemoveAd);
        assertFalse(prefs().getBoolean("buy_remove_ad", true));
        assertEquals("", UpgradeActivity.licenseKeyPart3);
    }

    @Test
    public void signaturesVerifyOnlyWithTheMatchingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte signatures, the same length as the zero-filled signature
        // tried below.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String data = AboutUpgradeTest.REMOVE_AD;
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        PublicKey key = SignatureUtils.generatePublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        PublicKey otherKey = SignatureUtils.generatePublicKey(
                Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));

        assertTrue(SignatureUtils.verify(key, data, signature));
        // Replacing "0" changes the purchaseState digit, so the signed bytes differ and the check
        // fails.
        assertFalse(SignatureUtils.verify(key, data.replace("0", "1"), signature));
        assertFalse(SignatureUtils.verify(key, data, Base64.getEncoder().encodeToString(new byte[128])));
        // "%%%" is not Base64, so decoding throws inside verify, which is caught and returns
        // false.
        assertFalse(SignatureUtils.verify(key, data, "%%%"));
        assertFalse(SignatureUtils.verify(otherKey, data, signature));
        assertFalse(SignatureUtils.verify(null, data, signature));
        assertNull(SignatureUtils.generatePublicKey(""));
        assertNull(SignatureUtils.generatePublicKey("bm90IGEga2V5"));
        // no key is made for the app, so its check accepts nothing
        assertFalse(AppUtils.verifySignature(UpgradeActivity.getLicenseKey(), data, signature));
    }

    private void installedAndRecorded(double days, long videoBytes) throws Exception {
        // The install time moves back days × DAY ms; for example, 9.99 days is 863,136,000 ms.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (long) (days * DAY);
        captureDir.mkdirs();
        try (RandomAccessFile video = new RandomAccessFile(new File(captureDir, "v.mp4"), "rw")) {
            // setLength fixes the file size without writing content, so the size thresholds can be
            // hit to the byte.
            video.setLength(videoBytes);
        }
    }

    private List<AlertDialog> prompts() {
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && host.app.getString(R.string.enjoy_using_this_app)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                prompts.add((AlertDialog) dialog);
            }
        }
        return prompts;
    }

    @Test
    public void rateNowOpensTheStoreAndClearsAskRate() throws Exception {
        // At 11 days and one byte over 10 MiB, both thresholds are passed.
        installedAndRecorded(11, MIB_10 + 1);
        host.launch();
        assertEquals(1, prompts().size());
        prompts().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        // Rating opens the app's own store page.
        assertEquals("market://details?id=info.selmevia.capture.master", host.otherApps.get(0).getDataString());
        assertFalse(AppSettings.askRate);
        assertFalse(prefs().getBoolean("ask_rate", true));
    }

    @Test
    public void promptNeedsAskRateTenDaysAndOverTenMiBAndLaterStopsIt() throws Exception {
        // With ask_rate stored as false there is no prompt, even though the age and size pass.
        prefs().edit().putBoolean("ask_rate", false).commit();
        installedAndRecorded(10, MIB_10 + 1);
        host.launch();
        assertEquals(0, prompts().size());
        AppSettings.getInstance(host.app).setAskRate(true);
        // 9.99 days is just short of ten days, so there is still no prompt.
        installedAndRecorded(9.99, MIB_10 + 1);
        openMain();
        assertEquals(0, prompts().size());
        // Exactly 10 MiB is not enough, because the recorded size has to exceed it.
        installedAndRecorded(10, MIB_10);
        openMain();
        assertEquals(0, prompts().size());
        // Ten full days plus one extra byte is the smallest case that shows the prompt.
        installedAndRecorded(10, MIB_10 + 1);
        openMain();
        assertEquals(1, prompts().size());
        // The negative choice stores ask_rate as false.
        prompts().get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run();
        assertFalse(prefs().getBoolean("ask_rate", true));
        openMain();
        // getShownDialogs keeps every dialog shown in the test, so a count still at 1 means no new
        // prompt appeared; no store page was opened either.
        assertEquals(1, prompts().size());
        assertTrue(host.otherApps.isEmpty());
    }
}
