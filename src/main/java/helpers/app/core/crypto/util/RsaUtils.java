package helpers.app.core.crypto.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helper of the encrypted 3-D scan.
 */
public class RsaUtils {

    /**
     * Encrypts data with the RSA public key given as Base64 X.509 text and gives the ciphertext
     * back as Base64 text bytes (no line breaks).
     */
    public static byte[] encryptWithPublicKey(String publicKeyBase64, byte[] data) throws Exception {
        byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding caps data at key bytes minus 11: 117 bytes for a 1024-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Returns Base64 text bytes, not raw ciphertext; decode them before decrypting.
        return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
