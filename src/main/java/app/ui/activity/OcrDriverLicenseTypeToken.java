/*
 * Gson type token that captures ApiResponse<IdCardFrontResult>, so a JSON front-side OCR response
 * can be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import kyc.model.ApiResponse;
import kyc.model.IdCardFrontResult;

public class OcrDriverLicenseTypeToken extends TypeToken<ApiResponse<IdCardFrontResult>> {
    public OcrDriverLicenseTypeToken(final VnptOcrActivity activity) {
    }
}
