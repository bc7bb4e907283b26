package app.ekyc.sdk.core.api;

import android.content.Context;

import java.io.IOException;

import app.face.config.AppConfig;
import app.face.service.FaceApi;

import kyc.model.CustomerInformation;

import org.json.JSONException;

/**
 * Account calls of the face service for callers outside a capture screen. The tokens go into
 * AppConfig the way BaseDocumentActivity stores the launch extras, and FaceApi sends them.
 */
public class AccountApi {

    /**
     * Looks the account up with a face verify call keyed by accountId; returns the reply JSON
     * (ApiResponse of FaceVerifyResult).
     */
    public static String fetchAccount(Context context, String accountId, String accessToken, String tokenId,
                                      String tokenKey) throws IOException, JSONException {
        // The tokens must be set first, because FaceApi reads them from AppConfig.
        setTokens(accessToken, tokenId, tokenKey);
        // Overwrites verifyId for every later verify call in the process.
        AppConfig.verifyId = accountId;
        return FaceApi.verifyFace();
    }

    /**
     * Adds the customer to the face service; returns the reply JSON (ApiResponse of VerifyResult).
     */
    public static String createAccount(Context context, CustomerInformation customerInfo, String accessToken,
                                       String tokenId, String tokenKey) throws IOException, JSONException {
        setTokens(accessToken, tokenId, tokenKey);
        return FaceApi.addFace(customerInfo);
    }

    /**
     * These are static globals, so the last caller's tokens stay in effect until replaced.
     */
    private static void setTokens(String accessToken, String tokenId, String tokenKey) {
        AppConfig.accessToken = accessToken;
        AppConfig.tokenId = tokenId;
        AppConfig.tokenKey = tokenKey;
    }
}
