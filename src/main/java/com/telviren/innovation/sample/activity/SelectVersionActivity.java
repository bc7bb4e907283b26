/*
 * Runs a sample menu screen that opens document capture, OCR, face compare, add-face, face-verify
 * and liveness screens through intents, and gathers what they return. A capture with request code
 * 1000 stores its raw JSON and front-image hash in SdkConfig and checks the JSON. It then either
 * starts a portrait step with request code 1005 or shows a retry dialog. Portrait results are
 * packed into a ResultInfo and handed to the result screen as JSON. The documentType field and
 * SdkConfig.infoResult are shared state, so the later compare, register and retry paths read
 * whatever the last capture stored. initViews must run before bindClickListeners, because the
 * listeners are attached to the views it looks up.
 */
package com.telviren.innovation.sample.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.suke.widget.SwitchButton;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.innovation.sample.R;
import com.telviren.innovation.sample.common.ErrorMessages;
import com.telviren.innovation.sample.common.SdkConfig;
import com.telviren.innovation.sample.common.SdkLauncher;
import com.telviren.innovation.sample.common.StringUtils;
import com.telviren.innovation.sample.model.ResultInfo;
import com.telviren.innovation.sample.model.response.ResponseError;

import java.util.ArrayList;

import app.ekyc.sdk.core.api.AccountApi;
import kyc.model.ApiResponse;
import kyc.model.CustomerInformation;
import kyc.model.FaceVerifyResult;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.PassportResult;
import kyc.model.VerifyResult;
import kyc.enums.CameraFacing;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import app.ekyc.sdk.core.types.IdType;
import com.telviren.innovation.sample.common.Language;
import app.ekyc.sdk.core.types.LocationType;
import kyc.enums.ProcessMode;
import app.ekyc.enums.YesNo;

/**
 * Serves as the click listener for the feature rows registered in bindClickListeners. The
 * basic-capture views get a separate listener there.
 */
