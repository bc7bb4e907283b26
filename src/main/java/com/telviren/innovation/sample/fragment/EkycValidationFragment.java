/*
 * Builds an eKYC result screen from one JSON bundle of server responses and shows each check as a
 * red or green row. initViews loads ResultInfo from resultJson, binds the rows and then runs the
 * parse and show steps in a fixed order. The parse steps set boolean fields that later show steps
 * read: frontCardValid and backCardValid feed showCardValidity, and needRetake feeds
 * showEyeStatus. Each green row adds 1 to the shared static SdkConfig.validationPassCount.
 * SdkConfig.defaultDocumentType picks the response model used for the card data and whether the
 * front/rear row is visible. setResultJson and setListener must be called before the views are
 * initialized.
 */
package com.telviren.innovation.sample.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.model.ResultInfo;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import kyc.model.ApiResponse;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.LivenessResult;
import kyc.model.MaskedInfo;
import kyc.model.PassportResult;
import kyc.type.CardKind;
import com.telviren.innovation.sample.common.DocumentType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each flag below moves in only one direction during a run: needRetake, frontCardValid,
 * backCardValid, cardExpired, checkBack and isShowResult can only become true, and
 * fullyMatchFrontBack can only become false. The exception is the flags reassigned by
 * parseValidation.
 */
public class EkycValidationFragment extends BaseFragment {
    /**
     * Shared parser used by loadResultInfo and showEyeStatus; the other parse methods create their
     * own Gson instance.
     */
    private Gson gson = new Gson();
    private TextView frontRearView, moNhoeView, validCardNumberView, qualityIdCardView, qualityIssueDateView,
            expireCardView, validCardView, livenessFaceView, maskedFaceView, eyeOpenView, blurFaceView;
    /**
     * Called once at the end of initViews, after every row is drawn, and only when resultInfo is
     * non-null.
     */
    private ResultCallback listener;
    private LinearLayout frontRearCardLayout;

    /**
     * NONE means no verdict could be derived, so showQualityStatus leaves the matching view
     * unchanged instead of colouring it.
     */
    public enum QualityLevel {
        GOOD, BAD, NONE
    }

    /**
     * Raw JSON that loadResultInfo deserializes into resultInfo; it is read only when the views
     * are initialized.
     */
    private String resultJson;

    /**
     * Starts as an empty ResultInfo and is replaced only when resultJson is non-empty. If Gson
     * returns null, initViews skips every check and the listener.
     */
    private ResultInfo resultInfo = new ResultInfo();
    /**
     * Set by parseLivenessFront (face swapping, or message IDG-00010003) or by showCardResult.
     * showEyeStatus reads it and forces the liveness row red even when the server reported
     * success.
     */
    private boolean needRetake = false;
    /**
     * Both card flags must be true for showCardValidity to show the card as real. backCardValid is
     * forced true for passport and driver licence, which have no rear check.
     */
    private boolean frontCardValid = false;
    private boolean backCardValid = false;
    /**
     * Set only when the document's expire warning equals "yes", ignoring case; showExpireStatus
     * renders it.
     */
    private boolean cardExpired = false;
    /**
     * When true, parseValidation returns early and the card number row shows the plain green
     * result instead of any notes.
     */
    private boolean mCheckSkipCheck = false;
    /**
     * These flags are copied from the raw card JSON by the StringUtils helpers in parseValidation,
     * then passed to showInfoErrors.
     */
    private boolean mCheckIdEditRequired = false;
    private boolean mCheckIdNotValid = false;
    private boolean mDobMismatch = false;
    private boolean mGenderMismatch = false;
    private boolean mPostCodeMismatch = false;
    private boolean mInvalidDob = false;
    /**
     * Set for identity and military cards only; it gates the front/rear row so other document
     * types never touch that view.
     */
    private boolean checkBack = false;
    /**
     * Starts true and is cleared only by the exact front/back mismatch error text. A card that
     * never reaches that check therefore shows the row green.
     */
    private boolean fullyMatchFrontBack = true;
    /**
     * Becomes true only when the card data parses with message IDG-00000000. It gates the expiry
     * row and the card number row.
     */
    private boolean isShowResult = false;

