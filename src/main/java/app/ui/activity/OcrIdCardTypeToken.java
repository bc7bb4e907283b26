/*
 * Gson type token that captures ApiResponse<IdCardResult>, so a JSON ID-card OCR response can be
 * parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import kyc.model.ApiResponse;
import kyc.model.IdCardResult;

public class OcrIdCardTypeToken extends TypeToken<ApiResponse<IdCardResult>> {
    public OcrIdCardTypeToken(final VnptOcrActivity activity) {
    }
}
