/*
 * Gson type token that captures ApiResponse<LivenessResult>, so a JSON front-side liveness
 * response can be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import kyc.model.ApiResponse;
import kyc.model.LivenessResult;

public class OcrFrontLivenessTypeToken extends TypeToken<ApiResponse<LivenessResult>> {
    public OcrFrontLivenessTypeToken(final VnptOcrActivity activity) {
    }
}
