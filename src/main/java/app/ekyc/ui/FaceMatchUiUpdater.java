/*
 * Parses a face-comparison JSON response for a ResultFragment and shows one verdict text on the
 * screen's three compare lines, green for a match and red otherwise. It uses the shared
 * screen.gson and sets views, so it must run on the UI thread. Every outcome, parse errors
 * included, ends in the finally block, which gives all three lines the same text and color.
 */
package app.ekyc.ui;

import com.google.gson.reflect.TypeToken;

import app.face.service.FaceApi;
import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;
import kyc.model.ApiResponse;
import kyc.model.FaceDetectResult;

public class FaceMatchUiUpdater implements Runnable {

    public final ResultFragment screen;
    public final String json;

    public FaceMatchUiUpdater(ResultFragment screen, String json) {
        this.screen = screen;
        this.json = json;
    }

    @Override
    public void run() {

        // These start as a failure with empty text, and each branch below overwrites both.
        boolean result = false;
        String msgText = "";
        try {
            ApiResponse<FaceDetectResult> faceMatchRes
                    = screen.gson.fromJson(json, new TypeToken<ApiResponse<FaceDetectResult>>() {
            }.getType());

            if (faceMatchRes != null) {
                if (faceMatchRes.getMessage() != null && faceMatchRes.getMessage().equals("IDG-00000000")) {
                    try {
                        // The shown text comes from data.result while the verdict comes from
                        // data.msg upper-cased, so a msg of match gives true; a null data or msg
                        // throws and falls back to other_errors_compare.
                        msgText = faceMatchRes.getData().getResult();
                        //Lấy kết quả kiểm tra hai khai
                        result = faceMatchRes.getData().getMsg().toUpperCase().equals("MATCH");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                        msgText = screen.getResources().getString(StringIds.other_errors_compare);
                    }
                } else if (faceMatchRes.getMessage() != null) {
                    // An error code shows data.result when there is data; otherwise
                    // FaceApi.getErrorMessage maps the code to text.
                    result = false;
                    try {
                        msgText = faceMatchRes.getData().getResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                        msgText = FaceApi.getErrorMessage(screen.getHostActivity(), faceMatchRes.getMessage());
                    }
                } else {
                    result = false;
                    msgText = screen.getResources().getString(StringIds.other_errors_compare);
                }
            } else {
                // A null response is treated like a parse exception and shows
                // cannot_connect_server.
                result = false;
                msgText = screen.getResources().getString(StringIds.cannot_connect_server);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            msgText = screen.getResources().getString(StringIds.cannot_connect_server);
        } finally {
            if (result) {
                screen.compareResult.setTextColor(screen.getResources().getColor(ColorIds.md_green_600));
                screen.passportCompareResult.setTextColor(screen.getResources().getColor(ColorIds.md_green_600));
                screen.driverCompareResult.setTextColor(screen.getResources().getColor(ColorIds.md_green_600));
            } else {
                screen.compareResult.setTextColor(screen.getResources().getColor(ColorIds.md_red_600));
                screen.passportCompareResult.setTextColor(screen.getResources().getColor(ColorIds.md_red_600));
                screen.driverCompareResult.setTextColor(screen.getResources().getColor(ColorIds.md_red_600));
            }

            screen.compareResult.setText(msgText);
            screen.passportCompareResult.setText(msgText);
            screen.driverCompareResult.setText(msgText);
        }
    }
}
