/*
 * Shows the outcome of a document check: OCR fields with per-field confidence icons, liveness and
 * add-face rows, and the captured front, rear and portrait images, plus a review layout that
 * enlarges one image. onCreateView inflates the view, and bindViews shows one of three sections
 * (identity or military card, passport, driver licence) chosen from AppConfig and loads the saved
 * previews. showOcrResult stores the raw JSON in responseJson and reads its status with Gson, then
 * setFieldText and the prob-icon methods reparse that JSON with org.json. The liveness and
 * add-face methods write the same text into all three sections on the UI thread.
 */
package app.ekyc.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kyc.enums.CaptureSide;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import kyc.enums.ProcessMode;
import app.ekyc.enums.YesNo;
import app.ekyc.res.ColorIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.MipmapIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.util.FileUtils;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import kyc.model.ApiResponse;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.LivenessResult;
import kyc.model.PassportResult;

/**
 * captureSide, getHostActivity and showHtmlDialog are inherited members. Every widget field stays
 * null until bindViews runs from onCreateView, so the show methods and hideAllLayouts can only
 * work once the view exists. The show methods also do nothing at all while getHostActivity returns
 * null.
 */
public class ResultFragment extends BaseFragment {

    /**
     * Callback that the exit button fires before the hosting activity is finished. The click
     * handler calls it without a null check, so exitListener has to be assigned before the user
     * can press exit.
     */
    public interface ExitListener {
        void onExit();
    }

    /*-----------------------LAYOUT----------------------*/
    public RelativeLayout resultLayout, reviewLayout;
    /**
     * Each section (identity with no prefix, passport, driver) has its own liveness, add-face and
     * compare rows. bindViews and hideAllLayouts toggle the three copies of a row together, since
     * only one section is visible at a time.
     */
    public LinearLayout identityLayout, passportLayout, driverLayout,
            addFaceLayout,passportAddFaceLayout, driverAddFaceLayout,
            livenessLayout,passportLivenessLayout, driverLivenessLayout,
            compareLayout, passportCompareLayout, driverCompareLayout,
            tradeMarkLayout,resultQrLayout, validDateLayout;
    /*-------------------------Button--------------------*/
    public Button exitButton, backButton;
    /**
     * This class never assigns it; whoever creates the fragment must set it before the exit button
     * can be clicked.
     */
    public ExitListener exitListener;
    /*------------------------TEXT VIEW------------------*/
    public TextView compareResult, driverCompareResult, passportCompareResult;
    /**
     * Status line of each section: red for an error code or a parse failure, yellow for the first
     * server warning, green for the str_hop_le text when there is no warning.
     */
    public TextView errorText, driverErrorText, passportErrorText;
    /**
     * Liveness text of each section; showLivenessResult and showLivenessFail always give all three
     * the same message and colour.
     */
    public TextView liveCheck, driverLiveCheck, passportLiveCheck;
    /**
     * The three add-face texts are written only by showAddFaceFail, all with the same failure
     * message.
     */
    public TextView addFaceText, driverAddFace, passportAddFace, sdkVersionText,
            serverVersionText, resultQrText;
    /*------------------------PROB ICONS-----------------*/
    public ImageView idProb, nameProb, birthDayProb, recentLocationProb, issueDateProb,
            originLocationProb, validDateProb,
            driverIdProb, driverNameProb, driverGenderProb, driverBirthDayProb,
            driverBirthPlaceProb, driverIssueDateProb, driverOriginLocationProb,
            driverValidDateProb, driverRankProb,
            passportIdProb, passportNameProb, passportGenderProb, passportBirthDayProb,
            passportBirthPlaceProb, passportIssueDateProb, passportOriginLocationProb,
            passportValidDateProb;
    /*-----------------------IMAGE VIEW------------------*/
    public RoundedImageView previewImage,
            rearImage, frontImage, frontReviewImage,rearReviewImage;
    /**
     * Decoded once in bindViews from the saved preview files, and any of them may be null when its
     * file cannot be decoded. The click handler copies them into previewImage on demand.
     * portraitPreviewBitmap comes from a file that depends on the detection mode and stays null
     * for any mode other than STANDARD or ADVANCED.
     */
    public Bitmap frontPreviewBitmap, rearPreviewBitmap, portraitPreviewBitmap;
    /**
     * previewPortraitImage is the circular counterpart of previewImage in the review layout.
     * bindViews gives it the portrait once, and after that the click handler only toggles which of
     * the two preview views is visible.
     */
    public CircleImageView  previewPortraitImage, portraitImage, portraitReviewImage;

    /**
     * Shared parser that maps raw responses onto the generic ApiResponse models. Each call passes
     * a TypeToken so Gson keeps the inner data type, which a plain class literal would lose to
     * erasure.
     */
    public Gson gson = new Gson();