    /**
     * Only stores the string. It must be called before initViews, because loadResultInfo reads it
     * there and a later call does not redraw anything.
     */
    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    /**
     * A null or empty resultJson keeps the default instance. Malformed JSON makes Gson throw, and
     * nothing here catches it.
     */
    private void loadResultInfo() {
        if (!StringUtils.isEmpty(resultJson) && gson != null) {
            resultInfo = gson.fromJson(resultJson, ResultInfo.class);
        }
    }

    /**
     * The arguments bundle stays empty; the data reaches the fragment through setResultJson, not
     * through arguments.
     */
    public static EkycValidationFragment newInstance() {
        Bundle args = new Bundle();
        EkycValidationFragment fragment = new EkycValidationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * backCardValid becomes true only when the message is IDG-00000000, liveness is present and
     * isFakeLiveness is false. A parse error, or null data causing a NullPointerException, is
     * caught and leaves the flag false.
     */
    private void parseRearCardResult(String rearResult) {
        try {
            ApiResponse<LivenessResult> apiCardRearInfo = new Gson().fromJson(rearResult,
                    new TypeToken<ApiResponse<LivenessResult>>() {
                    }.getType());
            if (apiCardRearInfo != null && apiCardRearInfo.getMessage() != null
                    && apiCardRearInfo.getMessage().equals("IDG-00000000")) {
                if (apiCardRearInfo.getData().getLiveness() != null && !apiCardRearInfo.getData().isFakeLiveness()) {
                    backCardValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one note per flag to the card number row, each on a new line and in red. The
     * contains check keeps a note from being added twice if this runs again.
     */
    private void showInfoErrors(boolean mCheckIdEditRequired, boolean mCheckIdNotValid,
                                boolean mDobMismatch, boolean mGenderMismatch,
                                boolean mPostCodeMismatch, boolean mInvalidDob) {
        // Only the dob, gender and post code mismatches clear this. For example, with mDobMismatch
        // and mCheckIdEditRequired both true, only the dob note is appended.
        boolean valid = true;
        if (mDobMismatch) {
            valid = false;
            String currentVal = validCardNumberView.getText().toString();
            if (!currentVal.contains(getString(R.string.id_not_match_dob))) {
                currentVal = currentVal + "\n" + getString(R.string.id_not_match_dob);
                validCardNumberView.setText(currentVal);
                validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
            }
        }

        if (mGenderMismatch) {
            valid = false;
            String currentVal = validCardNumberView.getText().toString();
            if (!currentVal.contains(getString(R.string.id_not_match_gender))) {
                currentVal = currentVal + "\n" + getString(R.string.id_not_match_gender);
                validCardNumberView.setText(currentVal);
                validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
            }
        }

        if (mPostCodeMismatch) {
            valid = false;
            String currentVal = validCardNumberView.getText().toString();
            if (!currentVal.contains(getString(R.string.id_not_match_post_code))) {
                currentVal = currentVal + "\n" + getString(R.string.id_not_match_post_code);
                validCardNumberView.setText(currentVal);
                validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
            }
        }

        // An invalid dob adds its note but leaves valid untouched, so the edit and not-valid notes
        // can still follow it.
        if (mInvalidDob) {
            String currentVal = validCardNumberView.getText().toString();
            if (!currentVal.contains(getString(R.string.invalid_dob))) {
                currentVal = currentVal + "\n" + getString(R.string.invalid_dob);
                validCardNumberView.setText(currentVal);
                validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
            }
        }


        // edit / not-valid notes are only added when no dob, gender or post code mismatch was found
        if (valid) {
            if (mCheckIdEditRequired) {
                String currentVal = validCardNumberView.getText().toString();
                if (!currentVal.contains(getString(R.string.id_edit))) {
                    currentVal = currentVal + "\n" + getString(R.string.id_edit);
                    validCardNumberView.setText(currentVal);
                    validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
                }
            }
            if (mCheckIdNotValid) {
                String currentVal = validCardNumberView.getText().toString();
                if (!currentVal.contains(getString(R.string.id_not_valid))) {
                    currentVal = currentVal + "\n" + getString(R.string.id_not_valid);
                    validCardNumberView.setText(currentVal);
                    validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
                }
            }
        }

    }

    /**
     * Runs right after showInfoErrors, so the red error code appears only when no note was
     * appended and the row had no text.
     */
    private void showEmptyCardNumberError() {
        if (StringUtils.isEmpty(validCardNumberView.getText().toString())) {
            validCardNumberView.setText(getResources().getString(R.string.str_errorCode));
            validCardNumberView.setTextColor(getResources().getColor(R.color.md_red_600));
        }
    }

    /**
     * initViews passes frontCardValid && backCardValid. For example, front true and rear false
     * shows the fake-card text in red and leaves the counter unchanged.
     */
    public void showCardValidity(boolean isOk) {
        if (!isOk) {
            validCardView.setText(R.string.rs_card_fake);
            validCardView.setTextColor(getResources().getColor(R.color.md_red_600));
        } else {
            // SdkConfig.validationPassCount is a static counter that every show* method bumps once
            // per green (passing) status. It is never reset here, so showing this screen twice adds
            // to the previous total. Each passing row adds exactly 1.
            SdkConfig.validationPassCount += 1;
            validCardView.setText(R.string.rs_card_real);
            validCardView.setTextColor(getResources().getColor(R.color.md_green_600));
        }
    }

    /**
     * Called with cardExpired only when isShowResult is true; otherwise the expiry row keeps its
     * layout text.
     */
    private void showExpireStatus(boolean mIsExpired) {
        if (mIsExpired) {
            expireCardView.setText(R.string.rs_het_han);
            expireCardView.setTextColor(getResources().getColor(R.color.md_red_600));
        } else {
            SdkConfig.validationPassCount += 1;
            expireCardView.setText(R.string.rs_con_han);
            expireCardView.setTextColor(getResources().getColor(R.color.md_green_600));
        }
    }

    /**
     * Used when the skip-check flag is set. It replaces whatever the card number row held with the
     * green valid text.
     */
    public void showValidCardNumber() {
        SdkConfig.validationPassCount += 1;
        validCardNumberView.setText(R.string.str_hop_le);
        validCardNumberView.setTextColor(getResources().getColor(R.color.md_green_600));
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * The single callback fires after the last row is drawn, so a receiver can read the final
     * validationPassCount.
     */
    public interface ResultCallback {
        void onFinished();
    }

    /**
     * isOk means the mask value was exactly "no". Then the row shows the "no" text in green; any
     * other case shows the "yes" text in red.
     */
    private void showMaskedFaceStatus(boolean isOk) {
        if (!isOk) {
            maskedFaceView.setText(R.string.ekyc_rs_yes);
            maskedFaceView.setTextColor(getResources().getColor(R.color.md_red_600));
        } else {
            SdkConfig.validationPassCount += 1;
            maskedFaceView.setText(R.string.ekyc_rs_no);
            maskedFaceView.setTextColor(getResources().getColor(R.color.md_green_600));
        }
    }

    /**
     * Reads the quality warnings from the card JSON with org.json, parsing the document again for
     * each lookup. Verdicts are derived only for message IDG-00000000 with an "object" entry. In
     * that case an absent or empty warning array makes every level GOOD; otherwise each level
     * checks its own key. For example, warnings ["id_mo_nhoe"] give id BAD and the other three
     * GOOD, adding 2 to the counter: one for the issue date row and one for the combined row.
     */
    private void showQualityStatus(String document) {
        try {
            QualityLevel idQuality = QualityLevel.NONE;
            QualityLevel issueDateQuality = QualityLevel.NONE;
            QualityLevel cornerQuality = QualityLevel.NONE;
            QualityLevel blurQuality = QualityLevel.NONE;
            try {
                // A missing "message" makes getString throw; the inner catch then leaves every
                // level NONE, and no row changes.
                String message = new JSONObject(document).getString("message");
                if (message.equals("IDG-00000000")) {
                    if (new JSONObject(document).has("object") && new JSONObject(document).getJSONObject("object") != null) {
                        JSONObject object = new JSONObject(document).getJSONObject("object");
                        if (object.has("warning") && object.getJSONArray("warning") != null && object.getJSONArray("warning").length() > 0) {
                            JSONArray listObject = object.getJSONArray("warning");
                            List<String> warnings = new ArrayList<>();
                            for (int index = 0, size = listObject.length(); index < size; index++) {
                                // Entries are stringified and empty ones dropped before matching,
                                // so keys must match exactly and are case-sensitive.
                                String warning = String.valueOf(listObject.get(index));
                                if (!StringUtils.isEmpty(warning)) {
                                    warnings.add(warning);
                                }
                            }
                            if (warnings.contains("id_mo_nhoe")) {
                                idQuality = QualityLevel.BAD;
                            } else {
                                idQuality = QualityLevel.GOOD;
                            }
                            if (warnings.contains("ngay_cap_mo_nhoe")) {
                                issueDateQuality = QualityLevel.BAD;
                            } else {
                                issueDateQuality = QualityLevel.GOOD;
                            }
                            if (warnings.contains("anh_dau_vao_mat_goc")) {
                                cornerQuality = QualityLevel.BAD;
                            } else {
                                cornerQuality = QualityLevel.GOOD;
                            }
                            if (warnings.contains("anh_dau_vao_mo_nhoe")) {
                                blurQuality = QualityLevel.BAD;
                            } else {
                                blurQuality = QualityLevel.GOOD;
                            }

                        } else {
                            // Reached when the warning key is absent or its array is empty.
                            idQuality = QualityLevel.GOOD;
                            issueDateQuality = QualityLevel.GOOD;
                            cornerQuality = QualityLevel.GOOD;
                            blurQuality = QualityLevel.GOOD;
                        }

                    }
                }
            } catch (Exception e) {
            } finally {
                // Rendering sits in finally so that levels decided before an exception are still
                // shown; NONE levels leave their views as they were.
                if (idQuality == QualityLevel.GOOD) {
                    SdkConfig.validationPassCount += 1;
                    qualityIdCardView.setText(getString(R.string.rs_quality_good));
                    qualityIdCardView.setTextColor(getResources().getColor(R.color.md_green_600));
                } else if (idQuality == QualityLevel.BAD) {
                    qualityIdCardView.setText(getString(R.string.rs_quality_mo_nhoe));
                    qualityIdCardView.setTextColor(getResources().getColor(R.color.md_red_600));
                }
                if (issueDateQuality == QualityLevel.GOOD) {
                    SdkConfig.validationPassCount += 1;
                    qualityIssueDateView.setText(R.string.rs_quality_good);
                    qualityIssueDateView.setTextColor(getResources().getColor(R.color.md_green_600));
                } else if (issueDateQuality == QualityLevel.BAD) {
                    qualityIssueDateView.setText(R.string.rs_quality_mo_nhoe);
                    qualityIssueDateView.setTextColor(getResources().getColor(R.color.md_red_600));
                }

                // The combined row needs both corner and blur GOOD to turn green; either one being
                // BAD turns it red.
                if (cornerQuality == QualityLevel.GOOD && blurQuality == QualityLevel.GOOD) {
                    SdkConfig.validationPassCount += 1;
                    moNhoeView.setText(R.string.ekyc_rs_no);
                    moNhoeView.setTextColor(getResources().getColor(R.color.md_green_600));
                } else if (cornerQuality == QualityLevel.BAD || blurQuality == QualityLevel.BAD) {
                    moNhoeView.setText(R.string.ekyc_rs_yes);
                    moNhoeView.setTextColor(getResources().getColor(R.color.md_red_600));
                }
            }
        } catch (Exception e) {
            // Catches failures thrown while rendering in finally, such as resource lookups, so
            // this method never throws.
            return;
        }
    }

    /**
     * Called only when checkBack is set, with fullyMatchFrontBack; false shows the not-same-type
     * text in red.
     */
    private void showFrontRearStatus(boolean isOK) {
        if (!isOK) {
            frontRearView.setText(R.string.rs_no_sametype);
            frontRearView.setTextColor(getResources().getColor(R.color.md_red_600));
        } else {
            SdkConfig.validationPassCount += 1;
            frontRearView.setText(R.string.rs_yes_sametype);
            frontRearView.setTextColor(getResources().getColor(R.color.md_green_600));
        }

    }

    /**
     * The views are always updated in the finally block, whatever failed while parsing.
     * eyeMessage and blurMessage stay empty when the eye-open or blur-face value is neither "yes"
     * nor "no".
     */
    private void showEyeStatus(String strLiveness, boolean mNeedRetake) {
        // Both flags start false, so a null response, a non-success message or any parse failure
        // renders the liveness and eye rows red.
        boolean isLive = false;
        boolean isOpen = false;
        String eyeMessage = "";
        String blurMessage = "";
        try {
            ApiResponse<LivenessResult> livenessResultApi = gson.fromJson(strLiveness, new TypeToken<ApiResponse<LivenessResult>>() {
            }.getType());
            // Gson returns null for empty input, so an empty liveness string lands here, leaving
            // both messages empty and both flags false.
            if (livenessResultApi == null) {
                getResources().getString(R.string.cannot_connect_server);
            } else {
                if (livenessResultApi.getMessage() != null && livenessResultApi.getMessage().equals("IDG-00000000")) {
                    try {
                        // Liveness counts only for the exact value "success". Eye open needs
                        // exactly "yes"; a "no" gives the closed text, and any other value leaves
                        // the message empty.
                        isLive = livenessResultApi.getData().getLiveness() != null && livenessResultApi.getData().getLiveness().equals("success");
                        isOpen = livenessResultApi.getData().getEyeOpen() != null && livenessResultApi.getData().getEyeOpen().equals("yes");
                        eyeMessage = isOpen ? getString(R.string.text_eye_open) : (livenessResultApi.getData().getEyeOpen() != null && livenessResultApi.getData().getEyeOpen().equals("no") ? getString(R.string.text_eye_close) : eyeMessage);
                        // Blur follows the same rule: "yes" gives the blurry text, "no" gives the
                        // good text, and anything else keeps the empty message.
                        blurMessage = livenessResultApi.getData().getBlurFace() != null && livenessResultApi.getData().getBlurFace().equals("yes") ? getString(R.string.rs_quality_mo_nhoe) : (livenessResultApi.getData().getBlurFace() != null && livenessResultApi.getData().getBlurFace().equals("no") ? getString(R.string.rs_quality_good) : blurMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        eyeMessage = getResources().getString(R.string.cannot_connect_server);
                        blurMessage = getResources().getString(R.string.cannot_connect_server);
                    }
                } else if (livenessResultApi.getMessage() != null) {
                    try {
                        eyeMessage = livenessResultApi.getData().getLivenessMsg();
                        blurMessage = livenessResultApi.getData().getLivenessMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                        blurMessage = eyeMessage = getResources().getString(R.string.cannot_connect_server);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when Gson cannot parse the string at all; both rows then show the
            // cannot-connect text.
            blurMessage = eyeMessage = getResources().getString(R.string.cannot_connect_server);
        } finally {

            /*LIVENESS FACE*/
            if (!isLive || mNeedRetake) {
                livenessFaceView.setTextColor(getResources().getColor(R.color.md_red_600));
                livenessFaceView.setText(getResources().getString(R.string.str_errorCode));
            } else {
                livenessFaceView.setTextColor(getResources().getColor(R.color.md_green_600));
                SdkConfig.validationPassCount += 1;
                livenessFaceView.setText(R.string.str_hop_le);
            }

            /*EYE OPEN*/

            if (isOpen) {

                // Only the colour depends on isOpen; the text is always set from eyeMessage below,
                // so an empty message clears the row.
                eyeOpenView.setTextColor(getResources().getColor(R.color.md_green_600));
                SdkConfig.validationPassCount += 1;
            } else {
                eyeOpenView.setTextColor(getResources().getColor(R.color.md_red_600));
            }
            eyeOpenView.setText(eyeMessage);
            blurFaceView.setText(blurMessage);
        }
    }

    /**
     * The mask row changes only for message IDG-00000000 with non-null data. A parse failure, or
     * any other outcome, leaves the view unchanged.
     */
    private void showMaskFaceResult(String dataMask) {
        try {
            ApiResponse<MaskedInfo> maskedInfo = new Gson().fromJson(dataMask,
                    new TypeToken<ApiResponse<MaskedInfo>>() {
                    }.getType());
            if (maskedInfo != null && maskedInfo.getMessage() != null
                    && maskedInfo.getMessage().equals("IDG-00000000")) {
                if (maskedInfo.getData() != null) {
                    showMaskedFaceStatus(!StringUtils.isEmpty(maskedInfo.getData().getMasked()) &&
                            maskedInfo.getData().getMasked().equals("no"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the validation flags from the raw card JSON, not from the parsed model. An early
     * return on skip-check leaves the other five flags at their earlier values, which are false on
     * the first run.
     */
    private void parseValidation(String front) {
        mCheckSkipCheck = StringUtils.isSkipCheck(front);
        if (mCheckSkipCheck) return;
        mCheckIdEditRequired = StringUtils.isIdEditRequired(front);
        mCheckIdNotValid = StringUtils.isIdNotValid(front);
        mDobMismatch = StringUtils.isDobMismatch(front);
        mGenderMismatch = StringUtils.isGenderMismatch(front);
        mPostCodeMismatch = StringUtils.isPostCodeMismatch(front);
        mInvalidDob = StringUtils.isInvalidDob(front);
    }

    /**
     * Parses the card data with the model chosen by SdkConfig.defaultDocumentType and records the
     * expiry, retake and front/back flags. It then shows rows from whatever flags are set. A null
     * or empty string skips parsing, so with fresh flags nothing is shown.
     */
    private void showCardResult(String front) {
        if (front != null && !front.isEmpty()) {
            Gson gson = new Gson();
            // checkBack is set before parsing, so identity cards get the front/rear row even when
            // the response fails to parse; that row then shows green.
            if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue()) {
                checkBack = true;
                try {
                    ApiResponse<IdCardResult> apiCardInfo = gson.fromJson(front, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    if (apiCardInfo != null && apiCardInfo.getMessage() != null && apiCardInfo.getData() != null &&
                            apiCardInfo.getMessage().equals("IDG-00000000")) {
                        isShowResult = true;
                        checkBack = true;
                        IdCardResult idCardResult = apiCardInfo.getData();
                        // Each card subtype reads its own expiry field. CMT uses the back-side
                        // warning, while the other subtypes use the front-side warning. An unknown
                        // type id leaves cardExpired false.
                        if (idCardResult.getTypeId() == CardKind.CMT.getValue()) {
                            String expireWarning = idCardResult.getBackExpireWarning();
                            if (!StringUtils.isEmpty(expireWarning) &&
                                    expireWarning.equalsIgnoreCase("yes")) {
                                cardExpired = true;
                            }
                        } else if (idCardResult.getTypeId() == CardKind.CCCD.getValue()) {
                            String expireWarning = idCardResult.getExpireWarning();
                            if (!StringUtils.isEmpty(expireWarning) &&
                                    expireWarning.equalsIgnoreCase("yes")) {
                                cardExpired = true;
                            }
                        } else if (idCardResult.getTypeId() == CardKind.CCGC.getValue()) {
                            String expireWarning = idCardResult.getExpireWarning();
                            if (!StringUtils.isEmpty(expireWarning) &&
                                    expireWarning.equalsIgnoreCase("yes")) {
                                cardExpired = true;
                            }
                        }
                    } else if (apiCardInfo != null && apiCardInfo.getMessage() != null &&
                            apiCardInfo.getMessage().equals("IDG-00010003")) {
                        // The exact front/back error text, ignoring case, clears
                        // fullyMatchFrontBack; any other first error, or a null list, sets
                        // needRetake. An empty error list throws in get(0), is caught and sets
                        // neither flag.
                        if (apiCardInfo.getErrors() != null && apiCardInfo.getErrors().get(0) != null
                                && apiCardInfo.getErrors().get(0).equalsIgnoreCase("Dau vao mat truoc va sau khong cung loai")) {
                            fullyMatchFrontBack = false;
                        } else {
                            needRetake = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
                // Military cards show the front/rear row too, but they have no error branch, so
                // that row is always green for them.
                checkBack = true;
                try {
                    ApiResponse<IdCardResult> apiCardInfo = gson.fromJson(front, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    if (apiCardInfo != null && apiCardInfo.getMessage() != null && apiCardInfo.getData() != null &&
                            apiCardInfo.getMessage().equals("IDG-00000000")) {
                        isShowResult = true;
                        String expireWarning = apiCardInfo.getData().getExpireWarning();
                        if (!StringUtils.isEmpty(expireWarning) &&
                                expireWarning.equalsIgnoreCase("yes")) {
                            cardExpired = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue()) {
                // Passports never set checkBack; initViews also hides the front/rear layout for
                // them.
                try {
                    ApiResponse<PassportResult> apiCardInfo = gson.fromJson(front, new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
                    if (apiCardInfo != null && apiCardInfo.getMessage() != null && apiCardInfo.getData() != null &&
                            apiCardInfo.getMessage().equals("IDG-00000000")) {
                        isShowResult = true;
                        String expireWarning = apiCardInfo.getData().getExpireWarning();
                        if (!StringUtils.isEmpty(expireWarning) &&
                                expireWarning.equalsIgnoreCase("yes")) {
                            cardExpired = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
                // Driver licences are read with the front-side card model and, like passports,
                // skip the front/rear row.
                try {
                    ApiResponse<IdCardFrontResult> apiCardInfo = gson.fromJson(front, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                    }.getType());
                    if (apiCardInfo != null && apiCardInfo.getMessage() != null && apiCardInfo.getData() != null &&
                            apiCardInfo.getMessage().equals("IDG-00000000")) {
                        isShowResult = true;
                        String expireWarning = apiCardInfo.getData().getExpireWarning();
                        if (!StringUtils.isEmpty(expireWarning) &&
                                expireWarning.equalsIgnoreCase("yes")) {
                            cardExpired = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every document type after its branch, even when the card parse failed, so
            // the notes come from the raw text alone.
            parseValidation(front);

        }
        if (isShowResult) {
            // cardExpired becomes true when the server's expire warning is "yes". Passing true
            // makes showExpireStatus show rs_het_han in red and skip the validationPassCount
            // increment.
            showExpireStatus(cardExpired);
            // A skipped check shows the green valid text; otherwise the notes are appended and an
            // empty row falls back to the error code.
            if (!mCheckSkipCheck) {
                showInfoErrors(mCheckIdEditRequired, mCheckIdNotValid, mDobMismatch, mGenderMismatch, mPostCodeMismatch, mInvalidDob);
                showEmptyCardNumberError();
            } else {
                showValidCardNumber();
            }
        }
        if (checkBack) {
            showFrontRearStatus(fullyMatchFrontBack);
        }
    }

    /**
     * Runs three independent checks on the same response. For example, with message IDG-00000000,
     * a non-null liveness, isFakeLiveness false and isFaceSwapping true, both frontCardValid and
     * needRetake become true.
     */
    private void parseLivenessFront(String cardResult) {
        try {
            if (!StringUtils.isEmpty(cardResult)) {
                ApiResponse<LivenessResult> livenessCardResultApi = new Gson().fromJson(cardResult,
                        new TypeToken<ApiResponse<LivenessResult>>() {
                        }.getType());
                if (livenessCardResultApi != null && livenessCardResultApi.getMessage() != null
                        && livenessCardResultApi.getMessage().equals("IDG-00000000")) {
                    // Null data throws here, before the face-swap check. The outer catch then
                    // leaves both flags unchanged.
                    if (livenessCardResultApi.getData().getLiveness() != null && !livenessCardResultApi.getData().isFakeLiveness()) {
                        frontCardValid = true;
                    }
                }
                if (livenessCardResultApi != null && livenessCardResultApi.getMessage() != null
                        && livenessCardResultApi.getMessage().equals("IDG-00000000")) {
                    if (livenessCardResultApi.getData() != null &&
                            livenessCardResultApi.getData().isFaceSwapping()) {
                        needRetake = true;
                    }
                }
                // Message IDG-00010003 on the front liveness result also forces the face liveness
                // row red later on.
                if (livenessCardResultApi != null && livenessCardResultApi.getMessage() != null
                        && livenessCardResultApi.getMessage().equals("IDG-00010003")) {
                    needRetake = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_ekyc_validation;
    }

    @Override
    protected void initViews(View v) {
        // Must come first, because every later step reads resultInfo.
        loadResultInfo();
        frontRearView = v.findViewById(R.id.tv_front_rear_card);
        moNhoeView = v.findViewById(R.id.tv_mo_nhoe);
        qualityIdCardView = v.findViewById(R.id.tv_quality_id_card);
        qualityIssueDateView = v.findViewById(R.id.tv_quality_issue_date);
        expireCardView = v.findViewById(R.id.tv_expire_card);
        validCardView = v.findViewById(R.id.tv_valid_card);
        validCardNumberView = v.findViewById(R.id.tv_valid_card_number);
        livenessFaceView = v.findViewById(R.id.tv_liveness_face);
        maskedFaceView = v.findViewById(R.id.tv_masked_face);
        eyeOpenView = v.findViewById(R.id.tv_eye_open);
        blurFaceView = v.findViewById(R.id.tv_blur_face);

        LinearLayout layout = v.findViewById(R.id.llTradeMark);
        frontRearCardLayout = v.findViewById(R.id.llFrontRearCard);
        // Document types other than these four keep the visibility set in the layout.
        if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue() ||
                SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
            frontRearCardLayout.setVisibility(View.GONE);
        } else if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() ||
                SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
            frontRearCardLayout.setVisibility(View.VISIBLE);
        }

        if (resultInfo != null) {
            parseLivenessFront(resultInfo.getLiveness_card_front_result());
            // Types outside these four leave backCardValid false, so the card validity row ends up
            // red.
            if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue() ||
                    SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
                backCardValid = true;
            } else if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() ||
                    SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
                parseRearCardResult(resultInfo.getLiveness_card_rear_result());
            }
            // Both steps read the same info result. showCardResult must run before showEyeStatus
            // because it can set needRetake.
            showCardResult(resultInfo.getInfo_result());
            showQualityStatus(resultInfo.getInfo_result());
            // Both card flags are final by this point, because the front and rear parses already
            // ran above.
            if (frontCardValid && backCardValid) {
                showCardValidity(true);
            } else {
                showCardValidity(false);
            }
            // needRetake is passed by value, so it reflects every flag set by the steps above.
            showEyeStatus(resultInfo.getLiveness_result(), needRetake);
            showMaskFaceResult(resultInfo.getMask_face_result());
            // Without a listener, the screen still renders; only the notification is skipped.
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

}
