/*
 * Gson type token that captures ApiResponse<MaskedInfo>, so a JSON masked-face response can be
 * parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import kyc.model.ApiResponse;
import kyc.model.MaskedInfo;

public class IdentityMaskTypeToken extends TypeToken<ApiResponse<MaskedInfo>> {
    public IdentityMaskTypeToken(final VnptIdentityActivity activity) {
    }
}
