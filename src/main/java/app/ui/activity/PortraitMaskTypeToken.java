/*
 * Gson type token that captures ApiResponse<MaskedInfo>, so a JSON portrait masked-face response
 * can be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import kyc.model.ApiResponse;
import kyc.model.MaskedInfo;

public class PortraitMaskTypeToken extends TypeToken<ApiResponse<MaskedInfo>> {
    public PortraitMaskTypeToken(final VnptPortraitActivity activity) {
    }
}
