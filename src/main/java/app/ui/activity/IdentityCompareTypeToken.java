/*
 * Gson type token that captures ApiResponse<FaceDetectResult>, so a JSON face-compare response can
 * be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import kyc.model.ApiResponse;
import kyc.model.FaceDetectResult;

public class IdentityCompareTypeToken extends TypeToken<ApiResponse<FaceDetectResult>> {
    public IdentityCompareTypeToken(final VnptIdentityActivity activity) {
    }
}
