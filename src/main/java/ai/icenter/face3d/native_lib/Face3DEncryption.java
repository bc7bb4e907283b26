package ai.icenter.face3d.native_lib;

/**
 * Cipher settings of the encrypted 3-D scan: the AES transformation, keyed and IV'd with the same
 * 16 random bytes, and the server's RSA public key (X.509, Base64) that protects that key. The
 * public key is not part of the SDK: it is read from the setting (system property) face3d.public.key, or the app sets
 * it before asking for an encrypted scan.
 */
public class Face3DEncryption {
    /**
     * Null when the property is unset, until the app assigns it; getPublicKey then returns null.
     */
    public static String publicKey = System.getProperty("face3d.public.key");

    public static String getAES() {
        return "AES/CBC/PKCS5Padding";
    }

    public static String getPublicKey() {
        return publicKey;
    }
}
