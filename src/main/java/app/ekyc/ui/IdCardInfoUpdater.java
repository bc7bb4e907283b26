/*
 * Fills the id number, name and birthday lines of a QrResultFragment from an ID-card JSON
 * response, but only when its message is IDG-00000000; any other response leaves the lines as they
 * were. It sets views, so it must run on the UI thread.
 */
package app.ekyc.ui;

import com.google.gson.reflect.TypeToken;

import app.face.config.ViewUtils;
import app.ekyc.res.ColorIds;
import kyc.model.ApiResponse;
import kyc.model.IdCardResult;

public class IdCardInfoUpdater implements Runnable {

    public final QrResultFragment screen;
    public final String json;

    public IdCardInfoUpdater(QrResultFragment screen, String json) {
        this.screen = screen;
        this.json = json;
    }

    @Override
    public void run() {

        //Xử lý kết quả trả về
        try {
            ApiResponse<IdCardResult> idCardResult
                    = screen.gson.fromJson(json, new TypeToken<ApiResponse<IdCardResult>>() {
            }.getType());

            if (idCardResult != null) {
                if (!ViewUtils.isEmpty(idCardResult.getMessage()) &&
                        idCardResult.getMessage().equals("IDG-00000000")) {
                    // The colors are set before the texts, so a null data turns the lines black
                    // while their texts stay unchanged, and the exception ends in the empty catch.
                    screen.idText.setTextColor(screen.getResources().getColor(ColorIds.md_black));
                    screen.nameText.setTextColor(screen.getResources().getColor(ColorIds.md_black));
                    screen.birthDayText.setTextColor(screen.getResources().getColor(ColorIds.md_black));

                    screen.idText.setText(idCardResult.getData().getIdNumber());
                    screen.nameText.setText(idCardResult.getData().getName());
                    screen.birthDayText.setText(idCardResult.getData().getBirthDay());
                }
            }

        } catch (Exception e) {
        }
    }
}
