/*
 * Gson type token that captures ApiResponse<PassportResult>, so a JSON passport OCR response can
 * be parsed into that generic type.
 */
package app.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import kyc.model.ApiResponse;
import kyc.model.PassportResult;

public class OcrPassportTypeToken extends TypeToken<ApiResponse<PassportResult>> {
    public OcrPassportTypeToken(final VnptOcrActivity activity) {
    }
}