public class SelectVersionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Feature rows looked up in initViews. Each row given this activity as its listener maps to a
     * launcher in onClick. optionScanQrCodeLayout is only shown or hidden, together with the
     * switch state, in initViews.
     */
    private LinearLayout ocrFrontLayout, ocrFullLayout, compareBasicLayout, compareAdvancedLayout,
            faceOvalLayout, addFaceBasicLayout, addFaceAdvancedLayout, verifyFaceBasicLayout, getHashImageLayout,
            verifyFaceAdvancedLayout, registerAccountLayout, optionScanQrCodeLayout, checkLivenessFaceLayout;
    /**
     * Its checked state becomes YesNo.YES or YesNo.NO in the QR-scan value of the capture
     * launches. initViews turns it on only for a resolved type id of 0.
     */
    private SwitchButton scanQrSwitch;
    private ArrayList<String> locationTypes;
    /**
     * Sent to AccountApi.fetchAccount, and stored with setIpfs on the record passed to
     * createAccount in registerAccount.
     */
    private String accountId;
    /**
     * Holds the most recent try-again dialog so its buttons can dismiss it. Each
     * showTryAgainDialog call replaces it.
     */
    private AlertDialog retryDialog;
    /**
     * The title and content views are looked up in initViews and share the basic-capture listener
     * with the basic image.
     */
    private TextView basicTitleView;
    private RelativeLayout basicContentLayout;
    /**
     * Labels offered by the verify dialog's document-type picker. Whatever text ends up in that
     * field is sent as ID_TYPE, whether or not it matches one of these.
     */
    private String[] documentTypeNames = new String[]{
            IdType.IDENTITY_CARD.getValue(),
            IdType.PASSPORT.getValue(),
            IdType.DRIVER_LICENSE.getValue(),
            IdType.MILITARY_CARD.getValue(),
            IdType.POLICE_CARD.getValue()
    };

    /**
     * Passed as the challenge code to the OCR, compare, add-face and SdkLauncher flows. The verify
     * dialog sends the code the user typed instead, and the liveness-only check sends none.
     */
    private String challengeCode = "innovationcenter";
    /**
     * Type of the last captured document. It starts as identity card and is replaced by the type
     * returned with request code 1000. isInfoResultValid, startCompareFlow and registerAccount
     * read it.
     */
    private int documentType = DocumentType.IDENTITY_CARD.getValue();

    /**
     * While this is false, registerAccount shows the not-allowed toast and returns at once.
     */
    private boolean registrationAllowed = false;

    /**
     * Shared by isInfoResultValid and showTryAgainDialog. parseCustomerInfo, registerAccount and
     * showResultInfo each create their own Gson.
     */
    private Gson gson = new Gson();

    /**
     * Card-liveness and QR results from the last capture with request code 1000. They start empty,
     * become null if the capture screen leaves the extra out, and are copied into resultInfo by
     * showResultInfo.
     */
    private String livenessCardFrontResult = "";
    private String livenessCardRearResult = "";
    private String qrCodeResult = "";

    /**
     * Created in initViews and reused. showResultInfo overwrites all eight of its fields before
     * each serialization.
     */
    private ResultInfo resultInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_version);
        // initViews must come first. It looks up the views and creates resultInfo, and
        // bindClickListeners dereferences those fields, so swapping the order would throw a
        // NullPointerException.
        initViews();
        bindClickListeners();
        initLocationTypes();
    }

    /**
     * Launches the full OCR screen with request code 1002. onActivityResult has no branch for
     * 1002, so nothing in this class reads that result.
     */
    private void startOcrActivity() {
        int documentTypeId = resolveTypeModel().getId();
        try {
            // The target activity is resolved by name at runtime. If the class is absent, the
            // ClassNotFoundException is only printed and no screen opens.
            Intent intent = new Intent(this, Class.forName("com.telviren.idg.sdk.activity.VnptOcrActivity"));
            intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
            // An id of 0 is sent as an identity card with the CardVariant.CCGC identity variant
            // plus the QR-scan flag from the switch. For example, id 0 with the switch on sends
            // TYPE_IDENTITY CCGC, ENABLE_SCAN_QR_CCGC YES and DOCUMENT_TYPE identity card. Any
            // other id is sent unchanged, with neither extra.
            if (documentTypeId == 0) {
                intent.putExtra("TYPE_IDENTITY", CardVariant.CCGC.getValue());
                intent.putExtra("ENABLE_SCAN_QR_CCGC", scanQrSwitch.isChecked() ? YesNo.YES.getValue() : YesNo.NO.getValue());
                documentTypeId = DocumentType.IDENTITY_CARD.getValue();
            }
            intent.putExtra("DOCUMENT_TYPE", documentTypeId);
            intent.putExtra("SHOW_RESULT", true);
            intent.putExtra("CHANGE_THEME", true);
            intent.putExtra("CHECK_LIVENESS_CARD", true);
            intent.putExtra("CHALLENGE_CODE", challengeCode);
            intent.putExtra("SHOW_DIALOG_SUPPORT", true);
            intent.putExtra("USE_DIFFERENT_SERVER", false);
            intent.putExtra("URL_UPLOAD_IMAGE", "https://api.ekyc.example/file-service/v1/addFile");
            intent.putExtra("URL_OCR", "https://api.ekyc.example/ai/v1/ocr/id");
            intent.putExtra("URL_LIVENESS_CARD", "https://api.ekyc.example/ai/v1/card/liveness");
            intent.putExtra("URL_MAPPING_ADDRESS", "https://api.ekyc.example/ai/v1/postcode/matching");
            intent.putExtra("VALIDATE_POSTCODE", true);

            intent.putExtra("WIDTH_LOGO", 85);
            intent.putExtra("HEIGHT_LOGO", 30);
            intent.putExtra("LOGO", "logo.png");
            // Theme colours are read from the app's resources and passed as int values.
            intent.putExtra("CHANGE_COLOR", getResources().getColor(R.color.color_change));
            intent.putExtra("CHANGE_TEXT_COLOR", getResources().getColor(R.color.color_text_change));
            intent.putExtra("CHANGE_COLOR_HELP", getResources().getColor(R.color.color_change_help));
            intent.putExtra("LANGUAGE", SdkConfig.language);
            startActivityForResult(intent, 1002);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that collects an id, a challenge code and a document-type label. Its button
     * starts face verification at the given mode with request code 1234, which onActivityResult
     * has no branch for.
     */
    private void showVerifyDialog(final int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectVersionActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_input_verify, null);
        builder.setView(dialoglayout).setCancelable(true);

        final EditText edtIdCard = dialoglayout.findViewById(R.id.edtIdCard);
        final EditText edtChallengeCode = dialoglayout.findViewById(R.id.edtChallengeCode);
        final AutoCompleteTextView autoDocumentType = dialoglayout.findViewById(R.id.autoDocumentType);
        TextView btnVerify = dialoglayout.findViewById(R.id.btnVerify);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, documentTypeNames);
        autoDocumentType.setAdapter(adapter);
        autoDocumentType.setThreshold(0);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at tap time, so the values sent are what the user last
                // typed. An empty field is sent as an empty string.
                try {
                    Intent intent = new Intent(SelectVersionActivity.this,
                            Class.forName("com.telviren.idg.sdk.activity.VnptPortraitActivity"));
                    intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
                    intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
                    intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
                    intent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
                    intent.putExtra("VERSION_SDK", mode);
                    intent.putExtra("VERIFY_ID", edtIdCard.getText().toString());
                    intent.putExtra("ID_TYPE", autoDocumentType.getText().toString());
                    intent.putExtra("CHALLENGE_CODE", edtChallengeCode.getText().toString());
                    intent.putExtra("VERIFY_FACE_FLOW", true);
                    intent.putExtra("CHECK_MASKED_FACE", true);
                    intent.putExtra("LIVENESS_ADVANCED", true);
                    intent.putExtra("USE_DIFFERENT_SERVER",false);
                    intent.putExtra("URL_UPLOAD_IMAGE", "https://api.ekyc.example/file-service/v1/addFile");
                    intent.putExtra("URL_LIVENESS", "https://api.ekyc.example/ai/v1/face/liveness");
                    intent.putExtra("URL_CHECK_MASKED_FACE", "https://api.ekyc.example/ai/v1/face/mask");
                    intent.putExtra("URL_VERIFY_FACE", "https://api.ekyc.example/face-service/face/verify");
                    intent.putExtra("CHANGE_THEME", false);
                    intent.putExtra("LOGO", "logo.png");
                    intent.putExtra("CHANGE_COLOR", getResources().getColor(R.color.color_change));
                    intent.putExtra("CHANGE_TEXT_COLOR", getResources().getColor(R.color.color_text_change));
                    intent.putExtra("CHANGE_COLOR_HELP", getResources().getColor(R.color.color_change_help));
                    intent.putExtra("LANGUAGE", SdkConfig.language);
                    intent.putExtra("WIDTH_LOGO", 85);
                    intent.putExtra("HEIGHT_LOGO", 35);
                    startActivityForResult(intent, 1234);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // Clearing the window background leaves only the inflated layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Wires the back button, the basic-capture views and the feature rows.
     */
    private void bindClickListeners() {
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One listener is shared by the basic image, title and content views. It returns early
        // whenever isDoubleClick reports true, so startDocumentCapture runs only otherwise.
        View.OnClickListener basicListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDoubleClick())
                    return;
                startDocumentCapture();
            }
        };
        findViewById(R.id.img_select_basic).setOnClickListener(basicListener);
        basicTitleView.setOnClickListener(basicListener);
        basicContentLayout.setOnClickListener(basicListener);

        // These rows use the activity itself as their listener, so each row's id needs a case in
        // onClick to do anything.
        ocrFrontLayout.setOnClickListener(this);
        ocrFullLayout.setOnClickListener(this);
        compareBasicLayout.setOnClickListener(this);
        compareAdvancedLayout.setOnClickListener(this);
        addFaceBasicLayout.setOnClickListener(this);
        addFaceAdvancedLayout.setOnClickListener(this);
        verifyFaceBasicLayout.setOnClickListener(this);
        verifyFaceAdvancedLayout.setOnClickListener(this);
        getHashImageLayout.setOnClickListener(this);
        registerAccountLayout.setOnClickListener(this);
        faceOvalLayout.setOnClickListener(this);
        checkLivenessFaceLayout.setOnClickListener(this);
    }

    /**
     * Called after a capture result with request code 1000. A valid result starts a portrait step
     * with request code 1005, whose result goes to showResultInfo. An invalid one opens the retry
     * dialog without the connection-error text.
     */
    private void continueAfterInfoCheck(boolean isValidInfo) {
        if (isValidInfo) {
            // SdkConfig.sdkVersion picks the step: STANDARD gets the portrait-compare launcher,
            // and any other value gets the plain portrait launcher.
            if (SdkConfig.sdkVersion == ProcessMode.STANDARD.getValue()) {
                SdkLauncher.startPortraitCompare(SelectVersionActivity.this, 1005, challengeCode);
            } else {
                SdkLauncher.startPortrait(SelectVersionActivity.this, 1005, challengeCode);
            }
        } else {
            showTryAgainDialog(false);
        }
    }

    /**
     * Opens the system picker for any image type with request code 1100, which onActivityResult
     * has no branch for.
     */
    private void pickImage() {
        Intent photoPicker = new Intent(Intent.ACTION_PICK);
        photoPicker.setType("image/*");
        startActivityForResult(photoPicker, 1100);
    }

    /**
     * Builds a CustomerInformation from the OCR JSON in infoResult.
     * Type 0 is treated as an identity card. An unknown type returns an empty object. Parse
     * failures are logged and swallowed, so callers always get a non-null object, which may be
     * partly filled. If the JSON is null or has no data, the first getter throws and is caught
     * here.
     */
    private CustomerInformation parseCustomerInfo(int documentType, String infoResult) {
        // Folding 0 into identity card here means the branches below only need to compare against
        // DocumentType values.
        if (documentType == 0) {
            documentType = DocumentType.IDENTITY_CARD.getValue();
        }
        CustomerInformation customerInformation = new CustomerInformation();
        Gson gson = new Gson();
        try {
            if (documentType == DocumentType.IDENTITY_CARD.getValue()) {
                ApiResponse<IdCardResult> apiResponse = gson.fromJson(infoResult,
                        new TypeToken<ApiResponse<IdCardResult>>() {
                        }.getType());
                IdCardResult idInfo = apiResponse.getData();
                customerInformation.setCardId(idInfo.getIdNumber());
                customerInformation.setFullname(idInfo.getName());
                customerInformation.setDob(idInfo.getBirthDay());
                customerInformation.setGender(idInfo.getGender());
                customerInformation.setAddress(idInfo.getRecentLocation());
                customerInformation.setNationality(idInfo.getNationality());
                customerInformation.setHometown(idInfo.getOriginLocation());
            } else if (documentType == DocumentType.MILITARY_CARD.getValue()) {
                ApiResponse<IdCardResult> apiResponse = gson.fromJson(infoResult,
                        new TypeToken<ApiResponse<IdCardResult>>() {
                        }.getType());
                IdCardResult idInfo = apiResponse.getData();
                customerInformation.setMilitaryId(idInfo.getIdNumber());
                customerInformation.setFullname(idInfo.getName());
                customerInformation.setDob(idInfo.getBirthDay());
                customerInformation.setGender(idInfo.getGender());
                customerInformation.setAddress(idInfo.getRecentLocation());
                customerInformation.setNationality(idInfo.getNationality());
                customerInformation.setHometown(idInfo.getOriginLocation());
            } else if (documentType == DocumentType.PASSPORT.getValue()) {
                ApiResponse<PassportResult> apiResponse = gson.fromJson(infoResult,
                        new TypeToken<ApiResponse<PassportResult>>() {
                        }.getType());
                PassportResult idInfo = apiResponse.getData();
                customerInformation.setCardId(idInfo.getId());
                customerInformation.setPassportId(idInfo.getPassportNo());
                customerInformation.setFullname(idInfo.getName());
                customerInformation.setDob(idInfo.getBirthDay());
                customerInformation.setGender(idInfo.getGender());
                customerInformation.setHometown(idInfo.getBirthPlace());
                customerInformation.setNationality(idInfo.getNationality());
            } else if (documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                ApiResponse<IdCardFrontResult> apiResponse = gson.fromJson(infoResult,
                        new TypeToken<ApiResponse<IdCardFrontResult>>() {
                        }.getType());
                IdCardFrontResult idInfo = apiResponse.getData();
                customerInformation.setDriverLicenseId(idInfo.getId());
                customerInformation.setFullname(idInfo.getName());
                customerInformation.setDob(idInfo.getBirthDay());
                customerInformation.setGender(idInfo.getGender());
                customerInformation.setHometown(idInfo.getRecentLocation());
                customerInformation.setNationality(idInfo.getNationality());
            } else {
                return customerInformation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerInformation;
    }

    /**
     * Returns true only when the last OCR JSON, parsed in the shape that matches documentType, has
     * a message equal to "IDG-00000000". For example, a passport capture whose JSON carries that
     * message yields true. Any type other than identity card, military card, passport or driver
     * licence always yields false. A null SdkConfig.infoResult makes Gson return null, which also
     * gives false.
     */
    private boolean isInfoResultValid() {
        if (documentType == DocumentType.IDENTITY_CARD.getValue() || documentType == DocumentType.MILITARY_CARD.getValue()) {
            ApiResponse<IdCardResult> apiResponse = gson.fromJson(SdkConfig.infoResult,
                    new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
            if (apiResponse != null && apiResponse.getMessage() != null &&
                    apiResponse.getMessage().equals("IDG-00000000")) {
                return true;
            }
        } else if (documentType == DocumentType.PASSPORT.getValue()) {
            ApiResponse<PassportResult> apiResponse = gson.fromJson(SdkConfig.infoResult,
                    new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
            if (apiResponse != null && apiResponse.getMessage() != null &&
                    apiResponse.getMessage().equals("IDG-00000000")) {
                return true;
            }
        } else if (documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            ApiResponse<IdCardFrontResult> apiResponse = gson.fromJson(SdkConfig.infoResult,
                    new TypeToken<ApiResponse<IdCardFrontResult>>() {
                    }.getType());
            if (apiResponse != null && apiResponse.getMessage() != null &&
                    apiResponse.getMessage().equals("IDG-00000000")) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        basicTitleView = findViewById(R.id.tvBasic);
        basicContentLayout = findViewById(R.id.layoutContentBasic);
        ocrFrontLayout = findViewById(R.id.llOcrFront);
        ocrFullLayout = findViewById(R.id.llOcrFull);
        compareBasicLayout = findViewById(R.id.llCompareBasic);
        compareAdvancedLayout = findViewById(R.id.llCompareAdvanced);
        addFaceBasicLayout = findViewById(R.id.llAddFaceBasic);
        addFaceAdvancedLayout = findViewById(R.id.llAddFaceAdvanced);
        verifyFaceBasicLayout = findViewById(R.id.llVerifyFaceBasic);
        verifyFaceAdvancedLayout = findViewById(R.id.llVerifyFaceAdvanced);
        getHashImageLayout = findViewById(R.id.llGetHashImage);
        registerAccountLayout = findViewById(R.id.llRegisterAccount);
        faceOvalLayout = findViewById(R.id.llFaceOval);
        optionScanQrCodeLayout = findViewById(R.id.llOptionScanQRCode);
        checkLivenessFaceLayout = findViewById(R.id.llCheckLivenessFace);
        scanQrSwitch = findViewById(R.id.switchScanQR);
        // Only a resolved type id of 0 shows the QR option and turns the switch on. Any other id
        // hides the option and turns the switch off, so the capture launches then send YesNo.NO.
        if (resolveTypeModel().getId() == 0) {
            scanQrSwitch.setChecked(true);
            optionScanQrCodeLayout.setVisibility(View.VISIBLE);
        } else {
            optionScanQrCodeLayout.setVisibility(View.GONE);
            scanQrSwitch.setChecked(false);
        }
        resultInfo = new ResultInfo();

        // Both branches set the same ten rows to INVISIBLE, which keeps their space in the layout.
        // The only difference is the liveness-check row, which is visible only when
        // SdkConfig.enableGotIt is false. faceOvalLayout is not touched and keeps its layout
        // visibility.
        if (!SdkConfig.enableGotIt) {
            ocrFrontLayout.setVisibility(View.INVISIBLE);
            ocrFullLayout.setVisibility(View.INVISIBLE);
            compareBasicLayout.setVisibility(View.INVISIBLE);
            compareAdvancedLayout.setVisibility(View.INVISIBLE);
            addFaceBasicLayout.setVisibility(View.INVISIBLE);
            addFaceAdvancedLayout.setVisibility(View.INVISIBLE);
            verifyFaceBasicLayout.setVisibility(View.INVISIBLE);
            verifyFaceAdvancedLayout.setVisibility(View.INVISIBLE);
            getHashImageLayout.setVisibility(View.INVISIBLE);
            registerAccountLayout.setVisibility(View.INVISIBLE);
            checkLivenessFaceLayout.setVisibility(View.VISIBLE);
        } else {
            ocrFrontLayout.setVisibility(View.INVISIBLE);
            ocrFullLayout.setVisibility(View.INVISIBLE);
            compareBasicLayout.setVisibility(View.INVISIBLE);
            compareAdvancedLayout.setVisibility(View.INVISIBLE);
            addFaceBasicLayout.setVisibility(View.INVISIBLE);
            addFaceAdvancedLayout.setVisibility(View.INVISIBLE);
            verifyFaceBasicLayout.setVisibility(View.INVISIBLE);
            verifyFaceAdvancedLayout.setVisibility(View.INVISIBLE);
            getHashImageLayout.setVisibility(View.INVISIBLE);
            registerAccountLayout.setVisibility(View.INVISIBLE);
            checkLivenessFaceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh list on each call: issue place, origin location, recent location and birth
     * place, in that order.
     */
    private void initLocationTypes() {
        locationTypes = new ArrayList<>();
        locationTypes.add(LocationType.ISSUE_PLACE.getValue());
        locationTypes.add(LocationType.ORIGIN_LOCATION.getValue());
        locationTypes.add(LocationType.RECENT_LOCATION.getValue());
        locationTypes.add(LocationType.BIRTH_PLACE.getValue());
    }

    /**
     * Starts capture through SdkLauncher.startOcr with request code 1000, so its result takes the
     * same validate-then-portrait path as startDocumentCapture. The retry dialog uses this
     * launcher when sdkVersion is not STANDARD.
     */
    private void startFaceOvalCapture() {
        SdkLauncher.startOcr(this, resolveTypeModel().getId(), 1000, challengeCode, scanQrSwitch.isChecked() ?
                YesNo.YES.getValue() : YesNo.NO.getValue());
    }

    /**
     * Works like startFaceOvalCapture but goes through SdkLauncher.startOcrAuto. The basic-capture
     * views and the retry dialog's STANDARD path both call it.
     */
    private void startDocumentCapture() {
        SdkLauncher.startOcrAuto(this, resolveTypeModel().getId(), 1000, challengeCode, scanQrSwitch.isChecked() ?
                YesNo.YES.getValue() : YesNo.NO.getValue());
    }

    /**
     * On a background thread, checks whether an account exists for accountId and, if not, creates
     * one from the last OCR result. The toasts and loading changes made inside the thread are
     * posted back with runOnUiThread, because that work runs off the UI thread.
     */
    private void registerAccount() {
        if (!registrationAllowed) {
            showToast(getString(R.string.not_allow_register));
            return;
        }
        // showLoading runs on the calling thread before the worker starts. Each path below that
        // ends in a toast dismisses the loading first.
        showLoading();
        Gson gson = new Gson();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both AccountApi calls return JSON text, which is parsed with a TypeToken so
                    // the generic data type survives erasure.
                    String jsonResult = AccountApi.fetchAccount(SelectVersionActivity.this, accountId,
                            SdkConfig.accessToken, SdkConfig.tokenId, SdkConfig.tokenKey);
                    ApiResponse<FaceVerifyResult> apiResp = gson.fromJson(jsonResult,
                            new TypeToken<ApiResponse<FaceVerifyResult>>() {
                            }.getType());

                    // A matching message with customer information already present means the
                    // account exists. Only that toast is shown, and nothing is created.
                    if (apiResp != null && apiResp.getMessage().equals("IDG-00000000")) {
                        if (apiResp.getData().getCustomerInformation() != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    showToast(getString(R.string.account_exist));
                                }
                            });
                        } else {
                            // The record is built from SdkConfig.infoResult using the type from
                            // the last capture, then tagged with accountId through setIpfs before
                            // createAccount.
                            CustomerInformation inputCustomerInfo = parseCustomerInfo(documentType, SdkConfig.infoResult);
                            inputCustomerInfo.setIpfs(accountId);
                            jsonResult = AccountApi.createAccount(SelectVersionActivity.this, inputCustomerInfo,
                                    SdkConfig.accessToken, SdkConfig.tokenId, SdkConfig.tokenKey);
                            final ApiResponse<VerifyResult> createAccountResponse = gson.fromJson(jsonResult,
                                    new TypeToken<ApiResponse<VerifyResult>>() {
                                    }.getType());
                            // registerOK becomes true only when the outer message matches, the
                            // inner data message equals success and customer information comes
                            // back. The early return then skips the failure toast, so each of
                            // these paths posts exactly one toast.
                            boolean registerOK = false;

                            if (createAccountResponse != null && createAccountResponse.getMessage().equals("IDG-00000000")) {
                                if (createAccountResponse.getData().getMessage().equals("success")) {
                                    if (createAccountResponse.getData().getCustomerInformation() != null) {
                                        registerOK = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Show thong tin dang ky
                                                String okMessage = String.format(getString(R.string.register_acc_success),
                                                        createAccountResponse.getData().getCustomerInformation().getFullname());
                                                dismissLoading();
                                                showToast(okMessage);
                                            }
                                        });
                                    }
                                }
                            }
                            if (registerOK) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String failMessage = getString(R.string.register_acc_failed);
                                    dismissLoading();
                                    showToast(failMessage);
                                }
                            });
                        }
                    } else {
                        // A null lookup response or a different message posts the try-again toast
                        // instead.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                Toast.makeText(SelectVersionActivity.this, R.string.register_acc_fail_tryagain,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Fills resultInfo with the latest results, serializes it with Gson and opens
     * ResultInfoActivity with the JSON under RESULT_INFO_OBJECT. The document type and OCR JSON
     * come from SdkConfig. The card-liveness and QR values come from the last request-code-1000
     * capture.
     */
    private void showResultInfo(String compareResult, String livenessFaceResult, String maskFaceResult) {
        resultInfo.setDocument_type(SdkConfig.defaultDocumentType);
        resultInfo.setInfo_result(SdkConfig.infoResult);
        resultInfo.setCompare_result(compareResult);
        resultInfo.setLiveness_result(livenessFaceResult);
        resultInfo.setMask_face_result(maskFaceResult);
        resultInfo.setLiveness_card_front_result(livenessCardFrontResult);
        resultInfo.setLiveness_card_rear_result(livenessCardRearResult);
        resultInfo.setQr_code_result(qrCodeResult);

        String resultInfoString = "";

        Gson gson = new Gson();
        if (resultInfo != null) {
            resultInfoString = gson.toJson(resultInfo);
        }

        Intent intent = new Intent(this, ResultInfoActivity.class);
        intent.putExtra("RESULT_INFO_OBJECT", resultInfoString);
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    private void showTryAgainDialog(boolean isConnectionError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectVersionActivity.this, R.style.AlertDialogCustom);
        LayoutInflater inflater = LayoutInflater.from(SelectVersionActivity.this);
        View view = inflater.inflate(R.layout.dialog_ask_try_again, null);
        TextView btnAccept = view.findViewById(R.id.btnAccept);
        TextView btnCancel = view.findViewById(R.id.btnCancel);
        TextView tvContent = view.findViewById(R.id.tvContent);
        // The connection text is set first, so an error code found below overrides it. For
        // example, isConnectionError true with a JSON message of "IDG-00000500" ends with the
        // server-busy text. With neither, the layout's own text stays.
        if (isConnectionError)
            tvContent.setText(getString(R.string.cannot_connect_server));
        // The OCR JSON is reread as a ResponseError. Parse failures are caught, so the dialog
        // still opens with whatever text is already set.
        if (!StringUtils.isEmpty(SdkConfig.infoResult)) {
            try {
                ResponseError errorResponse = gson.fromJson(SdkConfig.infoResult, ResponseError.class);
                if (errorResponse != null && errorResponse.getMessage() != null) {
                    if (errorResponse.getMessage().equals("IDG-00000401")) {
                        String errorMsg = errorResponse.getError();
                        if (!StringUtils.isEmpty(errorMsg)) {
                            // The quota and rate-limit strings are each compared with the error
                            // text separately. An error that matches neither leaves the text as it
                            // was.
                            if (errorMsg.equals(ErrorMessages.quotaExceedMessage))
                                tvContent.setText(getString(R.string.request_quota));
                            if (errorMsg.equals(ErrorMessages.rateLimitMessage))
                                tvContent.setText(R.string.rate_limit);
                        }
                    } else if (errorResponse.getMessage().equals("IDG-00000500")) {
                        tvContent.setText(getString(R.string.server_busy));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the capture starts. STANDARD mode reruns
                // startDocumentCapture and any other mode runs startFaceOvalCapture, both with
                // request code 1000.
                if (retryDialog != null)
                    retryDialog.dismiss();
                if (SdkConfig.sdkVersion == ProcessMode.STANDARD.getValue()) {
                    startDocumentCapture();
                } else {
                    startFaceOvalCapture();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryDialog != null)
                    retryDialog.dismiss();
            }
        });
        builder.setView(view);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        // Stored in retryDialog before show, because the button listeners read that field to
        // dismiss this dialog.
        retryDialog = builder.create();
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.show();
    }

    /**
     * Launches the add-face flow at the given mode with request code 1004, which onActivityResult
     * has no branch for. It sends the front-image hash saved from the last capture and a customer
     * record parsed from SdkConfig.infoResult.
     */
    private void startAddFaceFlow(int mode) {
        try {
            Intent intent = new Intent(this, Class.forName("com.telviren.idg.sdk.activity.VnptPortraitActivity"));
            intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
            intent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            intent.putExtra("DOCUMENT_TYPE", resolveTypeModel().getId());

            intent.putExtra("VERSION_SDK", mode);
            intent.putExtra("ADD_FACE_FLOW", true);
            intent.putExtra("COMPARE_FLOW", true);
            intent.putExtra("HASH_IMAGE_COMPARE", SdkConfig.hashImageCompare);
            intent.putExtra("UNIT_ADD_FACE", "test1");
            intent.putExtra("CHECK_MASKED_FACE", true);
            intent.putExtra("LIVENESS_ADVANCED", true);
            intent.putExtra("LIVENESS_STANDARD", true);
            intent.putExtra("CHALLENGE_CODE", challengeCode);
            // The customer record is always parsed as an identity card here, unlike
            // startCompareFlow, which uses the documentType field.
            intent.putExtra("CUSTOMER_INFO", parseCustomerInfo(DocumentType.IDENTITY_CARD.getValue(),
                    SdkConfig.infoResult).toJsonString());
            // This flow sets USE_DIFFERENT_SERVER to true, where the OCR, verify and compare
            // launchers set it to false.
            intent.putExtra("USE_DIFFERENT_SERVER", true);
            intent.putExtra("ADD_FACE_TITLE", "TEST_PARTNER");
            intent.putExtra("URL_UPLOAD_IMAGE", "https://api.ekyc.example/file-service/v1/addFile");
            intent.putExtra("URL_COMPARE", "https://api.ekyc.example/ai/v1/face/compare");
            intent.putExtra("URL_LIVENESS", "https://api.ekyc.example/ai/v1/face/liveness");
            intent.putExtra("URL_ADD_FACE", "https://api.ekyc.example/face-service/face/add");
            intent.putExtra("URL_CHECK_MASKED_FACE", "https://api.ekyc.example/ai/v1/face/mask");
            intent.putExtra("CHANGE_THEME", false);

            // GUIDE_PORTRAIT_PRO is sent only for the Vietnamese or English code. Any other
            // language leaves it out.
            if (SdkConfig.language.equals(Language.VIETNAMESE.getCode())) {
                intent.putExtra("GUIDE_PORTRAIT_PRO", "support_capture_3face_app");
            } else if (SdkConfig.language.equals(Language.ENGLISH.getCode())) {
                intent.putExtra("GUIDE_PORTRAIT_PRO", "support_capture_3face_app_en");
            }
            intent.putExtra("WIDTH_LOGO", 85);
            intent.putExtra("HEIGHT_LOGO", 30);
            intent.putExtra("LOGO", "logo.png");
            intent.putExtra("CHANGE_COLOR", getResources().getColor(R.color.color_change));
            intent.putExtra("CHANGE_TEXT_COLOR", getResources().getColor(R.color.color_text_change));
            intent.putExtra("CHANGE_COLOR_HELP", getResources().getColor(R.color.color_change_help));
            intent.putExtra("LANGUAGE", SdkConfig.language);
            startActivityForResult(intent, 1004);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a liveness-only portrait check at ADVANCED mode with request code 1005, so its result
     * reaches showResultInfo just like the compare results. It references the portrait activity
     * class directly instead of loading it by name, and it catches any Exception.
     */
    private void startLivenessFaceCheck() {
        try {
            Intent intent = new Intent(this, VnptPortraitActivity.class);
            intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
            intent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            intent.putExtra("VERSION_SDK", ProcessMode.ADVANCED.getValue());
            intent.putExtra("LIVENESS_FACE", true);
            intent.putExtra("ONLY_CHECK_LIVENESS", true);
            intent.putExtra("SHOW_DIALOG_SUPPORT", false);

            intent.putExtra("ENABLE_GOT_IT", true);
            // The base URL is read from a system property, falling back to the built-in default
            // when the property is unset.
            intent.putExtra("CHANGE_BASE_URL", System.getProperty("sample.sandbox.url", "https://sandbox.ekyc.example"));
            intent.putExtra("LANGUAGE", SdkConfig.language);
            startActivityForResult(intent, 1005);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the compare flow at the given mode with request code 1005. Its customer record is
     * parsed with the documentType field, and onActivityResult hands its compare, liveness and
     * mask results to showResultInfo.
     */
    private void startCompareFlow(int mode) {
        try {
            Intent intent = new Intent(this, Class.forName("com.telviren.idg.sdk.activity.VnptPortraitActivity"));
            intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
            intent.putExtra("CAMERA_FOR_PORTRAIT", CameraFacing.FRONT.getValue());
            intent.putExtra("DOCUMENT_TYPE", resolveTypeModel().getId());

            intent.putExtra("VERSION_SDK", mode);
            intent.putExtra("COMPARE_FLOW", true);
            intent.putExtra("LIVENESS_ADVANCED", true);
            intent.putExtra("LIVENESS_STANDARD", true);
            intent.putExtra("CALL_ADD_FACE", false);
            intent.putExtra("CHECK_MASKED_FACE", true);
            intent.putExtra("SHOW_DIALOG_SUPPORT", true);
            // HASH_IMAGE_COMPARE carries the HASH_FRONT value saved by onActivityResult from the
            // last capture.
            intent.putExtra("HASH_IMAGE_COMPARE", SdkConfig.hashImageCompare);
            intent.putExtra("CUSTOMER_INFO", parseCustomerInfo(documentType, SdkConfig.infoResult).toJsonString());
            intent.putExtra("CHALLENGE_CODE", challengeCode);
            intent.putExtra("USE_DIFFERENT_SERVER", false);
            intent.putExtra("URL_UPLOAD_IMAGE", "https://api.ekyc.example/file-service/v1/addFile");
            intent.putExtra("URL_COMPARE", "https://api.ekyc.example/ai/v1/face/compare");
            intent.putExtra("URL_LIVENESS", "https://api.ekyc.example/ai/v1/face/liveness");
            intent.putExtra("URL_ADD_FACE", "https://api.ekyc.example/face-service/face/add");
            intent.putExtra("URL_CHECK_MASKED_FACE", "https://api.ekyc.example/ai/v1/face/mask");
            intent.putExtra("CHANGE_THEME", true);
            intent.putExtra("LOGO","logo.png");
            intent.putExtra("CHANGE_COLOR", getResources().getColor(R.color.color_change));
            intent.putExtra("CHANGE_TEXT_COLOR", getResources().getColor(R.color.color_text_change));
            intent.putExtra("CHANGE_COLOR_HELP", getResources().getColor(R.color.color_change_help));
            intent.putExtra("WIDTH_LOGO",85);
            intent.putExtra("HEIGHT_LOGO",30);
            intent.putExtra("LANGUAGE", SdkConfig.language);
            startActivityForResult(intent, 1005);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the front-side-only OCR with request code 1001, which onActivityResult has no
     * branch for.
     */
    private void startOcrFrontActivity() {
        try {
            Intent intent = new Intent(this, Class.forName("com.telviren.idg.sdk.activity.VnptFrontActivity"));
            intent.putExtra("ACCESS_TOKEN", SdkConfig.accessToken);
            intent.putExtra("TOKEN_ID", SdkConfig.tokenId);
            intent.putExtra("TOKEN_KEY", SdkConfig.tokenKey);
            intent.putExtra("DOCUMENT_TYPE", resolveTypeModel().getId());
            intent.putExtra("CHALLENGE_CODE", challengeCode);
            intent.putExtra("CHECK_LIVENESS_CARD", true);
            intent.putExtra("USE_DIFFERENT_SERVER", false);
            intent.putExtra("URL_UPLOAD_IMAGE", "https://api.ekyc.example/file-service/v1/addFile");
            intent.putExtra("URL_OCR_FRONT", "https://api.ekyc.example/ai/v1/ocr/id/front");
            intent.putExtra("URL_LIVENESS_CARD", "https://api.ekyc.example/ai/v1/card/liveness");
            intent.putExtra("URL_MAPPING_ADDRESS", "https://api.ekyc.example/ai/v1/postcode/matching");
            intent.putExtra("CHANGE_THEME", false);
            intent.putExtra("LOGO", "logo.png");
            intent.putExtra("VALIDATE_POSTCODE", true);

            intent.putExtra("CHANGE_COLOR", getResources().getColor(R.color.color_change));
            intent.putExtra("CHANGE_TEXT_COLOR", getResources().getColor(R.color.color_text_change));
            intent.putExtra("CHANGE_COLOR_HELP", getResources().getColor(R.color.color_change_help));
            intent.putExtra("WIDTH_LOGO",85);
            intent.putExtra("HEIGHT_LOGO",30);

            // The front-only OCR sends LANGUAGE only for a Language code it knows. Any other
            // language sends no LANGUAGE extra. The other flows pass SdkConfig.language as is.
            if (SdkConfig.language.equals(Language.VIETNAMESE.getCode())) {
                intent.putExtra("LANGUAGE", Language.VIETNAMESE.getCode());
            } else if (SdkConfig.language.equals(Language.ENGLISH.getCode())) {
                intent.putExtra("LANGUAGE", Language.ENGLISH.getCode());
            }
            startActivityForResult(intent, 1001);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for request codes 1000 and 1005 are handled. Cancelled results
        // and other request codes have no effect here beyond the super call.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                String result = data.getStringExtra("INFO_RESULT");
                String networkProblem = data.getStringExtra("NETWORK_PROBLEM");
                livenessCardFrontResult = data.getStringExtra("LIVENESS_CARD_FRONT_RESULT");
                livenessCardRearResult = data.getStringExtra("LIVENESS_CARD_REAR_RESULT");
                qrCodeResult = data.getStringExtra("QR_CODE_RESULT");
                // The type is copied into both the field and SdkConfig.defaultDocumentType, so later
                // parsing and the result screen use the type the capture screen returned; 0, the
                // chip-card variant, is an identity card.
                documentType = data.getIntExtra("DOCUMENT_TYPE", DocumentType.IDENTITY_CARD.getValue());
                if (documentType == 0) {
                    documentType = DocumentType.IDENTITY_CARD.getValue();
                }
                SdkConfig.defaultDocumentType = documentType;
                String hashFrontImage = data.getStringExtra("HASH_FRONT");
                data.getStringExtra("HASH_REAR");
                // isInfoResultValid, parseCustomerInfo, showTryAgainDialog and showResultInfo all
                // read SdkConfig.infoResult back as this raw OCR JSON.
                SdkConfig.infoResult = result;
                SdkConfig.hashImageCompare = hashFrontImage;

                // A non-empty NETWORK_PROBLEM opens the retry dialog with the connection text and
                // skips validation. Otherwise isInfoResultValid decides between the portrait step
                // and the retry dialog.
                if (!StringUtils.isEmpty(networkProblem)) {
                    showTryAgainDialog(true);
                } else {
                    if (isInfoResultValid()) {
                        continueAfterInfoCheck(true);
                    } else {
                        continueAfterInfoCheck(false);
                    }
                }
            } else if (requestCode == 1005) {
                // Results from the compare flows, the SdkLauncher portrait steps and the
                // liveness-only check all arrive here.
                showResultInfo(data.getStringExtra("COMPARE_RESULT"),
                        data.getStringExtra("LIVENESS_RESULT"), data.getStringExtra("MASKED_FACE_RESULT"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each registered row id to its launcher. The basic and advanced variants differ only
        // in the ProcessMode value passed, and unlisted ids do nothing.
        switch (view.getId()) {
            case R.id.llOcrFront:
                startOcrFrontActivity();
                break;
            case R.id.llOcrFull:
                startOcrActivity();
                break;
            case R.id.llCompareBasic:
                startCompareFlow(ProcessMode.STANDARD.getValue());
                break;
            case R.id.llCompareAdvanced:
                startCompareFlow(ProcessMode.ADVANCED.getValue());
                break;
            case R.id.llAddFaceBasic:
                startAddFaceFlow(ProcessMode.STANDARD.getValue());
                break;
            case R.id.llAddFaceAdvanced:
                startAddFaceFlow(ProcessMode.ADVANCED.getValue());
                break;
            case R.id.llGetHashImage:
                pickImage();
                break;
            case R.id.llVerifyFaceBasic:
                showVerifyDialog(ProcessMode.STANDARD.getValue());
                break;
            case R.id.llVerifyFaceAdvanced:
                showVerifyDialog(ProcessMode.ADVANCED.getValue());
                break;
            case R.id.llRegisterAccount:
                registerAccount();
                break;
            case R.id.llFaceOval:
                startFaceOvalCapture();
                break;
            case R.id.llCheckLivenessFace:
                startLivenessFaceCheck();
                break;
            default:
                break;
        }
    }
}
