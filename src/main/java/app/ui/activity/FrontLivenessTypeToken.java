/*
 * Gson type token that captures ApiResponse<LivenessResult>, so a JSON liveness response can be
 * parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import kyc.model.ApiResponse;
import kyc.model.LivenessResult;

public class FrontLivenessTypeToken extends TypeToken<ApiResponse<LivenessResult>> {
    public FrontLivenessTypeToken(final VnptFrontActivity activity) {
    }
}
