/*
 * Parses a JSON response and shows three quality results on the validation fragment: card quality,
 * issue-date quality and a blur verdict, each in green or red. Each result starts as NONE and
 * becomes GOOD or BAD only when the response carries the expected message code and an object. The
 * finally block then writes each label and adds one to AppConfig.passedChecks per green label. A
 * parse error or a rejected response leaves every result NONE, so no label changes and nothing is
 * counted.
 */
package app.ekyc.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.EkycValidationFragment.ValidationResult;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class QualityCheckTask implements Runnable {

    public final EkycValidationFragment fragment;
    public final String responseJson;

    public QualityCheckTask(EkycValidationFragment fragment, String responseJson) {
        this.fragment = fragment;
        this.responseJson = responseJson;
    }

    @Override
    public void run() {
        ValidationResult quality = ValidationResult.NONE;
        ValidationResult validDate = ValidationResult.NONE;
        ValidationResult frontBlur = ValidationResult.NONE;
        ValidationResult eyeBlur = ValidationResult.NONE;

        try {
            JSONObject root = new JSONObject(responseJson);
            // This return happens inside try, so finally still runs with every result NONE. A
            // missing message key throws instead and reaches the catch with the same effect.
            if (!root.getString("message").equals("IDG-00000000") || !root.has("object") || root.getJSONObject("object") == null) {
                return;
            }

            JSONObject objectData = root.getJSONObject("object");
            // A missing, null or empty warning array counts as no warnings, and the else branch
            // sets all four results to GOOD.
            if (objectData.has("warning") && objectData.getJSONArray("warning") != null && objectData.getJSONArray("warning").length() != 0) {
                JSONArray warningArray = objectData.getJSONArray("warning");
                List<String> warnings = new ArrayList<>();
                int length = warningArray.length();
                // Each entry is converted to a string, and empty strings are skipped. Each result
                // is BAD only when its exact warning code is in the list. Example: warnings
                // containing only id_mo_nhoe give quality BAD and the other three GOOD, so
                // passedChecks rises by two.
                for (int i = 0; i < length; i++) {
                    String warning = String.valueOf(warningArray.get(i));
                    if (!ViewUtils.isEmpty(warning)) {
                        warnings.add(warning);
                    }
                }
                quality = warnings.contains("id_mo_nhoe") ? ValidationResult.BAD : ValidationResult.GOOD;
                validDate = warnings.contains("ngay_cap_mo_nhoe") ? ValidationResult.BAD : ValidationResult.GOOD;
                frontBlur = warnings.contains("anh_dau_vao_mat_goc") ? ValidationResult.BAD : ValidationResult.GOOD;
                eyeBlur = warnings.contains("anh_dau_vao_mo_nhoe") ? ValidationResult.BAD : ValidationResult.GOOD;
            } else {
                quality = ValidationResult.GOOD;
                frontBlur = ValidationResult.GOOD;
                eyeBlur = ValidationResult.GOOD;
                validDate = ValidationResult.GOOD;
            }
        } catch (Exception e) {
            // Parse errors are only printed. The finally block still runs with whatever results
            // were set before the error.
            e.printStackTrace();
        } finally {
            // Results that are still NONE leave their labels untouched
            if (quality == ValidationResult.GOOD) {
                // passedChecks rises once for each GOOD label, up to three per run. Running the
                // task twice counts twice.
                AppConfig.passedChecks++;
                fragment.qualityIdCardText.setText(fragment.getString(StringIds.rs_quality_good));
                fragment.qualityIdCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
            } else if (quality == ValidationResult.BAD) {
                fragment.qualityIdCardText.setText(fragment.getString(StringIds.rs_quality_mo_nhoe));
                fragment.qualityIdCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }

            if (validDate == ValidationResult.GOOD) {
                AppConfig.passedChecks++;
                fragment.qualityIssueDateText.setText(StringIds.rs_quality_good);
                fragment.qualityIssueDateText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
            } else if (validDate == ValidationResult.BAD) {
                fragment.qualityIssueDateText.setText(StringIds.rs_quality_mo_nhoe);
                fragment.qualityIssueDateText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }

            // The blur label combines two results: it turns green only when both are GOOD and red
            // when either is BAD. A mix of GOOD and NONE changes nothing.
            if ((frontBlur == ValidationResult.GOOD) && (eyeBlur == ValidationResult.GOOD)) {
                AppConfig.passedChecks++;
                fragment.moNhoeText.setText(StringIds.ekyc_rs_no);
                fragment.moNhoeText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
            } else if ((frontBlur == ValidationResult.BAD) || (eyeBlur == ValidationResult.BAD)) {
                fragment.moNhoeText.setText(StringIds.ekyc_rs_yes);
                fragment.moNhoeText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }
        }
    }
}
