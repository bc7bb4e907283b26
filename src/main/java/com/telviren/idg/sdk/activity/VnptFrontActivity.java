/*
 * Runs the front-side capture step of an identity document check: it asks for camera permission,
 * builds the camera and screen fragments, and shows either document selection, a guide picture or
 * the scanner first. When the scanner reports a capture, onImagesCaptured posts four tasks in
 * order to one background HandlerThread: upload the front image, check card liveness, extract the
 * document fields, and finish on the UI thread. The upload hash, raw JSON replies, captured bitmap
 * and timeout flag are fields that the worker thread writes and finishWithResult reads.
 * AppConfig.documentType, set by configuration or by onDocumentSelected, drives the guide choice,
 * the extraction call and the returned extras.
 */
package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.FragmentManager;

import app.ui.activity.BaseDocumentActivity;
import app.ui.activity.FrontLivenessTypeToken;
import app.face.config.AppConfig;
import app.face.config.DialogUtils;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import app.ekyc.ui.Camera2Fragment;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.CameraFragment;
import app.ekyc.ui.EkycFrontFragment;
import app.ekyc.ui.HelpCardFragment;
import app.ekyc.ui.SelectDocumentFragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.model.ApiResponse;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.LivenessResult;
import kyc.model.PassportResult;
import com.telviren.innovation.sample.common.DocumentType;
import com.telviren.innovation.sample.common.Language;

import org.json.JSONException;

import app.util.FileUtils;

/**
 * Hosts the front-capture flow and is the callback target for the scanner, the document picker and
 * the guide screen, so all three fragments report back here.
 */
