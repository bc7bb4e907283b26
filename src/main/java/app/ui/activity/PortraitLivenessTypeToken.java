/*
 * Gson type token that captures ApiResponse<LivenessResult>, so a JSON portrait liveness response
 * can be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import kyc.model.ApiResponse;
import kyc.model.LivenessResult;

public class PortraitLivenessTypeToken extends TypeToken<ApiResponse<LivenessResult>> {
    public PortraitLivenessTypeToken(final VnptPortraitActivity activity) {
    }
}
