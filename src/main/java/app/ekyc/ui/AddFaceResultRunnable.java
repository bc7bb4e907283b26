/*
 * Turns the JSON reply of an add-face request into feedback on the owning ResultFragment. run
 * parses responseJson with the owner's Gson into an ApiResponse and counts the request as
 * successful only when its message equals one fixed code. On success the same text and green
 * colour go into the three add-face labels for identity card, passport and driver licence;
 * otherwise owner.showAddFaceFail is called. It reads and writes the owner's views, so it must run
 * on the main thread.
 */
package app.ekyc.ui;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;
import kyc.model.ApiResponse;

public class AddFaceResultRunnable implements Runnable {
    public final ResultFragment owner;
    public final String responseJson;

    public AddFaceResultRunnable(ResultFragment owner, String responseJson) {
        this.owner = owner;
        this.responseJson = responseJson;
    }

    @Override
    public void run() {
        // Stays false when parsing throws or the message differs, which leads to the failure
        // display below.
        boolean success = false;
        try {
            Type type = new TypeToken<ApiResponse>() {
            }.getType();
            ApiResponse response = owner.gson.fromJson(responseJson, type);
            success = response != null
                    && response.getMessage() != null
                    && !response.getMessage().isEmpty()
                    && response.getMessage().equals("IDG-00000000");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            owner.showAddFaceFail();
            throw t;
        }
        if (success) {
            owner.addFaceText.setText(owner.getResources().getString(StringIds.ekyc_add_face_success));
            owner.addFaceText.setTextColor(owner.getResources().getColor(ColorIds.md_green_600));

            owner.passportAddFace.setText(owner.getResources().getString(StringIds.ekyc_add_face_success));
            owner.passportAddFace.setTextColor(owner.getResources().getColor(ColorIds.md_green_600));


            owner.driverAddFace.setText(owner.getResources().getString(StringIds.ekyc_add_face_success));
            owner.driverAddFace.setTextColor(owner.getResources().getColor(ColorIds.md_green_600));
            return;
        }
        owner.showAddFaceFail();
    }
}