public class VnptFrontActivity extends BaseDocumentActivity
        implements EkycFrontFragment.CaptureCallback, SelectDocumentFragment.DocumentSelectListener, HelpCardFragment.OnUnderstandListener {
    /**
     * Created in setupFragments; showFragment fetches it again if it is still null.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds only the most recent transaction; each call to setupFragments or showFragment replaces
     * it.
     */
    public androidx.fragment.app.FragmentTransaction fragmentTransaction;

    /**
     * Only the camera is requested, so requiredPermissions[0] is the permission that setupViews
     * checks and that the rationale dialog refers to.
     */
    public String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Raw JSON from the field extraction call, or the document_illegal text; returned as
     * INFO_RESULT.
     */
    public String infoResult = "";
    /**
     * Value returned by FaceApi.setFrontImage; checkLivenessResult sends it, and it is returned as
     * HASH_FRONT when a front bitmap exists.
     */
    public String frontHash = "";
    /**
     * Raw JSON from the card liveness call; empty until that call succeeds.
     */
    public String livenessResult = "";
    /**
     * Private ARGB_8888 copy of the chosen capture that the upload task sends; finishWithResult
     * also tests it to decide whether image extras are added.
     */
    public Bitmap frontBitmap;

    /**
     * Posts to workerThread's looper, so tasks run one at a time in the order they were posted.
     */
    public Handler workerHandler;
    public HandlerThread workerThread;

    /**
     * Set by any InterruptedIOException in the background tasks; later tasks then skip their
     * network calls, and finishWithResult reports "timeout" once and clears it.
     */
    public boolean networkTimeout = false;
    public boolean deferProcessing;
    /**
     * Document code sent to extractFrontInfo; processDocument derives it from
     * AppConfig.documentType.
     */
    public int expectedDocType = -1;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        // The permission request does not block: fragments and the worker thread are set up
        // whether or not the camera is already granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, requiredPermissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        setupFragments();
        // Clears images left in FaceApi from an earlier session before a new capture can be
        // stored.
        FaceApi.clearImages();
        // The worker thread must exist before the first capture, because onImagesCaptured posts to
        // workerHandler without a null check.
        workerThread = new HandlerThread("OkHttpBackground");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public final void showFragment(BaseFragment fragment) {
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        // commitNow applies the replacement at once, so the new fragment is in uiContainer when
        // this method returns; the camera fragment in cameraContainer is left in place.
        fragmentTransaction = this.fragmentManager.beginTransaction();
        this.fragmentTransaction.replace(ResourceIds.uiContainer, fragment);
        fragmentTransaction.commitNow();
    }

    @Override
    public void onUnderstand() {
        // Reached when the user confirms the guide picture; the scanner then takes its place.
        showFragment(frontFragment);
    }

    /**
     * guide_cmt is the fallback when selectDocument is on, the document type is not 1–4, or the
     * language is neither Vietnamese nor English.
     */
    public final void selectGuideFragment() {
        // For each of cases 1 to 4, a Vietnamese code selects the local picture and an English
        // code the _en one; any other or empty code keeps this default. For example, documentType
        // 2 with the English code gives guide_hochieu_en. The new guide fragment is built here but
        // not shown; setupFragments or a later showFragment call shows it.
        int guideRes = DrawableIds.guide_cmt;

        if (!AppConfig.selectDocument) {
            switch (AppConfig.documentType) {
                case 4:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode()))
                        guideRes = DrawableIds.guide_bang_lai_xe;
                    else if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.ENGLISH.getCode()))
                        guideRes = DrawableIds.guide_bang_lai_xe_en;
                    break;
                case 3:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode()))
                        guideRes = DrawableIds.guide_military;
                    else if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.ENGLISH.getCode()))
                        guideRes = DrawableIds.guide_military_en;
                    break;
                case 2:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode()))
                        guideRes = DrawableIds.guide_hochieu;
                    else if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.ENGLISH.getCode()))
                        guideRes = DrawableIds.guide_hochieu_en;
                    break;
                case 1:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode()))
                        guideRes = DrawableIds.guide_cmt;
                    else if (!ViewUtils.isEmpty(AppConfig.languageCode)
                            && AppConfig.languageCode.equals(Language.ENGLISH.getCode()))
                        guideRes = DrawableIds.guide_cmt_en;
                    break;
                default:
                    break;
            }
        }

        helpCardFragment = HelpCardFragment.newInstance(guideRes);
        helpCardFragment.understandListener = this;
    }

    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = this.fragmentManager.beginTransaction();

        // All three screen fragments are created up front and wired back to this activity, so
        // later calls to showFragment can switch between them without rebuilding them.
        selectDocumentFragment = SelectDocumentFragment.newInstance();
        selectDocumentFragment.listener = this;
        frontFragment = EkycFrontFragment.newInstance();
        frontFragment.captureCallback = this;

        // Must run before the first-screen choice below, which may add helpCardFragment.
        selectGuideFragment();

        BaseFragment cameraFragment;
        // On Lollipop and above the camera container holds a Camera2Fragment; on older
        // releases it holds a CameraFragment. Only the matching field is assigned.
        if (ViewUtils.isCamera2Supported()) {
            Camera2Fragment camera2Fragment = new Camera2Fragment();
            cameraFragment = camera2Fragment;
            this.camera2Fragment = camera2Fragment; // update reference value to a new fragment.
        } else {
            CameraFragment realCameraFragment = new CameraFragment();
            cameraFragment = realCameraFragment;
            documentCameraFragment = realCameraFragment;
        }
        // The camera fragment sits in its own container, apart from uiContainer, so replacing the
        // UI screen later leaves the camera running.
        fragmentTransaction.add(ResourceIds.cameraContainer, cameraFragment);

        // Picks the first screen: selectDocument starts at document selection; otherwise the guide
        // is shown if showDialogSupport is set, else the scanner directly.
        if (!AppConfig.selectDocument) {
            if (AppConfig.showDialogSupport) fragmentTransaction.add(ResourceIds.uiContainer, helpCardFragment);
            else fragmentTransaction.add(ResourceIds.uiContainer, frontFragment);
        } else {
            fragmentTransaction.add(ResourceIds.uiContainer, selectDocumentFragment);
        }
        // Plain commit is asynchronous, unlike showFragment's commitNow, so these fragments attach
        // on a later pass of the main looper.
        fragmentTransaction.commit();
    }

    public final void requestCameraPermission() {
        // The rationale dialog is shown only when Android reports the user has denied the camera
        // before; otherwise the system prompt is requested straight away. Cancelling the dialog
        // closes the activity with no result set.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            DialogUtils.showConfirmDialog(this,
                    getResources().getString(StringIds.title_request_permission),
                    getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Request code 20190 must match the case in
                            // onRequestPermissionsResult, or the reply is ignored.
                            androidx.core.app.ActivityCompat.requestPermissions(VnptFrontActivity.this, requiredPermissions, 20190);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(VnptFrontActivity.this, requiredPermissions, 20190);
        }
    }

    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", infoResult);

        // Network state is read when finishing, not when the failure happened. With no connection,
        // "no_connected" is reported and networkTimeout is left as it is; the timeout is reported
        // and cleared only while connected.
        boolean connected = ViewUtils.isNetworkAvailable(this);
        if (!connected) returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        else {
            if (networkTimeout) {
                returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
                networkTimeout = false;
            }
        }
        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);
        // The image path and hash are added only when a capture was kept, so a caller that
        // finishes without a capture gets INFO_RESULT, liveness and type but no FRONT_IMAGE or
        // HASH_FRONT.
        if (!ViewUtils.isNullOrRecycled(frontBitmap)) {
            // Only the path returned for the "front_preview" name is passed back, not the bitmap
            // itself.
            String imagePath = FileUtils.getImagePath(this.getApplicationContext(), "front_preview");
            returnIntent.putExtra("FRONT_IMAGE", imagePath);

            returnIntent.putExtra("HASH_FRONT", frontHash);
        }
        // Reports the global document type, so a choice made in onDocumentSelected is what the
        // caller sees.
        returnIntent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onDocumentSelected(int docId) {
        // A docId that matches none of the four types leaves AppConfig.documentType unchanged and
        // shows the guide_cmt default. Language handling matches selectGuideFragment.
        int guideRes = DrawableIds.guide_cmt;

        if (docId == DocumentType.IDENTITY_CARD.getValue()) {
            // Writing the global config here is what lets processDocument and finishWithResult
            // follow the user's choice later.
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();

            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_cmt;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_cmt_en;
            }
        } else if (docId == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();

            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_hochieu;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_hochieu_en;
            }
        } else if (docId == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();

            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_military;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_military_en;
            }
        } else if (docId == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();

            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_bang_lai_xe;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_bang_lai_xe_en;
            }
        }

        helpCardFragment = HelpCardFragment.newInstance(guideRes);
        helpCardFragment.understandListener = this;
        // Shown at once, replacing the picker; onUnderstand then moves on to the scanner.
        showFragment(helpCardFragment);
    }

    public final void processDocument() {
        try {
            // This first test is a separate if and is not joined to the else-if chain below.
            // Passport maps to 5, driver licence to 6 and military card to 7. Any other type keeps
            // the previous value, -1 at start.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) this.expectedDocType = -1;
            if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) this.expectedDocType = 5;
            else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) this.expectedDocType = 7;
            else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) this.expectedDocType = 6;

            String warningMsg = null;
            // Checks that expectedDocType matches the code for the configured type; on a mismatch
            // the document_illegal text becomes the result and the activity finishes from this
            // worker thread.
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && this.expectedDocType != -1 ||
                    AppConfig.documentType == DocumentType.PASSPORT.getValue() && this.expectedDocType != 5 ||
                    AppConfig.documentType == DocumentType.MILITARY_CARD.getValue() && this.expectedDocType != 7 ||
                    AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue() && this.expectedDocType != 6) {
                infoResult = getResources().getString(StringIds.document_illegal);
                finishWithResult();
            } else if (!networkTimeout) {
                // Extraction is skipped once a timeout has been seen, so infoResult keeps whatever
                // it held before, often the empty initial string.
                infoResult = FaceApi.extractFrontInfo(expectedDocType);

                Gson gson = new Gson();
                // Identity and military cards share the IdCardResult shape; passports and driver
                // licences each use their own type. The reply must carry the fixed success code in
                // its message before its first warning is read.
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    ApiResponse<IdCardResult> apiResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    if (apiResponse != null && apiResponse.getData() != null) {
                        if (apiResponse.getMessage() != null && apiResponse.getMessage().equals("IDG-00000000")) {
                            if (apiResponse.getData().getWarningMsg() != null && !apiResponse.getData().getWarningMsg().isEmpty()) {
                                warningMsg = apiResponse.getData().getWarningMsg().get(0);
                            }
                            String issuePlace = apiResponse.getData().getIssuePlace();
                            String originalLocation = apiResponse.getData().getOriginLocation();
                            String recentLocation = apiResponse.getData().getRecentLocation();
                        }
                    }
                } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    // Parse errors for passports and driver licences are caught inside their own
                    // branch, so they never reach the outer JsonParseException handler.
                    try {
                        ApiResponse<PassportResult> apiResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportResult>>() {
                        }.getType());
                        if (apiResponse != null && apiResponse.getData() != null
                                && apiResponse.getMessage() != null
                                && apiResponse.getMessage().equals("IDG-00000000")) {
                            if (apiResponse.getData().getWarningMsg() != null && !apiResponse.getData().getWarningMsg().isEmpty()) {
                                warningMsg = apiResponse.getData().getWarningMsg().get(0);
                            }
                            String birthPlace = apiResponse.getData().getBirthPlace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    try {
                        ApiResponse<IdCardFrontResult> apiResponse = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                        }.getType());
                        if (apiResponse != null && apiResponse.getData() != null
                                && apiResponse.getMessage() != null
                                && apiResponse.getMessage().equals("IDG-00000000")) {
                            if (apiResponse.getData().getWarningMsg() != null && !apiResponse.getData().getWarningMsg().isEmpty()) {
                                warningMsg = apiResponse.getData().getWarningMsg().get(0);
                            }
                            String recentLocation = apiResponse.getData().getRecentLocation();
                        }
                    } catch (Exception e) {
                        ViewUtils.logException(e);
                    }
                }
            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
        // The Material alert theme is used only when Camera2 is supported, the same
        // Lollipop-and-above test used for the camera; older devices get the default dialog theme.
        if (ViewUtils.isCamera2Supported()) {
            dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        }
        dialogBuilder.setTitle(StringIds.str_thongBao);

        dialogBuilder.setMessage(StringIds.back_pressed_guide_msg);
        dialogBuilder.setPositiveButton(StringIds.back_pressed_guide_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Finishing here does not call setResult, so the caller gets RESULT_CANCELED with
                // no extras.
                finish();
            }
        });
        dialogBuilder.setNegativeButton(StringIds.back_pressed_guide_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.show();
    }

    @Override
    public void onDestroy() {
        if (workerThread != null) {
            // quitSafely exists only from API 18. Posted work still finishes on the worker thread;
            // the UI thread does not wait for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            }
            // Clearing both references means any later code must check for null before posting
            // work.
            workerThread = null;
            workerHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 20190:
                // Collects only denied permissions. An empty grantResults, as for an interrupted
                // request, gives deniedCount 0, and nothing happens.
                Map<String, Integer> perm = new HashMap<>();

                int deniedCount = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        perm.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }

                if (deniedCount != 0) {
                    Iterator<Map.Entry<String, Integer>> iterator = perm.entrySet().iterator();
                    // Only the first denied entry is checked; since requiredPermissions holds one
                    // item, that is the camera.
                    if (iterator.hasNext()) {
                        // When a rationale may still be shown, the same dialog as
                        // requestCameraPermission offers to ask again with the same permission
                        // array.
                        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(VnptFrontActivity.this, iterator.next().getKey())) {
                            DialogUtils.showConfirmDialog(VnptFrontActivity.this,
                                    getResources().getString(StringIds.title_request_permission),
                                    getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            androidx.core.app.ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
                                        }

                                        @Override
                                        public void onCancel() {
                                            finish();
                                        }
                                    });
                        } else {
                            // Otherwise the system will no longer show its prompt, so the only
                            // route is the app's details screen in Settings; the activity finishes
                            // in both branches of this dialog.
                            DialogUtils.showConfirmDialog(VnptFrontActivity.this,
                                    getResources().getString(StringIds.title_request_permission),
                                    getResources().getString(StringIds.request_permission_denied), new DialogUtils.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                            finish();
                                        }
                                    });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onImagesCaptured(Bitmap fullImage, Bitmap croppedImage) {
        // If either capture is missing or recycled, the callback is ignored with no loading
        // indicator and no result.
        if (ViewUtils.isAnyNullOrRecycled(fullImage, croppedImage)) return;

        // The bitmap is copied so the worker keeps its own image. The full frame is used when
        // uploadFullImage is set; otherwise the cropped one.
        frontBitmap = AppConfig.uploadFullImage
                ? fullImage.copy(Bitmap.Config.ARGB_8888, false)
                : croppedImage.copy(Bitmap.Config.ARGB_8888, false);
        // The loading indicator stays up until the final queued task dismisses it on the UI
        // thread.
        showLoading();

        // First task: upload the chosen image. The checks below need frontHash, which is safe only
        // because the single worker thread runs these tasks in the order they are posted.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure other than a timeout leaves frontHash at its previous value, so
                    // later steps go on with that value.
                    frontHash = FaceApi.setFrontImage(getApplicationContext(), frontBitmap);
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // When checkLivenessCard is off, liveness is not checked and only deferProcessing is
                // set.
                if (AppConfig.checkLivenessCard) checkLivenessResult();
                else deferProcessing = true;
            }
        });

        // Third task: extraction runs after the liveness step and uses AppConfig.documentType as
        // it stands when the task runs.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                processDocument();
            }
        });

        // The last task comes back to the main thread, because dismissing the dialog and finishing
        // the activity must run on the UI thread. It runs after all earlier tasks whether they
        // succeeded or failed.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        finishWithResult();
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread after the upload task. A timeout flagged by the upload skips the
     * network call, and the finally block then parses whatever livenessResult already holds, if it
     * is not empty.
     */
    private void checkLivenessResult() {
        try {
            if (!networkTimeout) {
                livenessResult = FaceApi.checkCardLiveness(frontHash);
            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!ViewUtils.isEmpty(livenessResult)) {
                try {
                    Gson gson = new Gson();
                    // FrontLivenessTypeToken supplies the generic ApiResponse of LivenessResult
                    // type for Gson. Only JsonParseException is caught around this parse.
                    ApiResponse<LivenessResult> apiResponse = gson.fromJson(livenessResult, new FrontLivenessTypeToken(this).getType());
                    if (apiResponse != null) {
                        // The liveness field is read only when the reply carries the fixed success
                        // code and a data body.
                        if (apiResponse.getMessage() != null && apiResponse.getMessage().equals("IDG-00000000") && apiResponse.getData() != null) {
                            if (apiResponse.getData().getLiveness() != null) {
                                apiResponse.getData().getLiveness().equals("success");
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
