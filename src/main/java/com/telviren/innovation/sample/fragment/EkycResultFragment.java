/*
 * Shows the outcome of an identity check: text fields read from a scanned document, per-field
 * confidence icons, a face comparison verdict, a QR cross-check for identity cards, and the
 * captured images with a larger preview. The caller passes one JSON string through setInfoResult
 * before the view is built. initViews then parses it, picks the identity, passport or
 * driver-license section from SdkConfig, loads saved bitmaps and fills the screen. handleOcrResult
 * must run before showCompareResult and showVersionInfo, because it sets hasWarning and stores the
 * scan JSON that the binding helpers re-parse, and showCompareResult records the server version
 * that is printed last.
 */
package com.telviren.innovation.sample.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.model.ResultInfo;
import com.telviren.innovation.sample.common.ImageUtils;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import kyc.enums.ProcessMode;
import app.ekyc.enums.YesNo;
import kyc.model.ApiResponse;
import kyc.model.FaceDetectResult;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.PassportResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are kept in fields so that helpers called after initViews can update them. The
 * fields stay null until initViews has looked them up, so no private helper may run before that.
 */
public class EkycResultFragment extends BaseFragment {
    /**
     * Kept so that bindResultField can find a text view by its ID long after initViews has
     * returned.
     */
    private View rootView;

    private Button exitButton;
    private RelativeLayout titleLayout;

    private LinearLayout identityLayout, qrResultLayout, livenessLayout, validDateLayout;
    private TextView errorText;
    private TextView compareResultText;
    private TextView qrResultText;
    private TextView sdkVersionText, serverVersionText;
    /**
     * HTML form of the ID number, rebuilt by bindResultField whenever it reads the "id" key.
     * Characters whose confidence falls below SdkConfig.matchThreshold are wrapped in a colored
     * font tag. The field stays empty until that call.
     */
    private String idHtml = "";

    private LinearLayout passportLayout, passportLivenessLayout;
    private TextView passportErrorText;
    private TextView passportCompareResult;

    private LinearLayout driverLayout, driverLivenessLayout;
    private TextView driverErrorText;
    private TextView driverCompareResult;

    /**
     * Placeholder loaded from resources in initViews. bindResultField shows it when a key is
     * missing or empty, or when the JSON cannot be parsed, and it also keeps the ID view from
     * being replaced by HTML.
     */
    private String unknownMessage = "";

    private RoundedImageView frontReviewImage;
    private RoundedImageView rearReviewImage;
    private RelativeLayout resultLayout, reviewLayout;
    private CircleImageView previewPortraitImage;
    private RoundedImageView previewImage, rearImage, frontImage;
    private CircleImageView portraitImage, portraitReviewImage;
    private Button backButton;

    /**
     * The three captured images, stored by loadReviewImages so the click listener can place them
     * into the large preview later. Any of them may be null; for example, the portrait is null in
     * process modes other than the two that loadReviewImages handles.
     */
    private Bitmap portraitBitmap, frontBitmap, rearBitmap;
    /**
     * Raw JSON passed in through setInfoResult. It must be set before initViews, because
     * parseResultInfo reads it at the start of view setup.
     */
    private String infoResult;
    /**
     * Scan JSON stored by handleOcrResult so that bindResultField and the icon helpers can each
     * parse it again. After a failed or unreadable scan it holds an alert string from resources
     * instead.
     */
    private String ocrResultJson = "";

    /**
     * Starts as an empty ResultInfo so that later getters have an object even when no JSON was
     * supplied. parseResultInfo replaces it with the parsed result.
     */
    private ResultInfo resultInfo = new ResultInfo();

    private ImageView idProbIcon, nameProbIcon;
    private ImageView birthDayProbIcon, recentLocationProbIcon;
    private ImageView issueDateProbIcon, originLocationProbIcon;
    private ImageView validDateProbIcon;

    private ImageView passportIdProbIcon, passportNameProbIcon;
    private ImageView passportGenderProbIcon, passportBirthDayProbIcon;
    private ImageView passportBirthPlaceProbIcon, passportIssueDateProbIcon;
    private ImageView passportOriginLocationIcon, passportValidDateIcon;

    private ImageView driverIdProbIcon, driverNameProbIcon;
    private ImageView driverGenderProbIcon, driverBirthDayProbIcon;
    private ImageView driverBirthPlaceProbIcon, driverIssueDateProbIcon;
    private ImageView driverOriginLocationProbIcon, driverValidDateProbIcon;
    private ImageView driverRankProbIcon;

    /**
     * Set only when the scan response carries the message code "IDG-00010003", and then only to
     * what StringUtils.checkWarning returns. When it is true, initViews overwrites all three
     * status texts with the document photo message.
     */
    private boolean hasWarning = false;
    /**
     * Filled by showCompareResult from the comparison response and printed by showVersionInfo. It
     * stays empty when the response has no version or cannot be parsed.
     */
    private String serverVersion = "";

    /**
     * Attaches an empty Bundle. The result data does not travel in the arguments; it arrives
     * through setInfoResult.
     */
    public static EkycResultFragment newInstance() {
        Bundle args = new Bundle();
        EkycResultFragment fragment = new EkycResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_ekyc_result;
    }

