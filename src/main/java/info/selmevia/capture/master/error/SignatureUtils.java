package info.selmevia.capture.master.error;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Purchase check: an RSA public key from its Base64 form, and a SHA1withRSA signature over the
 * purchase data.
 */
public class SignatureUtils {

    /**
     * Returns null when the key cannot be built.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            Log.w("moneybb", "Invalid public key: " + e);
            return null;
        }
    }

    /**
     * False for a missing key or a signature that does not match the data.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        if (publicKey == null) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w("moneybb", "Signature check failed: " + e);
            return false;
        }
    }
}
