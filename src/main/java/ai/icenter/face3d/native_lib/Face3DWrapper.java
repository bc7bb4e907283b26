/*
 * Static bridge to a native face-scanning library, with all state kept in shared static fields so
 * only one session exists at a time. setup stores the context and config, then loads the library
 * and creates a native handle. detect passes camera bitmaps to that handle and maps each result
 * code to a status. getEncryptedScan packs the finished scan for sending, and release tears the
 * session down.
 */
package ai.icenter.face3d.native_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import helpers.app.core.crypto.util.RsaUtils;
import helpers.app.core.crypto.util.RandomHolder;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Face3DWrapper {

    /**
     * Zero means no native session exists; setup and detect check it to decide whether to release
     * or initialise.
     */
    public static long nativeHandle;
    public static Face3DConfig config;
    public static Context context;
    public static boolean libraryLoaded;

    public static native float[] get3DScan(long ptr);
    public static native long init(Context ctx, Face3DConfig face3dConfig);
    public static native int process(long ptr, Bitmap bitmap);
    public static native void deInit(long ptr);
    public static native void notifyCapture(long ptr);

    /**
     * Until a handle exists, each call tries loadNative again and returns NO_FACE for that frame;
     * a native code missing from codeLookup yields null.
     */
    public static Utils.FaceStatus detect(Bitmap bitmap) {
        Utils.FaceStatus status = Utils.FaceStatus.NO_FACE;
        if (nativeHandle != 0) {
            int result = process(nativeHandle, bitmap);
            status = Utils.FaceStatus.codeLookup.get(result);
        } else {
            loadNative();
        }
        return status;
    }

    public static void loadNative() {
        if (!libraryLoaded) {
            try {
                System.loadLibrary("face3d-native");
                libraryLoaded = true;
            } catch (UnsatisfiedLinkError ex) {
                // The flag stays false, so the next detect retries the load; nativeHandle is left
                // unchanged.
                Log.e("FACE3D_SDK", ex.getMessage());
                libraryLoaded = false;
            }
        }
        if (libraryLoaded) {
            // init reads the static context and config, so setup must assign them before this
            // call.
            nativeHandle = init(context, config);
        }
    }

    public static void setup(final Context ctx, final Face3DConfig face3dConfig) {
        // An existing session is freed before its context and config are replaced.
        if (nativeHandle != 0) {
            release();
        }
        context = ctx;
        config = face3dConfig;
        loadNative();
    }

    public static void release() {
        deInit(nativeHandle);
        nativeHandle = 0;
        config = null;
        context = null;
        // Clearing the flag makes the next loadNative call System.loadLibrary again.
        libraryLoaded = false;
    }

    public static String getEncryptedScan() {
        final float[] scan = get3DScan(nativeHandle);
        // The plaintext is the version string, a space, then the scan floats separated by single
        // spaces, e.g. "<version> 1.0 2.5" for two values.
        StringBuilder output = new StringBuilder().append(Utils.getVersion()).append(" ");
        for (int i = 0; i < scan.length; i++) {
            output.append(scan[i]);
            if (i != scan.length - 1) {
                output.append(" ");
            }
        }
        // Random 16-character alphanumeric string, used as both AES key and IV
        SecureRandom random = RandomHolder.random;
        StringBuilder randomStr = new StringBuilder();
        for (int i = 0; i < 16; ++i) {
            // Each of the 16 characters is a digit or a letter with equal chance; a letter takes
            // 'A' (65) or 'a' (97) as its base plus 0..25, so every byte is ASCII and the 16 bytes
            // make a 128-bit AES key.
            boolean letter = random.nextInt(2) % 2 == 0;
            if (letter) {
                char rand = (char) ((random.nextInt(2) % 2 == 0 ? 65 : 97) + random.nextInt(26));
                randomStr.append(rand);
            } else {
                randomStr.append(random.nextInt(10));
            }
        }
        byte[] iv = randomStr.toString().getBytes();
        String output_encrypted = null;
        try {
            byte[] raw = new SecretKeySpec(iv, "AES").getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(Face3DEncryption.getAES());
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(output.toString().getBytes());
            String encodedEncrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);
            // Base64.DEFAULT wraps lines, so its newlines are removed and the "\n\n" below is the
            // only separator before the encrypted key.
            encodedEncrypted = encodedEncrypted.replaceAll("\n", "");
            // The random key itself is protected with the public key
            byte[] keyEncrypted = RsaUtils.encryptWithPublicKey(Face3DEncryption.getPublicKey(),iv);
            output_encrypted = encodedEncrypted + "\n\n" + new String(keyEncrypted, "UTF-8");
        } catch (Exception e) {
            // Any failure is printed and the method returns null.
            e.printStackTrace();
        }
        return output_encrypted;
    }
}
