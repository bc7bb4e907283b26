/*
 * Shows a QR scan result next to data from an ID-card API response and marks whether the id, name
 * and birthday agree. The JSON given to setResultJson becomes a ResultInfo when the view is built.
 * Its QR text is shown as it is, and its info_result string is parsed as an ApiResponse of
 * IdCardResult. When the response message matches the expected code, the card fields are shown and
 * compared with fields of the pipe-separated QR text, and each field gets a correct or not-correct
 * icon.
 */
package com.telviren.innovation.sample.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.model.ResultInfo;
import com.telviren.innovation.sample.common.StringUtils;

import kyc.model.ApiResponse;
import kyc.model.IdCardResult;

public class QrResultFragment extends BaseFragment {
    private ImageView idProbImage, birthDayProbImage, nameProbImage;
    private TextView qrResultText, idText, nameText, birthDayText;
    /**
     * Must be set through setResultJson before the view is created, because initViews parses it
     * only once.
     */
    private String resultJson;
    private Gson gson = new Gson();
    /**
     * Starts as an empty ResultInfo so initViews has an object even when no JSON was set.
     */
    private ResultInfo resultInfo = new ResultInfo();

    private void parseResult(String result) {
        // Any exception, including one from a null data object, ends the method quietly, possibly
        // after some texts are already set.
        try {
            ApiResponse<IdCardResult> apiResponse = gson.fromJson(result, new TypeToken<ApiResponse<IdCardResult>>() {}.getType());
            // Any other message leaves the text views and icons as they were.
            if (apiResponse != null && !StringUtils.isEmpty(apiResponse.getMessage())
                    && apiResponse.getMessage().equals("IDG-00000000")) {
                idText.setTextColor(getResources().getColor(R.color.md_black));
                nameText.setTextColor(getResources().getColor(R.color.md_black));
                birthDayText.setTextColor(getResources().getColor(R.color.md_black));
                idText.setText(apiResponse.getData().getIdNumber());
                nameText.setText(apiResponse.getData().getName());
                birthDayText.setText(apiResponse.getData().getBirthDay());

                //verify idNumber, name, and birthday
                String idNumber = apiResponse.getData().getIdNumber();
                String name = apiResponse.getData().getName();
                String birthDay = apiResponse.getData().getBirthDay();
                // Separators are dropped so the birthday can be compared with the QR field, for
                // example "01/02/2000" becomes "01022000".
                String[] dates = birthDay.split("/");
                String validBirthDay = "";
                if (dates != null) {
                    for (int i = 0; i < dates.length; i++) {
                        validBirthDay += dates[i];
                    }
                }
                verifyFields(idNumber, name, validBirthDay);
            }
        } catch (Exception e) {}
    }

    private void verifyFields(String idNumber, String name, String birthDay) {
        // Returns without touching any icon if a card field or the QR text is empty.
        if (StringUtils.isEmpty(idNumber) || StringUtils.isEmpty(name) || StringUtils.isEmpty(birthDay) ||
            StringUtils.isEmpty(resultInfo.getQr_code_result())) return;

        // The QR text is split on literal pipes, more than four parts are required, and only parts
        // 0, 2 and 3 are used. For "A|B|C|D|E", A is checked against the id, C against the name
        // ignoring case and D against the birthday without separators.
        String[] qrResultArr = resultInfo.getQr_code_result().split("\\|");
        if (qrResultArr != null && qrResultArr.length > 4) {
            if (qrResultArr[0].trim().equals(idNumber)) {
                setIdCorrect(true);
            } else {
                setIdCorrect(false);
            }
            if (qrResultArr[2].trim().equalsIgnoreCase(name)) {
                setNameCorrect(true);
            } else {
                setNameCorrect(false);
            }
            if (qrResultArr[3].trim().equals(birthDay)) {
                setBirthDayCorrect(true);
            } else {
                setBirthDayCorrect(false);
            }
        }

    }

    private void parseResultInfo() {
        if (StringUtils.isEmpty(resultJson) || gson == null) return;
        // JSON that is the literal null gives a null ResultInfo, and initViews then skips the
        // whole result.
        resultInfo = gson.fromJson(resultJson, ResultInfo.class);
    }

    /**
     * The arguments bundle stays empty because the data arrives through setResultJson.
     */
    public static QrResultFragment newInstance() {
        Bundle args = new Bundle();
        QrResultFragment fragment = new QrResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    /**
     * set birth valid
     *
     * @param valid true & false
     */
    public void setBirthDayCorrect(boolean valid) {
        // The image views are found in initViews, so these setters can only be used after it has
        // run.
        if (valid) {
            birthDayProbImage.setImageResource(R.mipmap.ic_correct);
        } else {
            birthDayProbImage.setImageResource(R.mipmap.ic_not_correct);
        }
    }

    /**
     * set id
     *
     * @param valid true & false
     */
    public void setIdCorrect(boolean valid) {
        if (valid) {
            idProbImage.setImageResource(R.mipmap.ic_correct);
        } else {
            idProbImage.setImageResource(R.mipmap.ic_not_correct);
        }
    }

    /**
     * set name
     *
     * @param valid true & false
     */
    public void setNameCorrect(boolean valid) {
        if (valid) {
            nameProbImage.setImageResource(R.mipmap.ic_correct);
        } else {
            nameProbImage.setImageResource(R.mipmap.ic_not_correct);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_result_qrcode;
    }

    @Override
    protected void initViews(View view) {
        // The JSON is parsed before the views are found, but parseResult runs only after every
        // view field is assigned, because it writes to them.
        parseResultInfo();
        qrResultText = view.findViewById(R.id.tv_result_qr);
        idText = view.findViewById(R.id.tv_id);
        nameText = view.findViewById(R.id.tv_name);
        birthDayText = view.findViewById(R.id.tv_birth_day);
        idProbImage = view.findViewById(R.id.img_id_prob);
        nameProbImage = view.findViewById(R.id.img_name_prob);
        birthDayProbImage = view.findViewById(R.id.img_birth_day_prob);
        LinearLayout llTradeMark = view.findViewById(R.id.llTradeMark);
        if (resultInfo != null) {
            if (!StringUtils.isEmpty(resultInfo.getQr_code_result())) {
                qrResultText.setText(resultInfo.getQr_code_result());
            }
            parseResult(resultInfo.getInfo_result());
        }
    }
}