    /**
     * Holds the last OCR response exactly as received; showOcrResult sets it first. setFieldText
     * and the prob-icon methods reparse it on every call instead of keeping a parsed tree. When
     * the response cannot be read, showOcrResult replaces it with the error_ocr_alert string text.
     */
    public String responseJson = "";
    /**
     * The inflated layout, kept so setFieldText can find a field by id long after bindViews has
     * finished.
     */
    public View rootView;
    /**
     * Coloured HTML of the id characters. setFieldText rebuilds it only while handling the "id"
     * key and reads it back in that same call.
     */
    public String resultHtml = "";
    /**
     * Placeholder shown for a missing, empty or unreadable field. It stays empty until
     * onCreateView fills it from unknown_msg after bindViews, so setFieldText relies on view
     * creation having finished.
     */
    public String unknownText = "";
    /**
     * One listener serves all eight clickable views and branches on the view id. The three
     * thumbnails on the result screen switch to the review layout with that image enlarged, and
     * back switches back. The three thumbnails inside the review layout only change which image is
     * enlarged.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Notifies the host first, then finishes the activity only while the fragment is still
            // attached, because getActivity returns null after detach.
            if (id == ResourceIds.btnExit) {
                exitListener.onExit();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (id == ResourceIds.imgFrontReview) {
                previewPortraitImage.setVisibility(View.GONE);
                previewImage.setImageBitmap(frontPreviewBitmap);
                previewImage.setVisibility(View.VISIBLE);

                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);

            } else if (id == ResourceIds.imgRearReview) {
                previewPortraitImage.setVisibility(View.GONE);
                previewImage.setImageBitmap(rearPreviewBitmap);
                previewImage.setVisibility(View.VISIBLE);

                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else if (id == ResourceIds.imgPortraitReview) {
                previewImage.setVisibility(View.GONE);
                previewPortraitImage.setVisibility(View.VISIBLE);

                resultLayout.setVisibility(View.GONE);
                reviewLayout.setVisibility(View.VISIBLE);
            } else if (id == ResourceIds.btnBack) {
                // Returns to the result layout; the preview views keep whatever image they last
                // showed.
                resultLayout.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.GONE);
            } else if (id == ResourceIds.imgRear) {
                // Inside the review layout: replaces the enlarged image without leaving the review
                // screen.
                previewImage.setImageBitmap(rearPreviewBitmap);
                previewImage.setVisibility(View.VISIBLE);
                previewPortraitImage.setVisibility(View.GONE);
            } else if (id == ResourceIds.imgFront) {
                previewImage.setImageBitmap(frontPreviewBitmap);
                previewImage.setVisibility(View.VISIBLE);
                previewPortraitImage.setVisibility(View.GONE);
            } else if (id == ResourceIds.imgPortrait) {
                // The portrait bitmap is also placed in previewImage, but that view is hidden at
                // once. The visible enlargement is the circular view, which bindViews loaded.
                previewImage.setImageBitmap(portraitPreviewBitmap);
                previewImage.setVisibility(View.GONE);
                previewPortraitImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Creates the fragment with an empty argument bundle. Nothing in this class reads arguments;
     * the screen is configured from AppConfig instead.
     */
    public static ResultFragment newInstance() {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once per inflated view. It looks up every widget, decides which document section and
     * optional rows are visible from AppConfig, and loads the saved preview images. It marks this
     * screen as the RESULT step through captureSide.
     */
    public final void bindViews(View view) {
        captureSide = CaptureSide.RESULT.getValue();
        resultLayout = view.findViewById(ResourceIds.resultLayout);

        exitButton = view.findViewById(ResourceIds.btnExit);

        RelativeLayout rlTitleResult = view.findViewById(ResourceIds.rlTitleResult);
        // With showValidation on, the title row is removed from the layout entirely (GONE);
        // otherwise it is shown.
        if (AppConfig.showValidation) {
            rlTitleResult.setVisibility(View.GONE);
        } else {
            rlTitleResult.setVisibility(View.VISIBLE);
        }

        // indentity card
        identityLayout = view.findViewById(ResourceIds.viewIndentity);
        LinearLayout viewError = view.findViewById(ResourceIds.viewError);
        errorText = (TextView) view.findViewById(ResourceIds.tvError);
        TextView tvId = view.findViewById(ResourceIds.tv_id);
        TextView tvName = (TextView) view.findViewById(ResourceIds.tv_name);
        TextView tvBirthDay = (TextView) view.findViewById(ResourceIds.tv_birth_day);
        TextView tvRecentLocation = (TextView) view.findViewById(ResourceIds.tv_recent_location);
        TextView tvGender = (TextView) view.findViewById(ResourceIds.tv_gender);
        TextView tvIssueDate = (TextView) view.findViewById(ResourceIds.tv_issue_date);
        TextView tvIssuePlace = (TextView) view.findViewById(ResourceIds.tv_issue_place);
        compareResult = (TextView) view.findViewById(ResourceIds.tv_compare_result);
        liveCheck = (TextView) view.findViewById(ResourceIds.tv_check_live_id);
        addFaceText = (TextView) view.findViewById(ResourceIds.tv_add_face_id);
        resultQrText = (TextView) view.findViewById(ResourceIds.tv_result_qr_id);
        TextView tvValidDate = (TextView) view.findViewById(ResourceIds.tv_valid_date_id);
        idProb = (ImageView) view.findViewById(ResourceIds.img_id_prob);
        nameProb = (ImageView) view.findViewById(ResourceIds.img_name_prob);
        birthDayProb = (ImageView) view.findViewById(ResourceIds.img_birth_day_prob);
        recentLocationProb = (ImageView) view.findViewById(ResourceIds.img_recent_location);
        issueDateProb = (ImageView) view.findViewById(ResourceIds.img_issue_date_prob);
        originLocationProb = (ImageView) view.findViewById(ResourceIds.img_origin_location);
        validDateProb = (ImageView) view.findViewById(ResourceIds.img_valid_date_id_prob);

        addFaceLayout = (LinearLayout) view.findViewById(ResourceIds.llAddFaceId);
        livenessLayout = (LinearLayout) view.findViewById(ResourceIds.llLivenessId);
        compareLayout = (LinearLayout) view.findViewById(ResourceIds.llCompareId);
        resultQrLayout = view.findViewById(ResourceIds.llResultQRCodeId);
        validDateLayout = view.findViewById(ResourceIds.llValidDate);

        // The QR row starts hidden. The document-type check below shows it again only for an
        // identity or military card with QR scanning set to YES and the CCGC variant.
        resultQrLayout.setVisibility(View.GONE);

        sdkVersionText = (TextView) view.findViewById(ResourceIds.tv_version_sdk);
        serverVersionText = (TextView) view.findViewById(ResourceIds.tv_version_server);

        // passport
        passportLayout = view.findViewById(ResourceIds.viewPassport);
        LinearLayout viewErrorPassport = view.findViewById(ResourceIds.viewErrorPassport);
        passportErrorText = (TextView) view.findViewById(ResourceIds.tvErrorPassport);

        TextView tvIdPassport = view.findViewById(ResourceIds.tv_id_passport);
        TextView tvNamePassport = view.findViewById(ResourceIds.tv_name_passport);
        TextView tvGenderPassport = view.findViewById(ResourceIds.tv_gender_passport);
        TextView tvBirthDayPassport = view.findViewById(ResourceIds.tv_birth_day_passport);
        TextView tvBirthPlacePassport = view.findViewById(ResourceIds.tv_birth_place_passport);
        TextView tvIssueDatePassport = view.findViewById(ResourceIds.tv_issue_date_passport);
        TextView tvValidDatePassport = view.findViewById(ResourceIds.tv_valid_date_passport);
        TextView tvIssuePlacePassport = view.findViewById(ResourceIds.tv_issue_place_passport);

        passportCompareResult = (TextView) view.findViewById(ResourceIds.tv_compare_result_passport);
        passportLiveCheck = (TextView) view.findViewById(ResourceIds.tv_check_live_passport);
        passportAddFace = (TextView) view.findViewById(ResourceIds.tv_add_face_passport);

        passportIdProb = (ImageView) view.findViewById(ResourceIds.img_id_passport_prob);
        passportNameProb = (ImageView) view.findViewById(ResourceIds.img_name_passport_prob);
        passportGenderProb = (ImageView) view.findViewById(ResourceIds.img_gender_passport_prob);
        passportBirthDayProb = (ImageView) view.findViewById(ResourceIds.img_birth_day_passport_prob);
        passportBirthPlaceProb = (ImageView) view.findViewById(ResourceIds.img_birth_place_passport_prob);
        passportIssueDateProb = (ImageView) view.findViewById(ResourceIds.img_issue_date_passport_prob);
        passportOriginLocationProb = (ImageView) view.findViewById(ResourceIds.img_origin_location_passport_prob);
        passportValidDateProb = (ImageView) view.findViewById(ResourceIds.img_valid_date_passport_prob);

        passportLivenessLayout = (LinearLayout) view.findViewById(ResourceIds.llLivenessPassport);
        passportAddFaceLayout = (LinearLayout) view.findViewById(ResourceIds.llAddFacePassport);
        passportCompareLayout = (LinearLayout) view.findViewById(ResourceIds.llComparePassport);


        // driver
        driverLayout = view.findViewById(ResourceIds.viewDriver);
        LinearLayout viewErrorDriver = view.findViewById(ResourceIds.viewErrorDriver);
        driverErrorText = (TextView) view.findViewById(ResourceIds.tvErrorDriver);

        TextView tvIdDriver = view.findViewById(ResourceIds.tv_id_driver);
        TextView tvNameDriver = view.findViewById(ResourceIds.tv_name_driver);
        TextView tvGenderDriver = view.findViewById(ResourceIds.tv_gender_driver);
        TextView tvBirthDayDriver = view.findViewById(ResourceIds.tv_birth_day_driver);
        TextView tvBirthPlaceDriver = view.findViewById(ResourceIds.tv_birth_place_driver);
        TextView tvIssueDateDriver = view.findViewById(ResourceIds.tv_issue_date_driver);
        TextView tvValidDateDriver = view.findViewById(ResourceIds.tv_valid_date_driver);
        TextView tvIssuePlaceDriver = view.findViewById(ResourceIds.tv_issue_place_driver);
        TextView tvRankDriver = view.findViewById(ResourceIds.tv_rank_driver);

        driverCompareResult = (TextView) view.findViewById(ResourceIds.tv_compare_result_driver);
        driverLiveCheck = (TextView) view.findViewById(ResourceIds.tv_check_live_driver);
        driverAddFace = (TextView) view.findViewById(ResourceIds.tv_add_face_driver);

        driverIdProb = (ImageView) view.findViewById(ResourceIds.img_id_driver_prob);
        driverNameProb = (ImageView) view.findViewById(ResourceIds.img_name_driver_prob);
        driverGenderProb = (ImageView) view.findViewById(ResourceIds.img_gender_driver_prob);
        driverBirthDayProb = (ImageView) view.findViewById(ResourceIds.img_birth_day_driver_prob);
        driverBirthPlaceProb = (ImageView) view.findViewById(ResourceIds.img_birth_place_driver_prob);
        driverIssueDateProb = (ImageView) view.findViewById(ResourceIds.img_issue_date_driver_prob);
        driverOriginLocationProb = (ImageView) view.findViewById(ResourceIds.img_origin_location_driver_prob);
        driverValidDateProb = (ImageView) view.findViewById(ResourceIds.img_valid_date_driver_prob);
        driverRankProb = (ImageView) view.findViewById(ResourceIds.img_rank_driver_prob);

        driverLivenessLayout = (LinearLayout) view.findViewById(ResourceIds.llLivenessDriver);
        driverAddFaceLayout = (LinearLayout) view.findViewById(ResourceIds.llAddFaceDriver);
        driverCompareLayout = (LinearLayout) view.findViewById(ResourceIds.llCompareDriver);

        frontReviewImage = view.findViewById(ResourceIds.imgFrontReview);
        rearReviewImage = view.findViewById(ResourceIds.imgRearReview);
        portraitReviewImage = view.findViewById(ResourceIds.imgPortraitReview);

        tradeMarkLayout = (LinearLayout) view.findViewById(ResourceIds.llTradeMark);

        // Review layout
        reviewLayout = view.findViewById(ResourceIds.reviewLayout);
        backButton = view.findViewById(ResourceIds.btnBack);
        previewPortraitImage = view.findViewById(ResourceIds.imgPreviewPortrait);
        previewImage = view.findViewById(ResourceIds.imgPreview);
        rearImage = view.findViewById(ResourceIds.imgRear);
        frontImage = view.findViewById(ResourceIds.imgFront);
        portraitImage = view.findViewById(ResourceIds.imgPortrait);


        // With hideTradeMark the trademark is INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if (!AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            // A custom logo is loaded only when theming is on and a logo is configured. Its width
            // and height come from AppConfig in dp and are converted to pixels for the layout
            // params; otherwise the trademark keeps its XML look and size.
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {

                ViewUtils.loadImage(tradeMarkLayout,
                        getActivity(), AppConfig.logo);
                tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }


        // All eight views share clickListener, which tells them apart by id. A new clickable view
        // needs both a registration here and a branch in the listener.
        exitButton.setOnClickListener(clickListener);
        frontReviewImage.setOnClickListener(clickListener);
        rearReviewImage.setOnClickListener(clickListener);
        portraitReviewImage.setOnClickListener(clickListener);
        rearImage.setOnClickListener(clickListener);
        frontImage.setOnClickListener(clickListener);
        portraitImage.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Identity and military cards share the identity section. For any documentType other than
        // the four checked here, none of the three sections is changed and each keeps its XML
        // visibility.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            identityLayout.setVisibility(View.VISIBLE);
            passportLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.GONE);
            // Both conditions must hold: QR scanning enabled (YES) and the CCGC card variant. Any
            // other variant keeps the QR row hidden.
            if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue())
                resultQrLayout.setVisibility(View.VISIBLE);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
            identityLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.VISIBLE);
            driverLayout.setVisibility(View.GONE);
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            identityLayout.setVisibility(View.GONE);
            passportLayout.setVisibility(View.GONE);
            driverLayout.setVisibility(View.VISIBLE);
        }

        // liveness
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            if (AppConfig.livenessStandard) {
                livenessLayout.setVisibility(View.VISIBLE);
                passportLivenessLayout.setVisibility(View.VISIBLE);
                driverLivenessLayout.setVisibility(View.VISIBLE);
            } else {
                livenessLayout.setVisibility(View.GONE);
                passportLivenessLayout.setVisibility(View.GONE);
                driverLivenessLayout.setVisibility(View.GONE);
            }
        } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
            if (AppConfig.livenessAdvanced) {
                livenessLayout.setVisibility(View.VISIBLE);
                passportLivenessLayout.setVisibility(View.VISIBLE);
                driverLivenessLayout.setVisibility(View.VISIBLE);
            } else {
                livenessLayout.setVisibility(View.GONE);
                passportLivenessLayout.setVisibility(View.GONE);
                driverLivenessLayout.setVisibility(View.GONE);
            }
        }

        // The add-face rows of all three sections follow the single callAddFace flag.
        if (!AppConfig.callAddFace) {
            addFaceLayout.setVisibility(View.GONE);
            passportAddFaceLayout.setVisibility(View.GONE);
            driverAddFaceLayout.setVisibility(View.GONE);
        } else {
            addFaceLayout.setVisibility(View.VISIBLE);
            passportAddFaceLayout.setVisibility(View.VISIBLE);
            driverAddFaceLayout.setVisibility(View.VISIBLE);
        }

        // This test leaves out military cards, unlike the section choice above. Only an identity
        // card of the CCGC variant shows the valid-date row; a military card of that variant hides
        // it.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
            validDateLayout.setVisibility(View.VISIBLE);
        } else {
            validDateLayout.setVisibility(View.GONE);
        }

        // Preview files are found by name through FileUtils. BitmapFactory.decodeFile returns null
        // when a file is missing or cannot be decoded, so any of these bitmaps can be null, and
        // the image views are then given null.
        Bitmap frontBitmap = BitmapFactory.decodeFile(
                FileUtils.getImagePath(getContext(), "front_preview"));
        Bitmap rearBitmap = BitmapFactory.decodeFile(
                FileUtils.getImagePath(getContext(), "rear_preview"));
        Bitmap portraitBitmap = null;
        // The portrait file depends on the mode: portrait_preview for STANDARD,
        // far_portrait_preview for ADVANCED. With any other mode the portrait stays null.
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(
                    getContext(), "portrait_preview"));
        } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
            portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(
                    getContext(), "far_portrait_preview"));
        }

        // Kept in fields so the click handler can show them later without decoding again.
        frontPreviewBitmap = frontBitmap;
        rearPreviewBitmap = rearBitmap;
        portraitPreviewBitmap = portraitBitmap;

        frontReviewImage.setImageBitmap(frontBitmap);
        rearReviewImage.setImageBitmap(rearBitmap);
        rearImage.setImageBitmap(rearBitmap);
        // Only identity and military cards show the rear image, both as a result thumbnail and in
        // the review layout; passports and driver licences hide it. Any other type keeps the XML
        // visibility.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            rearReviewImage.setVisibility(View.VISIBLE);
            rearImage.setVisibility(View.VISIBLE);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            rearReviewImage.setVisibility(View.GONE);
            rearImage.setVisibility(View.GONE);
        }
        // The same portrait bitmap goes to all three circular views. That is why the portrait
        // branches of the click handler only toggle visibility.
        portraitReviewImage.setImageBitmap(portraitBitmap);

        frontImage.setImageBitmap(frontBitmap);
        portraitImage.setImageBitmap(portraitBitmap);
        previewPortraitImage.setImageBitmap(portraitBitmap);
    }

    /**
     * Fills the TextView fieldId with the string under key inside the response's "object". Any
     * failure to parse responseJson, find "object" or read the key shows unknownText instead and
     * logs the key. For the "id" key it also builds resultHtml, colouring each character whose
     * "id_probs" value is below AppConfig.matchThreshold, and sets the idProb icon from the same
     * list.
     */
    public final void setFieldText(int fieldId, String key) {
        String fieldValue;
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            fieldValue = jsonObject.getJSONObject("object").getString(key);

            // For the "id" key, whatever the target field, a readable id_probs list is also
            // required. If reading, splitting or parsing it throws, the outer catch replaces the
            // value with unknownText. The coloured HTML itself is applied only when the target is
            // tv_id.
            if (key.equals("id")) {
                // id_probs is read as text, so a JSON array arrives in its bracketed form, for
                // example [0.9,0.4,0.95,0.99]. Once the brackets are cut off, splitting on commas
                // gives one probability string per id character.
                String probStr = jsonObject.getJSONObject("object").getString("id_probs");
                probStr = probStr.substring(1, probStr.length() - 1); // remove first and last character of string

                String[] probIds = probStr.split(",");
                // Splitting on the empty pattern gives one element per character. A leading empty
                // element, if the runtime produces one, is dropped below so that ids[i] lines up
                // with probIds[i]. An empty id becomes a zero-length array; the loop then adds
                // nothing, and the empty value later turns into unknownText.
                String[] ids = fieldValue.split("");
                if (ids[0].trim().equals("")) {
                    ids = Arrays.copyOfRange(ids, 1, ids.length);
                }

                ArrayList<String> listProbsId = new ArrayList<>();
                if (probIds.length > 0) {
                    resultHtml = "";
                    // Example with matchThreshold 0.8, id 0123 and probs 0.9, 0.4, 0.95, 0.99:
                    // only the second character falls below the threshold, so resultHtml becomes
                    // 0, then a red font tag around 1, then 23. If probIds has fewer entries than
                    // ids, probIds[i] throws and the field shows unknownText.
                    for (int i = 0; i < ids.length; i++) {
                        listProbsId.add(probIds[i]);
                        if (Double.parseDouble(listProbsId.get(i)) < AppConfig.matchThreshold) {
                            ids[i] = "<font color=\"#ff3d00\">" + ids[i] + "</font>";
                        }
                        resultHtml = resultHtml + ids[i];
                    }

                    // A second pass over the same probabilities sets the icon. It starts as
                    // correct and turns to not correct at the first value below the threshold, so
                    // one weak character marks the whole id; in the example above the icon becomes
                    // not correct. Errors in this pass are only printed and leave the text alone.
                    try {
                        idProb.setImageResource(MipmapIds.ic_correct);
                        for (int j = 0; j < listProbsId.size(); j++) {
                            if (Double.parseDouble(listProbsId.get(j)) < AppConfig.matchThreshold) {
                                idProb.setImageResource(MipmapIds.ic_not_correct);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // An empty value shows unknownText. This also stops the id field from being
            // overwritten with an empty HTML string, because the HTML step is skipped for
            // unknownText.
            if (fieldValue.equals("")) {
                fieldValue = unknownText;
            }
        } catch (Exception ex) {
            Log.e("IDG_ResultFragment", "Cannot extract " + key + " -> " + ex);
            fieldValue = unknownText;
        }
        // A separate try, so a missing view or a wrong cast only prints a stack trace and does not
        // stop the fields filled by later calls.
        try {
            ((TextView) rootView.findViewById(fieldId)).setText(fieldValue);
            // The tv_id field is overwritten with the coloured HTML, replacing the plain value set
            // on the line above, unless that value is unknownText. FROM_HTML_MODE_COMPACT needs API
            // 24 (N), so older devices use the single-argument fromHtml.
            if (fieldId == ResourceIds.tv_id && !fieldValue.equals(unknownText)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((TextView) rootView.findViewById(fieldId)).setText(Html.fromHtml(resultHtml, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    ((TextView) rootView.findViewById(fieldId)).setText(Html.fromHtml(resultHtml));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the identity section's confidence icons from the *_prob numbers in responseJson. An
     * icon is correct only when its key exists and its value is at least matchThreshold; a missing
     * key counts as not correct. The id icon is not handled here, because setFieldText sets it for
     * the "id" key. A non-numeric value makes getDouble throw, which ends the method with the
     * earlier icons set and the later ones unchanged.
     */
    public final void setIdentityProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject object = jsonObject.getJSONObject("object");

            if (object != null) {
                if (object.has("name_prob") && object.getDouble("name_prob") >= AppConfig.matchThreshold) {
                    nameProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    nameProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("issue_place_prob") && jsonObject.getJSONObject("object").
                        getDouble("issue_place_prob") >= AppConfig.matchThreshold) {
                    originLocationProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    originLocationProb.setImageResource(MipmapIds.ic_not_correct);
                }

                // Issue date may come as a list or as a single number. setIssueDateIcon handles
                // both and is given the whole response, not the inner object.
                setIssueDateIcon(jsonObject, issueDateProb);

                if (object.has("valid_date_prob") && object.getDouble("valid_date_prob") >= AppConfig.matchThreshold) {
                    validDateProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    validDateProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("recent_location_prob") && object.getDouble("recent_location_prob") >= AppConfig.matchThreshold) {
                    recentLocationProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    recentLocationProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("birth_day_prob") && object.getDouble("birth_day_prob") >= AppConfig.matchThreshold) {
                    birthDayProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    birthDayProb.setImageResource(MipmapIds.ic_not_correct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passport counterpart of setIdentityProbIcons, with the same rule: present and at least
     * matchThreshold is correct, missing is not correct. Here the id icon comes from the single
     * id_prob number rather than the per-character list, and gender and birth place are checked
     * too.
     */
    public final void setPassportProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject object = jsonObject.getJSONObject("object");

            if (object != null) {
                if (object.has("id_prob") && object.getDouble("id_prob") >= AppConfig.matchThreshold) {
                    passportIdProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportIdProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("name_prob") && object.getDouble("name_prob") >= AppConfig.matchThreshold) {
                    passportNameProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportNameProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("gender_prob") && object.getDouble("gender_prob") >= AppConfig.matchThreshold) {
                    passportGenderProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportGenderProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("birth_day_prob") && object.getDouble("birth_day_prob") >= AppConfig.matchThreshold) {
                    passportBirthDayProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportBirthDayProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("birth_place_prob") && object.getDouble("birth_place_prob") >= AppConfig.matchThreshold) {
                    passportBirthPlaceProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportBirthPlaceProb.setImageResource(MipmapIds.ic_not_correct);
                }

                setIssueDateIcon(jsonObject, passportIssueDateProb);

                if (object.has("valid_date_prob") && object.getDouble("valid_date_prob") >= AppConfig.matchThreshold) {
                    passportValidDateProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportValidDateProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("issue_place_prob") && object.getDouble("issue_place_prob") >= AppConfig.matchThreshold) {
                    passportOriginLocationProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    passportOriginLocationProb.setImageResource(MipmapIds.ic_not_correct);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Driver-licence counterpart with the same threshold rule. The birth-place icon is driven by
     * recent_location_prob, which matches showOcrResult filling the driver birth-place text from
     * the recent_location key.
     */
    public final void setDriverProbIcons() {
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONObject object = jsonObject.getJSONObject("object");

            if (object != null) {
                if (object.has("id_prob") && object.getDouble("id_prob") >= AppConfig.matchThreshold) {
                    driverIdProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverIdProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("name_prob") && object.getDouble("name_prob") >= AppConfig.matchThreshold) {
                    driverNameProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverNameProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("gender_prob") && object.getDouble("gender_prob") >= AppConfig.matchThreshold) {
                    driverGenderProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverGenderProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("birth_day_prob") && object.getDouble("birth_day_prob") >= AppConfig.matchThreshold) {
                    driverBirthDayProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverBirthDayProb.setImageResource(MipmapIds.ic_not_correct);
                }

                setIssueDateIcon(jsonObject, driverIssueDateProb);

                if (object.has("valid_date_prob") && object.getDouble("valid_date_prob") >= AppConfig.matchThreshold) {
                    driverValidDateProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverValidDateProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("issue_place_prob") && object.getDouble("issue_place_prob") >= AppConfig.matchThreshold) {
                    driverOriginLocationProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverOriginLocationProb.setImageResource(MipmapIds.ic_not_correct);
                }

                if (object.has("recent_location_prob") && object.getDouble("recent_location_prob") >= AppConfig.matchThreshold) {
                    driverBirthPlaceProb.setImageResource(MipmapIds.ic_correct);
                } else {
                    driverBirthPlaceProb.setImageResource(MipmapIds.ic_not_correct);
                }

                // Rank has three states. A rank_prob at or above the threshold shows a correct
                // icon, one below shows not correct, and no rank_prob makes the icon INVISIBLE, so
                // it keeps its space but shows nothing. Example with threshold 0.8: rank_prob 0.5
                // gives a visible not-correct icon.
                if (object.has("rank_prob") && object.getDouble("rank_prob") >= AppConfig.matchThreshold) {
                    driverRankProb.setVisibility(View.VISIBLE);
                    driverRankProb.setImageResource(MipmapIds.ic_correct);
                } else if (object.has("rank_prob") && object.getDouble("rank_prob") < AppConfig.matchThreshold) {
                    driverRankProb.setVisibility(View.VISIBLE);
                    driverRankProb.setImageResource(MipmapIds.ic_not_correct);
                } else {
                    driverRankProb.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks imageView from the issue-date confidence in the whole response. A list under
     * issue_date_probs takes priority and is correct only if every entry reaches matchThreshold;
     * an empty list stays correct because the loop never clears the flag. Without the list, a
     * single issue_date_prob is compared the same way. With neither key the icon is left as it
     * was, and any error is only printed.
     */
    public final void setIssueDateIcon(JSONObject object, ImageView imageView) {
        try {
            if (object.getJSONObject("object").has("issue_date_probs")) {
                JSONArray jsonArray = object.getJSONObject("object").getJSONArray("issue_date_probs");
                int lengthArrs = jsonArray.length();
                boolean isIssueDateCorrect = true;
                // Example with threshold 0.8: [0.95, 0.7] stops at 0.7 and gives not correct,
                // while [0.95, 0.85] gives correct.
                for (int i = 0; i < lengthArrs; i++) {
                    // Going through String.valueOf lets each entry be either a JSON number or a
                    // numeric string. A non-numeric entry throws, and the icon is left unchanged.
                    double probValue = Double.parseDouble(String.valueOf(jsonArray.get(i)));
                    if (probValue < AppConfig.matchThreshold) {
                        isIssueDateCorrect = false;
                        break;
                    }
                }
                imageView.setImageResource(isIssueDateCorrect ? MipmapIds.ic_correct : MipmapIds.ic_not_correct);
                Log.d("IDG_ResultFragment", "check issue date: " + isIssueDateCorrect);
            } else if (object.getJSONObject("object").has("issue_date_prob")) {
                double probValue = object.getJSONObject("object").getDouble("issue_date_prob");
                boolean isIssueDateCorrect = probValue >= AppConfig.matchThreshold;
                imageView.setImageResource(isIssueDateCorrect ? MipmapIds.ic_correct : MipmapIds.ic_not_correct);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a liveness response in the liveness row of all three sections. The row turns green
     * only for code IDG-00000000 together with data liveness equal to "success"; every other
     * outcome is red. The text is the server's liveness message when one can be read, otherwise a
     * mapped server error or cannot_connect_server.
     */
    public void showLivenessResult(final String data) {
        if (getHostActivity() != null) {

            // The work is posted to the UI thread, so this can be called from any thread while the
            // fragment has a host activity.
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // without a message code the raw response is shown
                    String msg = data;
                    boolean livenessPass = false;

                    try {
                        ApiResponse<LivenessResult> apiResponse = gson.fromJson(data,
                                new TypeToken<ApiResponse<LivenessResult>>() {
                                }.getType());

                        if (apiResponse != null) {
                            // The same code that showOcrResult accepts as success; here it is
                            // compared exactly, with no trimming.
                            if (apiResponse.getMessage() != null && apiResponse.getMessage().equals("IDG-00000000")) {
                                try {
                                    msg = apiResponse.getData().getLivenessMsg();
                                    String liveness = apiResponse.getData().getLiveness();
                                    livenessPass = liveness != null &&
                                            liveness.equals("success");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    msg = getResources().getString(StringIds.cannot_connect_server);
                                }
                            } else if (apiResponse.getMessage() != null) {
                                try {
                                    msg = apiResponse.getData().getLivenessMsg();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    msg = FaceApi.getServerErrorMessage(getHostActivity(),
                                            apiResponse.getMessage());

                                }
                            }
                        } else {
                            // Gson returns null for empty input, and that case ends up here.
                            msg = getResources().getString(StringIds.cannot_connect_server);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msg = getResources().getString(StringIds.cannot_connect_server);
                    } finally {
                        if (livenessPass) {
                            liveCheck.setTextColor(getResources().getColor(ColorIds.md_green_600));
                            passportLiveCheck.setTextColor(getResources().getColor(ColorIds.md_green_600));
                            driverLiveCheck.setTextColor(getResources().getColor(ColorIds.md_green_600));
                        } else {
                            liveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            passportLiveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            driverLiveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));
                        }

                        liveCheck.setText(msg);
                        passportLiveCheck.setText(msg);
                        driverLiveCheck.setText(msg);
                    }
                }
            });
        }
    }

    /**
     * Handles the OCR response on the UI thread and does nothing without a host activity. For the
     * section that matches AppConfig.documentType, the message code picks the outcome. A
     * non-success or null code shows the error-code text in red and fills no fields. The success
     * code shows the first warning in yellow, or str_hop_le in green, and then fills the fields
     * and icons.
     */
    public void showOcrResult(final String ocrResult) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stored before the type check, so setFieldText and the icon methods called
                    // later in this Runnable read this response.
                    responseJson = ocrResult;
                    // Identity and military cards share the IdCardResult model and the identity
                    // section's views.
                    if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                            || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                        try {
                            ApiResponse<IdCardResult> apiResponse =
                                    gson.fromJson(ocrResult, new TypeToken<ApiResponse<IdCardResult>>() {
                                    }.getType());
                            if (apiResponse != null) {

                                String msg;
                                try {
                                    msg = apiResponse.getMessage();
                                } catch (Exception ex) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + ex);
                                    msg = null;
                                }

                                String warningMsg;
                                try {
                                    if (apiResponse.getData().getWarningMsg() != null) {
                                        // Only the first warning is shown. An empty warning list
                                        // throws on get(0) and, like missing data, is treated as
                                        // no warning.
                                        warningMsg = apiResponse.getData().getWarningMsg().get(0);
                                    } else {
                                        warningMsg = null;
                                    }
                                } catch (Exception ex) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                    warningMsg = null;
                                }

                                // Non-success code: the fields stay as the layout left them and
                                // only the status text changes. A message of IDG-00000090, after
                                // trimming, also opens an HTML dialog with the str_expert_token
                                // text.
                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String errorCode = getResources().getString(StringIds.str_errorCode);
                                    try {
                                        String token = apiResponse.getMessage();
                                        if (token.trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(StringIds.str_expert_token));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    errorText.setText(errorCode);
                                    errorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                } else if (msg != null) {

                                    try {
                                        if (warningMsg != null && !warningMsg.isEmpty()) {
                                            errorText.setText(warningMsg);
                                            errorText.setTextColor(getResources().getColor(ColorIds.md_yellow_600));
                                        } else {
                                            errorText.setText(getResources().getString(StringIds.str_hop_le));
                                            errorText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // Each call reparses responseJson on its own, so a missing or
                                    // unreadable key turns only that field into unknownText. The
                                    // "id" call also sets the identity id icon, which
                                    // setIdentityProbIcons leaves alone.
                                    setFieldText(ResourceIds.tv_id, "id");
                                    setFieldText(ResourceIds.tv_name, "name");
                                    setFieldText(ResourceIds.tv_birth_day, "birth_day");
                                    setFieldText(ResourceIds.tv_recent_location, "recent_location");
                                    setFieldText(ResourceIds.tv_gender, "gender");
                                    setFieldText(ResourceIds.tv_issue_date, "issue_date");
                                    setFieldText(ResourceIds.tv_valid_date_id, "valid_date");
                                    setFieldText(ResourceIds.tv_issue_place, "issue_place");

                                    setIdentityProbIcons();
                                } else {
                                    errorText.setText(getResources().getString(StringIds.str_errorCode));
                                    errorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                }
                            } else {
                                // A null parse result is treated like an unreachable server.
                                // responseJson is replaced with the error_ocr_alert text, so later
                                // reads of the field get that text instead of the raw response.
                                errorText.setText(getResources().getString(StringIds.cannot_connect_server));
                                errorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                responseJson = getResources().getString(StringIds.error_ocr_alert);
                            }
                        } catch (Exception ex) {
                            // Malformed JSON or a type mismatch inside Gson ends up here, with the
                            // same result as a null parse.
                            ex.printStackTrace();
                            errorText.setText(getResources().getString(StringIds.cannot_connect_server));
                            errorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + ex);
                            responseJson = getResources().getString(StringIds.error_ocr_alert);
                        }
                    } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                        // Passport branch: the same flow as the identity branch, parsed as
                        // PassportResult and shown in the passport section.
                        try {
                            ApiResponse<PassportResult> apiResponse =
                                    gson.fromJson(ocrResult, new TypeToken<ApiResponse<PassportResult>>() {
                                    }.getType());
                            Log.d("IDG_ResultFragment", "RESULT" + responseJson);
                            if (apiResponse != null) {

                                String msg;
                                try {
                                    msg = apiResponse.getMessage();
                                } catch (Exception ex) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + ex);
                                    msg = null;
                                }

                                String warningMsg;
                                try {
                                    if (apiResponse.getData().getWarningMsg() != null) {
                                        warningMsg = apiResponse.getData().getWarningMsg().get(0);
                                    } else {
                                        warningMsg = null;
                                    }
                                } catch (Exception ex) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                    warningMsg = null;
                                }

                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String errorCode = getString(StringIds.str_errorCode);
                                    try {
                                        String token = apiResponse.getMessage();
                                        if (token.trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(StringIds.str_expert_token));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    passportErrorText.setText(errorCode);
                                    passportErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                } else if (msg != null) {

                                    try {
                                        if (warningMsg != null && !warningMsg.isEmpty()) {
                                            passportErrorText.setText(warningMsg);
                                            passportErrorText.setTextColor(getResources().getColor(ColorIds.md_yellow_600));
                                        } else {
                                            passportErrorText.setText(getResources().getString(StringIds.str_hop_le));
                                            passportErrorText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // Passport fields include gender, birth place and valid date,
                                    // and no rank. setPassportProbIcons then sets every passport
                                    // icon, including the id icon.
                                    setFieldText(ResourceIds.tv_id_passport, "id");
                                    setFieldText(ResourceIds.tv_name_passport, "name");
                                    setFieldText(ResourceIds.tv_gender_passport, "gender");
                                    setFieldText(ResourceIds.tv_birth_day_passport, "birth_day");
                                    setFieldText(ResourceIds.tv_birth_place_passport, "birth_place");
                                    setFieldText(ResourceIds.tv_issue_date_passport, "issue_date");
                                    setFieldText(ResourceIds.tv_valid_date_passport, "valid_date");
                                    setFieldText(ResourceIds.tv_issue_place_passport, "issue_place");

                                    setPassportProbIcons();
                                } else {
                                    passportErrorText.setText(getString(StringIds.str_errorCode));
                                    passportErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                }
                            } else {
                                passportErrorText.setText(getResources().getString(StringIds.cannot_connect_server));
                                passportErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                responseJson = getResources().getString(StringIds.error_ocr_alert);
                            }
                        } catch (Exception ex) {
                            passportErrorText.setText(getResources().getString(StringIds.cannot_connect_server));
                            passportErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + ex);
                            responseJson = getResources().getString(StringIds.error_ocr_alert);
                        }
                    } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                        try {
                            // Driver licences are parsed with the IdCardFrontResult model and
                            // shown in the driver section. Their status handling is the same as
                            // for the other two types.
                            ApiResponse<IdCardFrontResult> apiResponse =
                                    gson.fromJson(ocrResult, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                                    }.getType());
                            Log.d("IDG_ResultFragment", "RESULT" + responseJson);
                            if (apiResponse != null) {

                                String msg;
                                try {
                                    msg = apiResponse.getMessage();
                                } catch (Exception ex) {
                                    Log.e("IDG_ResultFragment", "Cannot extract msg -> " + ex);
                                    msg = null;
                                }

                                String warningMsg;
                                try {
                                    if (apiResponse.getData().getWarningMsg() != null) {
                                        warningMsg = apiResponse.getData().getWarningMsg().get(0);
                                    } else {
                                        warningMsg = null;
                                    }
                                } catch (Exception ex) {
                                    Log.d("IDG_ResultFragment", "Cannot extract warning msg");
                                    warningMsg = null;
                                }

                                if (msg != null && !msg.equals("IDG-00000000")) {
                                    String errorCode = getString(StringIds.str_errorCode);
                                    try {
                                        String token = apiResponse.getMessage();
                                        if (token.trim().equals("IDG-00000090")) {
                                            showHtmlDialog(getResources().getString(StringIds.str_expert_token));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    driverErrorText.setText(errorCode);
                                    driverErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                } else if (msg != null) {

                                    try {
                                        if (warningMsg != null && !warningMsg.isEmpty()) {
                                            driverErrorText.setText(warningMsg);
                                            driverErrorText.setTextColor(getResources().getColor(ColorIds.md_yellow_600));
                                        } else {
                                            driverErrorText.setText(getResources().getString(StringIds.str_hop_le));
                                            driverErrorText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    setFieldText(ResourceIds.tv_id_driver, "id");
                                    setFieldText(ResourceIds.tv_name_driver, "name");
                                    setFieldText(ResourceIds.tv_gender_driver, "gender");
                                    setFieldText(ResourceIds.tv_birth_day_driver, "birth_day");
                                    // The driver birth-place row shows the recent_location value,
                                    // the same key that setDriverProbIcons uses for this row's
                                    // icon.
                                    setFieldText(ResourceIds.tv_birth_place_driver, "recent_location");

                                    setFieldText(ResourceIds.tv_issue_date_driver, "issue_date");
                                    setFieldText(ResourceIds.tv_valid_date_driver, "valid_date");
                                    setFieldText(ResourceIds.tv_issue_place_driver, "issue_place");
                                    // Rank appears only in the driver section. setDriverProbIcons
                                    // hides its icon when the response has no rank_prob.
                                    setFieldText(ResourceIds.tv_rank_driver, "rank");

                                    setDriverProbIcons();
                                } else {
                                    driverErrorText.setText(getString(StringIds.str_errorCode));
                                    driverErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                }
                            } else {
                                driverErrorText.setText(getResources().getString(StringIds.cannot_connect_server));
                                driverErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                                responseJson = getResources().getString(StringIds.error_ocr_alert);
                            }
                        } catch (Exception ex) {
                            driverErrorText.setText(getResources().getString(StringIds.cannot_connect_server));
                            driverErrorText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            Log.e("IDG_ResultFragment", "Cannot extract info -> " + ex);
                            responseJson = getResources().getString(StringIds.error_ocr_alert);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the compare, liveness and add-face rows of all three sections and both portrait
     * thumbnails, overriding what bindViews chose from AppConfig. Every field it touches is
     * assigned in bindViews, so it needs the view to have been created.
     */
    public void hideAllLayouts() {
        compareLayout.setVisibility(View.GONE);
        passportCompareLayout.setVisibility(View.GONE);
        driverCompareLayout.setVisibility(View.GONE);

        livenessLayout.setVisibility(View.GONE);
        passportLivenessLayout.setVisibility(View.GONE);
        driverLivenessLayout.setVisibility(View.GONE);

        addFaceLayout.setVisibility(View.GONE);
        passportAddFaceLayout.setVisibility(View.GONE);
        driverAddFaceLayout.setVisibility(View.GONE);

        portraitReviewImage.setVisibility(View.GONE);
        portraitImage.setVisibility(View.GONE);
    }

    /**
     * Marks add-face as failed in all three sections with the same red ekyc_add_face_fail text. It
     * runs on the UI thread and only while a host activity exists.
     */
    public void showAddFaceFail() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFaceText.setText(getResources().getString(StringIds.ekyc_add_face_fail));
                    addFaceText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                    passportAddFace.setText(getResources().getString(StringIds.ekyc_add_face_fail));
                    passportAddFace.setTextColor(getResources().getColor(ColorIds.md_red_600));
                    driverAddFace.setText(getResources().getString(StringIds.ekyc_add_face_fail));
                    driverAddFace.setTextColor(getResources().getColor(ColorIds.md_red_600));
                }
            });
        }
    }

    /**
     * Shows a fixed failure mark in red in all three liveness rows. Unlike showLivenessResult, it
     * parses no response and needs no data.
     */
    public void showLivenessFail() {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));
                    passportLiveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));
                    driverLiveCheck.setTextColor(getResources().getColor(ColorIds.md_red_600));

                    liveCheck.setText(getResources().getString(StringIds.liveness_fail_mark));
                    passportLiveCheck.setText(getResources().getString(StringIds.liveness_fail_mark));
                    driverLiveCheck.setText(getResources().getString(StringIds.liveness_fail_mark));
                }
            });
        }
    }

    /**
     * Inflates without attaching, because the fragment's view is attached by the fragment manager,
     * and keeps the view in rootView for setFieldText. bindViews runs before unknownText is read
     * from resources; this order works because unknownText is only used once results reach
     * setFieldText.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = rootView = inflater.inflate(LayoutIds.fragment_ekyc_result, container, false);
        bindViews(view);
        unknownText = getString(StringIds.unknown_msg);
        return view;
    }
}