    /**
     * Order matters here. The JSON is parsed first, then the views are looked up, the visible
     * section is chosen and the images are loaded, and only after that are the results bound,
     * because the binding helpers write into views found above. If the parsed info has no scan
     * data, the status, field and comparison views keep their layout defaults and the version
     * lines stay unfilled.
     */
    @Override
    protected void initViews(View view) {
        parseResultInfo();

        rootView = view;
        unknownMessage = getString(R.string.unknown_msg);

        resultLayout = view.findViewById(R.id.resultLayout);
        exitButton = view.findViewById(R.id.btnExit);
        titleLayout = view.findViewById(R.id.rlTitleResult);
        // The title bar shows only in the STANDARD process mode; every other mode hides it.
        if (SdkConfig.sdkVersion == ProcessMode.STANDARD.getValue()){
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        identityLayout = view.findViewById(R.id.viewIndentity);
        LinearLayout errorLayout = view.findViewById(R.id.viewError);
        errorText = view.findViewById(R.id.tvError);
        TextView idTextView = view.findViewById(R.id.tv_id);
        TextView nameTextView = view.findViewById(R.id.tv_name);
        TextView birthDayTextView = view.findViewById(R.id.tv_birth_day);
        TextView recentLocationTextView = view.findViewById(R.id.tv_recent_location);
        TextView genderTextView = view.findViewById(R.id.tv_gender);
        TextView issueDateTextView = view.findViewById(R.id.tv_issue_date);
        TextView issuePlaceTextView = view.findViewById(R.id.tv_issue_place);
        compareResultText = view.findViewById(R.id.tv_compare_result);
        TextView checkLiveIdTextView = view.findViewById(R.id.tv_check_live_id);
        TextView addFaceIdTextView = view.findViewById(R.id.tv_add_face_id);
        qrResultText = view.findViewById(R.id.tv_result_qr_id);
        TextView validDateIdTextView = view.findViewById(R.id.tv_valid_date_id);

        idProbIcon = view.findViewById(R.id.img_id_prob);
        nameProbIcon = view.findViewById(R.id.img_name_prob);
        birthDayProbIcon = view.findViewById(R.id.img_birth_day_prob);
        recentLocationProbIcon = view.findViewById(R.id.img_recent_location);
        issueDateProbIcon = view.findViewById(R.id.img_issue_date_prob);
        originLocationProbIcon = view.findViewById(R.id.img_origin_location);

        validDateProbIcon = view.findViewById(R.id.img_valid_date_id_prob);

        LinearLayout addFaceIdLayout = view.findViewById(R.id.llAddFaceId);
        livenessLayout = view.findViewById(R.id.llLivenessId);
        LinearLayout compareIdLayout = view.findViewById(R.id.llCompareId);
        qrResultLayout = view.findViewById(R.id.llResultQRCodeId);
        validDateLayout = view.findViewById(R.id.llValidDate);

        // Hidden by default. The identity branch below shows it again only when QR scanning is
        // enabled and the card is the CCGC variant.
        qrResultLayout.setVisibility(View.GONE);
        sdkVersionText = view.findViewById(R.id.tv_version_sdk);
        serverVersionText = view.findViewById(R.id.tv_version_server);

        passportLayout = view.findViewById(R.id.viewPassport);
        LinearLayout passportErrorLayout = view.findViewById(R.id.viewErrorPassport);
        passportErrorText = view.findViewById(R.id.tvErrorPassport);
        TextView idPassportTextView = view.findViewById(R.id.tv_id_passport);
        TextView namePassportTextView = view.findViewById(R.id.tv_name_passport);
        TextView genderPassportTextView = view.findViewById(R.id.tv_gender_passport);
        TextView birthDayPassportTextView = view.findViewById(R.id.tv_birth_day_passport);
        TextView birthPlacePassportTextView = view.findViewById(R.id.tv_birth_place_passport);
        TextView issueDatePassportTextView = view.findViewById(R.id.tv_issue_date_passport);
        TextView validDatePassportTextView = view.findViewById(R.id.tv_valid_date_passport);
        TextView issuePlacePassportTextView = view.findViewById(R.id.tv_issue_place_passport);

        passportCompareResult = view.findViewById(R.id.tv_compare_result_passport);
        TextView checkLivePassportTextView = view.findViewById(R.id.tv_check_live_passport);
        TextView addFacePassportTextView = view.findViewById(R.id.tv_add_face_passport);

        passportIdProbIcon = view.findViewById(R.id.img_id_passport_prob);
        passportNameProbIcon = view.findViewById(R.id.img_name_passport_prob);
        passportGenderProbIcon = view.findViewById(R.id.img_gender_passport_prob);
        passportBirthDayProbIcon = view.findViewById(R.id.img_birth_day_passport_prob);
        passportBirthPlaceProbIcon = view.findViewById(R.id.img_birth_place_passport_prob);
        passportIssueDateProbIcon = view.findViewById(R.id.img_issue_date_passport_prob);
        passportOriginLocationIcon = view.findViewById(R.id.img_origin_location_passport_prob);
        passportValidDateIcon = view.findViewById(R.id.img_valid_date_passport_prob);

        passportLivenessLayout = view.findViewById(R.id.llLivenessPassport);
        LinearLayout addFacePassportLayout = view.findViewById(R.id.llAddFacePassport);
        LinearLayout comparePassportLayout = view.findViewById(R.id.llComparePassport);

        driverLayout = view.findViewById(R.id.viewDriver);
        LinearLayout driverErrorLayout = view.findViewById(R.id.viewErrorDriver);
        driverErrorText = view.findViewById(R.id.tvErrorDriver);
        TextView idDriverTextView = view.findViewById(R.id.tv_id_driver);
        TextView nameDriverTextView = view.findViewById(R.id.tv_name_driver);
        TextView genderDriverTextView = view.findViewById(R.id.tv_gender_driver);
        TextView birthDayDriverTextView = view.findViewById(R.id.tv_birth_day_driver);
        TextView birthPlaceDriverTextView = view.findViewById(R.id.tv_birth_place_driver);
        TextView issueDateDriverTextView = view.findViewById(R.id.tv_issue_date_driver);
        TextView validDateDriverTextView = view.findViewById(R.id.tv_valid_date_driver);
        TextView issuePlaceDriverTextView = view.findViewById(R.id.tv_issue_place_driver);
        driverCompareResult = view.findViewById(R.id.tv_compare_result_driver);
        TextView checkLiveDriverTextView = view.findViewById(R.id.tv_check_live_driver);
        TextView addFaceDriverTextView = view.findViewById(R.id.tv_add_face_driver);
        TextView rankDriverTextView = view.findViewById(R.id.tv_rank_driver);

        driverIdProbIcon = view.findViewById(R.id.img_id_driver_prob);
        driverNameProbIcon = view.findViewById(R.id.img_name_driver_prob);
        driverGenderProbIcon = view.findViewById(R.id.img_gender_driver_prob);
        driverBirthDayProbIcon = view.findViewById(R.id.img_birth_day_driver_prob);
        driverBirthPlaceProbIcon = view.findViewById(R.id.img_birth_place_driver_prob);
        driverIssueDateProbIcon = view.findViewById(R.id.img_issue_date_driver_prob);
        driverOriginLocationProbIcon = view.findViewById(R.id.img_origin_location_driver_prob);
        driverValidDateProbIcon = view.findViewById(R.id.img_valid_date_driver_prob);
        driverRankProbIcon = view.findViewById(R.id.img_rank_driver_prob);

        driverLivenessLayout = view.findViewById(R.id.llLivenessDriver);
        LinearLayout addFaceDriverLayout = view.findViewById(R.id.llAddFaceDriver);
        LinearLayout compareDriverLayout = view.findViewById(R.id.llCompareDriver);

        frontReviewImage = view.findViewById(R.id.imgFrontReview);
        rearReviewImage = view.findViewById(R.id.imgRearReview);
        portraitReviewImage = view.findViewById(R.id.imgPortraitReview);

        LinearLayout tradeMarkLayout = view.findViewById(R.id.llTradeMark);
        reviewLayout = view.findViewById(R.id.reviewLayout);
        backButton = view.findViewById(R.id.btnBack);
        previewPortraitImage = view.findViewById(R.id.imgPreviewPortrait);
        previewImage = view.findViewById(R.id.imgPreview);
        rearImage = view.findViewById(R.id.imgRear);
        frontImage = view.findViewById(R.id.imgFront);
        portraitImage = view.findViewById(R.id.imgPortrait);

        bindClickListeners();

        // Military cards share the identity section. If the configured type matches none of the
        // three branches, the sections keep the visibility set in the layout XML.
        if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() || SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
            identityLayout.setVisibility(View.VISIBLE);
            passportLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.GONE);
            // Both settings must hold for the QR row to appear. showQrResult still writes its text
            // even when the row stays hidden.
            if (SdkConfig.enableScanQrCcgc == YesNo.YES.getValue() && SdkConfig.identityType == CardVariant.CCGC.getValue()) {
                qrResultLayout.setVisibility(View.VISIBLE);
            }
        } else if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue()) {
            identityLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.VISIBLE);
            driverLayout.setVisibility(View.GONE);
        } else if (SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
            identityLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.VISIBLE);
        }

        // Unlike the section choice above, the valid date row needs a plain identity card of the
        // CCGC variant. Military cards hide it.
        if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() &&
            SdkConfig.identityType == CardVariant.CCGC.getValue()) {
            validDateLayout.setVisibility(View.VISIBLE);
        } else {
            validDateLayout.setVisibility(View.GONE);
        }

        hideResultLayouts();
        loadReviewImages();

        // Results are bound only when the parsed info holds scan data. The document photo message
        // is applied after handleOcrResult so that it replaces whatever status text that method
        // set. showVersionInfo comes after showCompareResult because the latter fills
        // serverVersion.
        if (resultInfo != null && !StringUtils.isEmpty(resultInfo.getInfo_result())) {
            handleOcrResult(resultInfo.getInfo_result());
            if (hasWarning) {
                showDocumentPhotoError();
            }
            showCompareResult(resultInfo.getCompare_result());
            showVersionInfo(serverVersion);
        }
    }

    /**
     * Uses the gson field, which is initialized when the fragment object is constructed, so it is
     * ready this early. When infoResult is empty, resultInfo keeps its empty default. A JSON null
     * literal yields null, and initViews checks for that case.
     */
    private void parseResultInfo() {
        if (!StringUtils.isEmpty(infoResult) && gson != null) {
            resultInfo = gson.fromJson(infoResult, ResultInfo.class);
        }
    }

    /**
     * Hides the liveness row in each of the three sections; no code in this class makes these rows
     * visible again.
     */
    private void hideResultLayouts() {
        livenessLayout.setVisibility(View.GONE);
        passportLivenessLayout.setVisibility(View.GONE);
        driverLivenessLayout.setVisibility(View.GONE);
    }

    /**
     * All eight clickable views share one listener that dispatches on the view ID.
     */
    private void bindClickListeners() {
        exitButton.setOnClickListener(clickListener);
        frontReviewImage.setOnClickListener(clickListener);
        rearReviewImage.setOnClickListener(clickListener);
        portraitReviewImage.setOnClickListener(clickListener);
        rearImage.setOnClickListener(clickListener);
        frontImage.setOnClickListener(clickListener);
        portraitImage.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
    }

    /**
     * The fragment switches between two screens: resultLayout, which holds the fields and
     * thumbnails, and reviewLayout, which holds a large preview. Tapping a review thumbnail
     * switches to the review screen, btnBack switches back, and the thumbnails inside the review
     * screen change which image the preview shows. previewImage shows the front or rear card
     * image, while previewPortraitImage is a circular view that already holds the portrait set by
     * loadReviewImages.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Finishes the whole host activity, not just this fragment. getActivity returns
                // null when the fragment is detached, and in that case nothing happens.
                case R.id.btnExit:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;

                case R.id.imgFrontReview:
                    previewPortraitImage.setVisibility(View.GONE);
                    previewImage.setImageBitmap(frontBitmap);
                    previewImage.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.imgRearReview:
                    previewPortraitImage.setVisibility(View.GONE);
                    previewImage.setImageBitmap(rearBitmap);
                    previewImage.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    break;

                // No bitmap is set here because loadReviewImages has already put the portrait into
                // previewPortraitImage.
                case R.id.imgPortraitReview:
                    previewImage.setVisibility(View.GONE);
                    previewPortraitImage.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.btnBack:
                    resultLayout.setVisibility(View.VISIBLE);
                    reviewLayout.setVisibility(View.GONE);
                    break;

                case R.id.imgRear:
                    previewImage.setImageBitmap(rearBitmap);
                    previewImage.setVisibility(View.VISIBLE);
                    previewPortraitImage.setVisibility(View.GONE);
                    break;

                case R.id.imgFront:
                    previewImage.setImageBitmap(frontBitmap);
                    previewImage.setVisibility(View.VISIBLE);
                    previewPortraitImage.setVisibility(View.GONE);
                    break;

                case R.id.imgPortrait:
                    previewImage.setImageBitmap(portraitBitmap);
                    previewImage.setVisibility(View.GONE);
                    previewPortraitImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Writes the same red message into the status texts of all three sections, including the
     * hidden ones, so no document-type check is needed.
     */
    private void showDocumentPhotoError() {
        errorText.setText(getResources().getString(R.string.document_photo));
        errorText.setTextColor(getResources().getColor(R.color.md_red_600));

        passportErrorText.setText(getString(R.string.document_photo));
        passportErrorText.setTextColor(getResources().getColor(R.color.md_red_600));

        driverErrorText.setText(getString(R.string.document_photo));
        driverErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
    }

    /**
     * One Gson instance is shared by parseResultInfo, showCompareResult and handleOcrResult. Its
     * initializer runs when the object is constructed, before any lifecycle call, even though the
     * field is declared down here.
     */
    private Gson gson = new Gson();

    /**
     * Parses ocrResultJson again on every call, reads jsonKey from its "object" member, and writes
     * the text into the view with viewId under rootView. A parse failure, a missing key or an
     * empty value each shows unknownMessage. For the "id" key it also builds idHtml and sets
     * idProbIcon. For example, the ID "123" with id_probs [0.9,0.4,0.95] and a threshold of 0.5
     * gives "1", a colored "2" and "3", and the icon shows not correct because one value is below
     * the threshold.
     */
    private void bindResultField(int viewId, String jsonKey) {
        String value;
        try {
            JSONObject jsonObject = new JSONObject(ocrResultJson);
            value = jsonObject.getJSONObject("object").getString(jsonKey);

            if (jsonKey.equals("id")) {
                // getString returns the array's JSON text, such as "[0.9,0.4]". The substring
                // drops the first and last characters, leaving "0.9,0.4" to be split into one
                // value per ID character.
                String idProbsText = jsonObject.getJSONObject("object").getString("id_probs");
                String idProbs = idProbsText.substring(1, idProbsText.length() - 1);

                String[] ids = idProbs.split(",");
                // Splitting on the empty pattern gives one element per character. If a leading
                // empty element appears, it is dropped below so that each character's index lines
                // up with its probability.
                String[] idArr = value.split("");

                if (idArr[0].trim().equals("")) {
                    idArr = Arrays.copyOfRange(idArr, 1, idArr.length);
                }
                List<String> listIdsProb = new ArrayList<String>();

                if (ids.length > 0) {
                    idHtml = "";
                    // Character i is paired with probability i. The ID HTML is rebuilt from
                    // scratch on each call rather than appended to the previous text.
                    for (int i = 0; i < idArr.length; i++) {
                        listIdsProb.add(ids[i]);
                        if (Double.parseDouble(listIdsProb.get(i)) < SdkConfig.matchThreshold) {
                            idArr[i] = "<font color=\"#ff3d00\">" + idArr[i] + "</font>";
                        }
                        idHtml += idArr[i];
                    }

                    // The icon starts as correct and flips to not correct at the first probability
                    // below the threshold. If a value fails to parse, the icon keeps whichever
                    // image was last set.
                    try {
                        idProbIcon.setImageResource(R.mipmap.ic_correct);
                        for (int j = 0; j < listIdsProb.size(); j++) {
                            if (Double.parseDouble(listIdsProb.get(j)) < SdkConfig.matchThreshold) {
                                idProbIcon.setImageResource(R.mipmap.ic_not_correct);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty value is shown as the unknown placeholder. This also stops the HTML
            // replacement below from running for that view.
            if (value.equals("")) {
                value = unknownMessage;
            }
        } catch (Exception e) {
            value = unknownMessage;
        }

        try {
            TextView textView = rootView.findViewById(viewId);
            textView.setText(value);
            // For a read ID, the plain text just set is replaced by the colored HTML. The
            // API-level check picks the flags-based fromHtml on Android N and later, and the
            // one-argument form before that.
            if (viewId == R.id.tv_id && !value.equals(unknownMessage)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    rootView.<TextView>findViewById(viewId).setText(Html.fromHtml(idHtml, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    rootView.<TextView>findViewById(viewId).setText(Html.fromHtml(idHtml));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the identity card's confidence icons from single probabilities under "object". A field
     * counts as correct only when its key exists and its value is at least
     * SdkConfig.matchThreshold, so a missing key shows not correct. The ID icon is set in
     * bindResultField instead, and the issue date goes through setIssueDateIcon. A JSON error ends
     * the method, leaving any later icons as they were.
     */
    private void bindIdCardProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(ocrResultJson);
            JSONObject objectData = jsonObject.getJSONObject("object");

            if (objectData != null) {
                if (objectData.has("name_prob") && objectData.getDouble("name_prob") >= SdkConfig.matchThreshold) {
                    nameProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    nameProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("issue_place_prob") && jsonObject.getJSONObject("object").getDouble("issue_place_prob") >= SdkConfig.matchThreshold) {
                    originLocationProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    originLocationProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                setIssueDateIcon(jsonObject, issueDateProbIcon);

                if (objectData.has("valid_date_prob") && objectData.getDouble("valid_date_prob") >= SdkConfig.matchThreshold) {
                    validDateProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    validDateProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("recent_location_prob") && objectData.getDouble("recent_location_prob") >= SdkConfig.matchThreshold) {
                    recentLocationProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    recentLocationProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("birth_day_prob") && objectData.getDouble("birth_day_prob") >= SdkConfig.matchThreshold) {
                    birthDayProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    birthDayProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same threshold rule as the identity card icons to the passport fields. Here the
     * ID icon comes from the single "id_prob" value, and the issue place probability drives the
     * origin location icon.
     */
    private void bindPassportProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(ocrResultJson);
            JSONObject objectData = jsonObject.getJSONObject("object");

            if (objectData != null) {
                if (objectData.has("id_prob") && objectData.getDouble("id_prob") >= SdkConfig.matchThreshold) {
                    passportIdProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportIdProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("name_prob") && objectData.getDouble("name_prob") >= SdkConfig.matchThreshold) {
                    passportNameProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportNameProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("gender_prob") && objectData.getDouble("gender_prob") >= SdkConfig.matchThreshold) {
                    passportGenderProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportGenderProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("birth_day_prob") && objectData.getDouble("birth_day_prob") >= SdkConfig.matchThreshold) {
                    passportBirthDayProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportBirthDayProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("birth_place_prob") && objectData.getDouble("birth_place_prob") >= SdkConfig.matchThreshold) {
                    passportBirthPlaceProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportBirthPlaceProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                setIssueDateIcon(jsonObject, passportIssueDateProbIcon);

                if (objectData.has("valid_date_prob") && objectData.getDouble("valid_date_prob") >= SdkConfig.matchThreshold) {
                    passportValidDateIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportValidDateIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("issue_place_prob") && objectData.getDouble("issue_place_prob") >= SdkConfig.matchThreshold) {
                    passportOriginLocationIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    passportOriginLocationIcon.setImageResource(R.mipmap.ic_not_correct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same threshold rule to driver licenses. The birth place icon follows
     * "recent_location_prob", in step with the "recent_location" key that handleOcrResult binds
     * into the birth place row.
     */
    private void bindDriverProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(ocrResultJson);
            JSONObject objectData = jsonObject.getJSONObject("object");

            if (objectData != null) {
                if (objectData.has("id_prob") && objectData.getDouble("id_prob") >= SdkConfig.matchThreshold) {
                    driverIdProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverIdProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("name_prob") && objectData.getDouble("name_prob") >= SdkConfig.matchThreshold) {
                    driverNameProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverNameProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("gender_prob") && objectData.getDouble("gender_prob") >= SdkConfig.matchThreshold) {
                    driverGenderProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverGenderProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("birth_day_prob") && objectData.getDouble("birth_day_prob") >= SdkConfig.matchThreshold) {
                    driverBirthDayProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverBirthDayProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                setIssueDateIcon(jsonObject, driverIssueDateProbIcon);

                if (objectData.has("valid_date_prob") && objectData.getDouble("valid_date_prob") >= SdkConfig.matchThreshold) {
                    driverValidDateProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverValidDateProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("issue_place_prob") && objectData.getDouble("issue_place_prob") >= SdkConfig.matchThreshold) {
                    driverOriginLocationProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverOriginLocationProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                if (objectData.has("recent_location_prob") && objectData.getDouble("recent_location_prob") >= SdkConfig.matchThreshold) {
                    driverBirthPlaceProbIcon.setImageResource(R.mipmap.ic_correct);
                } else {
                    driverBirthPlaceProbIcon.setImageResource(R.mipmap.ic_not_correct);
                }

                // Unlike the other icons, a missing "rank_prob" hides the rank icon instead of
                // marking it not correct. INVISIBLE keeps the icon's space in the row.
                if (objectData.has("rank_prob") && objectData.getDouble("rank_prob") >= SdkConfig.matchThreshold) {
                    driverRankProbIcon.setVisibility(View.VISIBLE);
                    driverRankProbIcon.setImageResource(R.mipmap.ic_correct);
                } else if (objectData.has("rank_prob") && objectData.getDouble("rank_prob") < SdkConfig.matchThreshold) {
                    driverRankProbIcon.setVisibility(View.VISIBLE);
                    driverRankProbIcon.setImageResource(R.mipmap.ic_not_correct);
                } else {
                    driverRankProbIcon.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the per-character "issue_date_probs" array: the icon is correct only if every entry
     * is at least the threshold, so an empty array also counts as correct. Without the array it
     * falls back to the single "issue_date_prob" value. If neither key exists, or parsing fails,
     * the icon is left unchanged.
     */
    private void setIssueDateIcon(JSONObject jsonObject, ImageView imageView) {
        try {
            if (jsonObject.getJSONObject("object").has("issue_date_probs")) {
                boolean allProbsGreaterThanThreshold = true;
                JSONArray arr = jsonObject.getJSONObject("object").getJSONArray("issue_date_probs");
                for (int i = 0; i < arr.length(); i++) {
                    // Going through String.valueOf lets both numbers and numeric strings in the
                    // array parse as doubles.
                    double probValue = Double.parseDouble(String.valueOf(arr.get(i)));
                    if (probValue < SdkConfig.matchThreshold) {
                        allProbsGreaterThanThreshold = false;
                        break;
                    }
                }
                if (allProbsGreaterThanThreshold) {
                    imageView.setImageResource(R.mipmap.ic_correct);
                } else {
                    imageView.setImageResource(R.mipmap.ic_not_correct);
                }
            } else if (jsonObject.getJSONObject("object").has("issue_date_prob")) {
                if (jsonObject.getJSONObject("object").getDouble("issue_date_prob") >= SdkConfig.matchThreshold) {
                    imageView.setImageResource(R.mipmap.ic_correct);
                } else {
                    imageView.setImageResource(R.mipmap.ic_not_correct);
                }
            }
        } catch (Exception e) {
            // No action needed, just ignore the exception
        }
    }

    /**
     * Reads the saved preview images from files located by ImageUtils.getImagePath and stores them
     * in the bitmap fields for the click listener. The portrait file depends on the process mode:
     * STANDARD uses the portrait preview, ADVANCED uses the far portrait preview, and any other
     * mode leaves the portrait null. Rear thumbnails are shown for identity and military cards and
     * hidden for passports and driver licenses.
     */
    private void loadReviewImages() {
        Bitmap frontCorrectedImg = ImageUtils.loadBitmap(ImageUtils.getImagePath(getContext(), "front_preview"));
        Bitmap rearCorrectedImg = ImageUtils.loadBitmap(ImageUtils.getImagePath(getContext(), "rear_preview"));
        Bitmap portraitCorrectedImg = null;
        if (SdkConfig.sdkVersion == ProcessMode.STANDARD.getValue()) {
            portraitCorrectedImg = ImageUtils.loadBitmap(ImageUtils.getImagePath(getContext(), "portrait_preview"));
        } else if (SdkConfig.sdkVersion == ProcessMode.ADVANCED.getValue()){
            portraitCorrectedImg = ImageUtils.loadBitmap(ImageUtils.getImagePath(getContext(), "far_portrait_preview"));
        }

        frontBitmap = frontCorrectedImg;
        rearBitmap = rearCorrectedImg;
        portraitBitmap = portraitCorrectedImg;

        frontReviewImage.setImageBitmap(frontCorrectedImg);
        rearReviewImage.setImageBitmap(rearCorrectedImg);
        rearImage.setImageBitmap(rearCorrectedImg);

        if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() || SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
            rearReviewImage.setVisibility(View.VISIBLE);
            rearImage.setVisibility(View.VISIBLE);
        } else if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue() || SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
            rearReviewImage.setVisibility(View.GONE);
            rearImage.setVisibility(View.GONE);
        }

        // The portrait bitmap may be null. Setting null clears these image views instead of
        // failing.
        portraitReviewImage.setImageBitmap(portraitCorrectedImg);
        frontImage.setImageBitmap(frontCorrectedImg);
        portraitImage.setImageBitmap(portraitCorrectedImg);
        previewPortraitImage.setImageBitmap(portraitCorrectedImg);
    }

    /**
     * Prints whatever showCompareResult stored in serverVersion, so the server line is empty when
     * that response had no version or could not be parsed.
     */
    private void showVersionInfo(String serverVersion) {
        serverVersionText.setText(String.format(getString(R.string.ekyc_version_server), serverVersion));
        sdkVersionText.setText(String.format(getString(R.string.ekyc_version_sdk), "3.0.6.1"));
    }

    /**
     * Parses the face comparison JSON and writes one message into the compare views of all three
     * sections. The text turns green only when the message code is "IDG-00000000" and the data
     * message equals "MATCH" ignoring case; every other path turns it red. The finally block sets
     * the text on every path, including caught exceptions. Otherwise the text is the data result,
     * or a resource message when the data is missing or unreadable.
     */
    private void showCompareResult(String compareResult) {
        boolean isMatched = false;
        try {
            // Gson returns null for a null or empty string, and that null takes the
            // cannot_connect_server branch below.
            ApiResponse<FaceDetectResult> compareResultResponse = gson.fromJson(compareResult, new TypeToken<ApiResponse<FaceDetectResult>>() {}.getType());

            if (compareResultResponse != null) {
                if (compareResultResponse != null && compareResultResponse.getServerVersion() != null) {
                    serverVersion = compareResultResponse.getServerVersion();
                }
                if (compareResultResponse.getMessage() != null && compareResultResponse.getMessage().equals("IDG-00000000")) {
                    try {
                        compareResult = compareResultResponse.getData().getResult();
                        if (compareResultResponse.getData().getMsg().toUpperCase().equals("MATCH")) {
                            isMatched = true;
                            compareResultText.setTextColor(getResources().getColor(R.color.md_green_600));
                            passportCompareResult.setTextColor(getResources().getColor(R.color.md_green_600));
                            driverCompareResult.setTextColor(getResources().getColor(R.color.md_green_600));
                        } else {
                            compareResultText.setTextColor(getResources().getColor(R.color.md_red_600));
                            passportCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                            driverCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        compareResult = getResources().getString(R.string.other_errors_compare);
                        compareResultText.setTextColor(getResources().getColor(R.color.md_red_600));
                        passportCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                        driverCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                } else {
                    if (compareResultResponse.getMessage() != null) {
                        try {
                            compareResult = compareResultResponse.getData().getResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            compareResult = getResources().getString(R.string.cannot_connect_server);
                        }
                    } else {
                        compareResult = getResources().getString(R.string.other_errors_compare);
                    }

                    compareResultText.setTextColor(getResources().getColor(R.color.md_red_600));
                    passportCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                    driverCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                }
            } else {
                compareResult = getResources().getString(R.string.cannot_connect_server);
                compareResultText.setTextColor(getResources().getColor(R.color.md_red_600));
                passportCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
                driverCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
            }
        } catch (Exception e) {
            // Unreadable JSON ends up here. The finally block below still writes the message.
            compareResult = getResources().getString(R.string.cannot_connect_server);
            compareResultText.setTextColor(getResources().getColor(R.color.md_red_600));
            passportCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
            driverCompareResult.setTextColor(getResources().getColor(R.color.md_red_600));
        } finally {
            compareResultText.setText(compareResult);
            passportCompareResult.setText(compareResult);
            driverCompareResult.setText(compareResult);
        }
    }

    /**
     * Parses the scan JSON into the response type for the configured document: IdCardResult for
     * identity and military cards, PassportResult for passports, and IdCardFrontResult for driver
     * licenses. Each branch follows the same pattern. It checks the warning code, reads the
     * message code and the first warning message, sets the section's status text, and binds fields
     * and icons only for the "IDG-00000000" code. A null response or a parse exception shows
     * cannot_connect_server and replaces ocrResultJson with an alert string.
     */
    private void handleOcrResult(String ocrResult) {

        // Stored before parsing because bindResultField and the icon helpers read this field
        // rather than taking the JSON as a parameter.
        ocrResultJson = ocrResult;

        if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() || SdkConfig.defaultDocumentType == DocumentType.MILITARY_CARD.getValue()) {
            try {
                ApiResponse<IdCardResult> idCardApiResponse = gson.fromJson(ocrResultJson, new TypeToken<ApiResponse<IdCardResult>>() {}.getType());

                // Only this message code runs the warning check. For any other code, hasWarning
                // stays false.
                if (idCardApiResponse != null && idCardApiResponse.getMessage() != null && idCardApiResponse.getMessage().equals("IDG-00010003")) {
                    hasWarning = StringUtils.checkWarning(ocrResultJson);
                }

                // QR matching runs only for identity cards, not military cards, and only when the
                // response has data. It runs before the status checks, so it happens even when the
                // message code marks an error.
                if (SdkConfig.defaultDocumentType == DocumentType.IDENTITY_CARD.getValue() && idCardApiResponse != null && idCardApiResponse.getData() != null) {

                    String idNumber = idCardApiResponse.getData().getIdNumber();
                    String name = idCardApiResponse.getData().getName();
                    String birthDay = "";

                    // Slashes are removed so that the birthday compares with the QR field, for
                    // example "01/02/1990" becomes "01021990". A null birthday stays empty.
                    final String[] dateParts = idCardApiResponse.getData().getBirthDay() != null ? idCardApiResponse.getData().getBirthDay().split("/") : null;
                    if (dateParts != null) {
                        for (int i = 0; i < dateParts.length; i++) {
                            birthDay = birthDay + dateParts[i];
                        }
                    }

                    matchQrCode(idNumber, name, birthDay);
                }

                // Each read is wrapped separately, so a missing data object leaves warningMsg null
                // instead of ending the branch. Only the first entry of the warning list is shown.
                String msgCode = null;
                if (idCardApiResponse != null) {
                    try {
                        msgCode = idCardApiResponse.getMessage();
                    } catch (Exception ex) {
                    }
                    String warningMsg = null;
                    try {
                        if (idCardApiResponse.getData().getWarningMsg() != null) {
                            warningMsg = idCardApiResponse.getData().getWarningMsg().get(0);
                        }
                    } catch (Exception ex) {
                    }

                    // There are three outcomes. Any other non-null code shows the error text in
                    // red. "IDG-00000000" shows the warning in yellow, or the str_hop_le text in
                    // green, and then binds the fields. A null code shows the error text without
                    // binding anything.
                    if (msgCode != null && !msgCode.equals("IDG-00000000")) {
                        errorText.setText(getResources().getString(R.string.str_errorCode));
                        errorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    } else if (msgCode != null) {
                        try {
                            if (warningMsg != null && !warningMsg.isEmpty()) {
                                errorText.setText(warningMsg);
                                errorText.setTextColor(getResources().getColor(R.color.md_yellow_600));
                            } else {
                                errorText.setText(getResources().getString(R.string.str_hop_le));
                                errorText.setTextColor(getResources().getColor(R.color.md_green_600));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The ID field also rebuilds idHtml and sets idProbIcon, which
                        // bindIdCardProbIcons does not touch.
                        bindResultField(R.id.tv_id, "id");
                        bindResultField(R.id.tv_name, "name");
                        bindResultField(R.id.tv_birth_day, "birth_day");
                        bindResultField(R.id.tv_recent_location, "recent_location");
                        bindResultField(R.id.tv_gender, "gender");
                        bindResultField(R.id.tv_issue_date, "issue_date");
                        bindResultField(R.id.tv_valid_date_id, "valid_date");
                        bindResultField(R.id.tv_issue_place, "issue_place");

                        bindIdCardProbIcons();
                    } else {
                        errorText.setText(getResources().getString(R.string.str_errorCode));
                        errorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                } else {
                    errorText.setText(getResources().getString(R.string.cannot_connect_server));
                    errorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                }
            } catch (Exception e) {
                errorText.setText(getResources().getString(R.string.cannot_connect_server));
                errorText.setTextColor(getResources().getColor(R.color.md_red_600));
                ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                // The return only ends this method early. initViews still goes on to the photo
                // warning and the comparison result.
                return;
            }

        } else if (SdkConfig.defaultDocumentType == DocumentType.PASSPORT.getValue()) {
            try {
                // Passports follow the same flow as the identity branch, without QR matching.
                ApiResponse<PassportResult> passportApiResponse = gson.fromJson(ocrResultJson, new TypeToken<ApiResponse<PassportResult>>() {}.getType());

                if (passportApiResponse != null && passportApiResponse.getMessage() != null && passportApiResponse.getMessage().equals("IDG-00010003")) {
                    hasWarning = StringUtils.checkWarning(ocrResultJson);
                }

                String msgCode = null;
                if (passportApiResponse != null) {
                    try {
                        msgCode = passportApiResponse.getMessage();
                    } catch (Exception ex) {
                    }
                    String warningMsg = null;
                    try {
                        if (passportApiResponse.getData().getWarningMsg() != null) {
                            warningMsg = passportApiResponse.getData().getWarningMsg().get(0);
                        }
                    } catch (Exception ex) {
                    }

                    if (msgCode != null && !msgCode.equals("IDG-00000000")) {
                        passportErrorText.setText(getString(R.string.str_errorCode));
                        passportErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    } else if (msgCode != null) {
                        try {
                            if (warningMsg != null && !warningMsg.isEmpty()) {
                                passportErrorText.setText(warningMsg);
                                passportErrorText.setTextColor(getResources().getColor(R.color.md_yellow_600));
                            } else {
                                passportErrorText.setText(getResources().getString(R.string.str_hop_le));
                                passportErrorText.setTextColor(getResources().getColor(R.color.md_green_600));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        bindResultField(R.id.tv_id_passport, "id");
                        bindResultField(R.id.tv_name_passport, "name");
                        bindResultField(R.id.tv_gender_passport, "gender");
                        bindResultField(R.id.tv_birth_day_passport, "birth_day");
                        bindResultField(R.id.tv_birth_place_passport, "birth_place");
                        bindResultField(R.id.tv_issue_date_passport, "issue_date");
                        bindResultField(R.id.tv_valid_date_passport, "valid_date");
                        bindResultField(R.id.tv_issue_place_passport, "issue_place");

                        bindPassportProbIcons();
                    } else {
                        passportErrorText.setText(getString(R.string.str_errorCode));
                        passportErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                } else {
                    passportErrorText.setText(getResources().getString(R.string.cannot_connect_server));
                    passportErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                }
            } catch (Exception e) {
                passportErrorText.setText(getResources().getString(R.string.cannot_connect_server));
                passportErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                return;
            }

        } else if (SdkConfig.defaultDocumentType == DocumentType.DRIVER_LICENSE.getValue()) {
            try {
                // Driver licenses are parsed with the IdCardFrontResult type. Only its message
                // code and warning list are read here; the field text comes from the raw JSON
                // through bindResultField.
                ApiResponse<IdCardFrontResult> driverLicenseApiResponse = gson.fromJson(ocrResultJson, new TypeToken<ApiResponse<IdCardFrontResult>>() {}.getType());

                if (driverLicenseApiResponse != null && driverLicenseApiResponse.getMessage() != null && driverLicenseApiResponse.getMessage().equals("IDG-00010003")) {
                    hasWarning = StringUtils.checkWarning(ocrResultJson);
                }

                String msgCode = null;
                if (driverLicenseApiResponse != null) {
                    try {
                        msgCode = driverLicenseApiResponse.getMessage();
                    } catch (Exception ex) {
                    }
                    String warningMsg = null;
                    try {
                        if (driverLicenseApiResponse.getData().getWarningMsg() != null) {
                            warningMsg = driverLicenseApiResponse.getData().getWarningMsg().get(0);
                        }
                    } catch (Exception ex) {
                    }

                    if (msgCode != null && !msgCode.equals("IDG-00000000")) {
                        driverErrorText.setText(getString(R.string.str_errorCode));
                        driverErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    } else if (msgCode != null) {
                        try {
                            if (warningMsg != null && !warningMsg.isEmpty()) {
                                driverErrorText.setText(warningMsg);
                                driverErrorText.setTextColor(getResources().getColor(R.color.md_yellow_600));
                            } else {
                                driverErrorText.setText(getResources().getString(R.string.str_hop_le));
                                driverErrorText.setTextColor(getResources().getColor(R.color.md_green_600));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        bindResultField(R.id.tv_id_driver, "id");
                        bindResultField(R.id.tv_name_driver, "name");
                        bindResultField(R.id.tv_gender_driver, "gender");
                        bindResultField(R.id.tv_birth_day_driver, "birth_day");
                        // The birth place row of a driver license shows the "recent_location" key,
                        // and the rank row shows the "rank" key.
                        bindResultField(R.id.tv_birth_place_driver, "recent_location");
                        bindResultField(R.id.tv_issue_date_driver, "issue_date");
                        bindResultField(R.id.tv_valid_date_driver, "valid_date");
                        bindResultField(R.id.tv_issue_place_driver, "issue_place");
                        bindResultField(R.id.tv_rank_driver, "rank");

                        bindDriverProbIcons();
                    } else {
                        driverErrorText.setText(getString(R.string.str_errorCode));
                        driverErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                } else {
                    driverErrorText.setText(getResources().getString(R.string.cannot_connect_server));
                    driverErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                    ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                }
            } catch (Exception e) {
                driverErrorText.setText(getResources().getString(R.string.cannot_connect_server));
                driverErrorText.setTextColor(getResources().getColor(R.color.md_red_600));
                ocrResultJson = getResources().getString(R.string.error_ocr_alert);
                return;
            }
        }
    }

    /**
     * Counts how many of three values agree with the pipe-separated QR text stored in resultInfo.
     * Field 0 is compared exactly with the ID, field 2 with the name ignoring case, and field 3
     * with the slash-free birthday, and all three must agree for a match. Any empty input, or a QR
     * text with fewer than five fields, gives zero and a mismatch. For example, the ID "123", the
     * name "AN" and the birthday "01021990" match the QR text "123|x|an|01021990|y".
     */
    private void matchQrCode(String id, String name, String birthday) {
        int matchCount = 0;
        if (!StringUtils.isEmpty(id) &&
            !StringUtils.isEmpty(name) &&
            !StringUtils.isEmpty(birthday) &&
            !StringUtils.isEmpty(resultInfo.getQr_code_result())) {
            // split takes a regular expression, so the pipe is escaped. An unescaped "|" would
            // split between every character.
            final String[] qrFields = resultInfo.getQr_code_result().split("\\|");
            if (qrFields != null && qrFields.length > 4) {
                if (qrFields[0].trim().equals(id)) {
                    matchCount++;
                }
                if (qrFields[2].trim().equalsIgnoreCase(name)) {
                    matchCount++;
                }

                if (qrFields[3].trim().equals(birthday)) {
                    matchCount++;
                }
            }
        }

        if (matchCount == 3) {
            showQrResult(true);
        } else {
            showQrResult(false);
        }
    }

    /**
     * Must be called before the view is created, because initViews parses this string first.
     * Setting it later does not refresh a screen that is already built.
     */
    public void setInfoResult(String result) {
        infoResult = result;
    }

    /**
     * Writes the QR verdict text and color whether or not the QR row is visible; initViews decides
     * its visibility.
     */
    public void showQrResult(boolean isMatch) {
        if (isMatch) {
            qrResultText.setTextColor(getResources().getColor(R.color.md_green_600));
            qrResultText.setText(R.string.result_ocr_qrcode);
        } else {
            qrResultText.setTextColor(getResources().getColor(R.color.md_red_600));
            qrResultText.setText(R.string.ocr_not_match_qr_code);
        }
    }
}
