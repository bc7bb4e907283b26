package ekyc.sdk.android.core.service;

import android.content.Context;
import android.graphics.Bitmap;

import app.face.config.AppConfig;
import app.face.service.FaceApi;

/**
 * Uploads an image to the file service and gives back its hash, for callers outside a capture
 * screen. The tokens go into AppConfig the way BaseDocumentActivity stores the launch extras.
 */
public class ImageHashService {

    /**
     * Returns the hash of the uploaded image, or "" when the upload fails.
     */
    public static String getImageHash(Context context, Bitmap bitmap, String accessToken, String tokenId,
                                      String tokenKey) {
        // The tokens stay in AppConfig after this returns, so later FaceApi calls in the process
        // use them too.
        AppConfig.accessToken = accessToken;
        AppConfig.tokenId = tokenId;
        AppConfig.tokenKey = tokenKey;
        try {
            return FaceApi.uploadImage(context, bitmap, "hash_image");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
