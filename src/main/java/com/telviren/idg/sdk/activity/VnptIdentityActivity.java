package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ekyc.res.AnimIds;
import app.ekyc.res.ColorIds;
import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.model.ApiResponse;
import kyc.model.CustomerInformation;
import kyc.model.IdCardFrontResult;
import kyc.model.FaceDetectResult;
import kyc.model.IdCardResult;
import kyc.model.ImageHashInfo;
import kyc.model.LivenessResult;
import kyc.model.MaskedInfo;
import kyc.model.PassportResult;
import kyc.model.VerifyConfig;
import kyc.enums.CameraApi;
import kyc.type.CardKind;
import kyc.enums.CameraFacing;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import com.telviren.innovation.sample.common.Language;
import kyc.enums.ProcessMode;
import kyc.enums.CaptureSide;
import app.ekyc.enums.YesNo;
import app.ui.activity.BaseDocumentActivity;
import app.ui.activity.IdentityDataTypeToken;
import app.ui.activity.IdentityFrontTypeToken;
import app.ui.activity.IdentityRearTypeToken;
import app.ui.activity.IdentityTypeToken;
import app.face.service.FaceApi;
import app.ekyc.camera.FaceCaptureScreen;
import app.ekyc.camera.GuideOvalFragment;
import app.ekyc.camera.HelpVideoFragment;
import app.ekyc.camera.SkippableHelpVideoFragment;
import app.ekyc.camera.LoadingFragment;
import app.face.callback.ErrorListener;
import app.face.callback.FaceListener;
import app.face.callback.ResultListener;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.BirthdayMatchIconUpdater;
import app.ekyc.ui.Camera2Fragment;
import app.ekyc.ui.CameraFragment;
import app.ekyc.ui.CardAuthenticityUpdater;
import app.ekyc.ui.DocumentLabelUpdater;
import app.ekyc.ui.ValidStatusUpdater;
import app.ekyc.ui.EkycFrontFragment;
import app.ekyc.ui.EmptyCodeChecker;
import app.ekyc.ui.ErrorMessageUpdater;
import app.ekyc.ui.FaceMatchUiUpdater;
import app.ekyc.ui.HelpCardFragment;
import app.ekyc.ui.HelpPortraitFragment;
import app.ekyc.ui.IdCardInfoUpdater;
import app.ekyc.ui.IdMatchIconUpdater;
import app.ekyc.ui.VersionInfoRunnable;
import app.ekyc.ui.NameMatchIconUpdater;
import app.ekyc.ui.OcrQrResultRunnable;
import app.ekyc.ui.ExpiryStatusUpdater;
import app.ekyc.ui.PortraitFragment;
import app.ekyc.ui.QrCodeFragment;
import app.ekyc.ui.QrResultFragment;
import app.ekyc.ui.QualityCheckTask;
import app.ekyc.ui.RearCaptureFragment;
import app.ekyc.ui.AddFaceResultRunnable;
import app.ekyc.ui.ResultFragment;
import app.ekyc.ui.ResultTabsFragment;
import app.ekyc.ui.SameTypeRunnable;
import app.ekyc.ui.SelectDocumentFragment;
import app.ekyc.ui.EkycValidationFragment;
import app.ekyc.ui.callback.SwitchCameraListener;
import app.ekyc.ui.callback.CompleteListener;
import app.face.config.AppConfig;
import app.face.config.DialogUtils;
import app.face.config.ViewUtils;
import app.util.FileUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VnptIdentityActivity extends BaseDocumentActivity implements EkycFrontFragment.CaptureCallback,
        RearCaptureFragment.OnCaptureListener, PortraitFragment.PortraitCallback,
        SelectDocumentFragment.DocumentSelectListener, ResultFragment.ExitListener, SwitchCameraListener,
        CompleteListener,
        ResultTabsFragment.ResultCallback,
        HelpCardFragment.OnUnderstandListener, FaceListener, ResultListener, ErrorListener,
        QrCodeFragment.QrDialogListener, HelpVideoFragment.IdentityHost, SkippableHelpVideoFragment.OnVideoFinishListener {
    private static final String TAG = "EKYC_IdentityFlow";

    public FragmentManager fragmentManager;
    public HandlerThread handlerThread;
    public Handler workerHandler;
    public Bitmap frontBitmap;
    public Bitmap rearBitmap;
    public Bitmap portraitBitmap;
    // kiểm soát thực hiện đủ request lên server
    public boolean infoProcessed = false;
    public boolean compareProcessed = false;
    public boolean livenessProcessed = false;
    public boolean captured = false;
    public boolean parseProcessed = false;
    public String[] requiredPermissions = {Manifest.permission.CAMERA};
    public String infoResult = "";
    public String compareResult = "";
    public String livenessResult = "";
    public String registerResult = "";
    public String hashFront = "";
    public String hashRear = "";
    public String maskedFaceResult = "";
    public String hashPortrait = "";
    public String hashNearPortrait = "";
    public String hashFarPortrait = "";
    public String hashScan3dPortrait = "";
    public String livenessCardFrontResult = "";
    public String livenessCardRearResult = "";
    public boolean timedOut = false;
    public boolean frontValid = false;
    public boolean rearValid = false;
    public boolean sameSideError = false;
    public CustomerInformation validator = new CustomerInformation();
    public boolean warnFlag = false;
    public boolean sameTypeOk = true;
    public String matchDetail = "";
    public boolean duplicateFace = false;
    public boolean infoValid = false;
    public boolean recognized = false;
    public boolean blurred = false;
    public boolean overexposed = false;
    public boolean glare = false;
    public boolean cropped = false;
    public boolean tilted = false;
    public boolean cardWarning = false;
    public boolean faceTooSmall = false;
    public boolean allowAddFace = false;
    public boolean cameraPending = false;
    public VerifyConfig validationResult = new VerifyConfig();
    public String holderName = "";
    public String holderBirthDate = "";
    public String holderId = "";

    /**
     * This is the masked-face step of the portrait flow. It always sets parseProcessed, which
     * isAllStepsDone requires; with video recording off the capture sets it instead.
     */
    public static void checkMaskedFace(VnptIdentityActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.maskedFaceResult = FaceApi.checkMaskedFace();
            }
            activity.parseProcessed = true;
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            activity.parseProcessed = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            activity.parseProcessed = true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            activity.parseProcessed = true;
        } finally {
            // The finally block always parses whatever maskedFaceResult holds, which may be the
            // initial "" after a timeout or failure. Gson then yields null, and the expired flag
            // is left unchanged.
            try {
                ApiResponse response = new Gson().fromJson(activity.maskedFaceResult,
                        new IdentityDataTypeToken(activity).getType());
                // Only a response with the accepted message code and a masked value of "no" sets
                // the expired flag. A missing or empty masked field leaves the flag as it was.
                // Downstream, this flag feeds both the masked-face UI and the allowAddFace
                // decision.
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && response.getData() != null
                        && !ViewUtils.isEmpty(((MaskedInfo) response.getData()).getMasked())
                        && ((MaskedInfo) response.getData()).getMasked().equals("no")) {
                    activity.validator.setExpired(true);
                }
                if (AppConfig.livenessEnabled && AppConfig.verifyEnabled) {
                    activity.captureController.showMaskedFaceResult(AppConfig.recordVideo && activity.validator.isExpired());
                }
                activity.validationResult.setMaskedFace(AppConfig.recordVideo && activity.validator.isExpired());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // parseProcessed is set again here, so it is true even if the parse above throws. The
            // completion check below then still runs.
            activity.parseProcessed = true;
        }
        // Whichever worker step finishes last triggers the result path. Earlier steps see
        // isAllStepsDone() as false and return without doing anything.
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    public static void uploadPortrait(VnptIdentityActivity activity, Bitmap bitmap) {
        try {
            if (!activity.timedOut) {
                String hash = activity.hashPortrait = FaceApi.setPortraitImage(activity.getApplicationContext(), bitmap);
                activity.validator.setIpfs(hash);
            }
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showUiFragment(VnptIdentityActivity activity, BaseFragment fragment) {
        activity.replaceUiFragment(fragment);
    }

    public static boolean setAllowAddFace(VnptIdentityActivity activity, boolean allow) {
        activity.allowAddFace = allow;
        return allow;
    }

    /**
     * This is the face liveness step. Standard mode uses the 2D check and advanced mode the 3D
     * check. Any other mode makes no request and parses whatever livenessResult already holds.
     */
    public static void checkLiveness(VnptIdentityActivity activity) {
        boolean liveAlready = false;
        boolean isCloseEyeAlready = false;
        boolean isBlurFaceAlready = false;
        try {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                activity.livenessResult = FaceApi.checkLiveness();
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                activity.livenessResult = FaceApi.checkLiveness3d();
            }
            ApiResponse response = new Gson().fromJson(activity.livenessResult,
                    new IdentityFrontTypeToken(activity).getType());
            // Each check repeats the full null and message guard. A response with any other
            // message code leaves all three local flags false.
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getLiveness().equals("success")) {
                liveAlready = true;
            }
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getEyeOpen().equals("yes")) {
                isCloseEyeAlready = true;
            }
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getBlurFace().equals("yes")) {
                isBlurFaceAlready = true;
            }
            activity.livenessProcessed = true;
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            ex.printStackTrace();
            activity.livenessProcessed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.livenessProcessed = true;
        } finally {
            // Liveness is accepted only when the server reports liveness success, eyes open "yes"
            // and blur "no". Any exception leaves the locals false, so nothing is set.
            if (liveAlready && isCloseEyeAlready && !isBlurFaceAlready) {
                activity.validator.setCardValid(true);
            }
            updateLivenessUi(activity);
            // The reported liveness value is the raw liveness flag alone. It is not the combined
            // eye and blur rule used for setCardValid above.
            activity.validationResult.setLivenessFace(liveAlready);
        }
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    public static void updateLivenessUi(VnptIdentityActivity activity) {
        if (AppConfig.livenessEnabled) {
            // When video recording is on and the face was not flagged by the masked-face step,
            // the fail view is shown in place of the server result.
            if (AppConfig.recordVideo && !activity.validator.isExpired()) {
                activity.cameraController.showLivenessFail();
            } else {
                activity.cameraController.showLivenessResult(activity.livenessResult);
            }
            if (AppConfig.verifyEnabled) {
                activity.captureController.showFaceMatchResult(activity.livenessResult, activity.sameSideError);
            }
        }
    }

    public static boolean setTimedOut(VnptIdentityActivity activity, boolean value) {
        activity.timedOut = value;
        return value;
    }

    public static void deliverResult(VnptIdentityActivity activity) {
        activity.returnResult();
    }

    public static void updateInfoUi(VnptIdentityActivity activity) {
        if (activity.infoProcessed) {
            activity.cameraController.showOcrResult(activity.infoResult);
            if (AppConfig.verifyEnabled) {
                EkycValidationFragment fragment = activity.captureController;
                String info = activity.infoResult;
                try {
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new QualityCheckTask(fragment, info));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (activity.infoValid) {
                    boolean warn = activity.warnFlag;
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new ExpiryStatusUpdater(fragment, warn));
                    }
                    boolean duplicate = activity.duplicateFace;
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new ValidStatusUpdater(fragment, duplicate));
                    }
                    boolean cardValid = activity.isCardValid();
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new CardAuthenticityUpdater(fragment, cardValid));
                    }
                    if (!activity.duplicateFace) {
                        if (fragment.getHostActivity() != null) {
                            fragment.getHostActivity().runOnUiThread(new ErrorMessageUpdater(fragment, activity.glare,
                                    activity.cropped, activity.tilted, activity.faceTooSmall, activity.blurred,
                                    activity.overexposed));
                        }
                        if (fragment.getHostActivity() != null) {
                            fragment.getHostActivity().runOnUiThread(new EmptyCodeChecker(fragment));
                        }
                    }
                }
                if (activity.recognized) {
                    boolean sameType = activity.sameTypeOk;
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new SameTypeRunnable(fragment, sameType));
                    }
                }
                // The QR result view is updated only for identity cards in the QR flow.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                        && AppConfig.maxAttempts == CardVariant.CCGC.getValue()
                        && AppConfig.attemptCount == YesNo.YES.getValue()) {
                    QrResultFragment qrFragment = activity.faceFlow;
                    String qrInfo = activity.infoResult;
                    if (qrFragment.getHostActivity() != null) {
                        qrFragment.getHostActivity().runOnUiThread(new IdCardInfoUpdater(qrFragment, qrInfo));
                    }
                }
            }
            // An invalid card marks tampering failed even when the identity parse succeeded.
            if (!activity.isCardValid()) {
                activity.validator.setTamperingChecked(false);
            }
            if (activity.cardWarning) {
                ResultFragment resultFragment = activity.cameraController;
                if (resultFragment.getHostActivity() != null) {
                    resultFragment.getHostActivity().runOnUiThread(new DocumentLabelUpdater(resultFragment));
                }
            }
        }
    }

    public static void updateCompareUi(VnptIdentityActivity activity) {
        if (AppConfig.livenessEnabled) {
            ResultFragment resultFragment = activity.cameraController;
            String compare = activity.compareResult;
            if (resultFragment.getHostActivity() != null) {
                resultFragment.getHostActivity().runOnUiThread(new FaceMatchUiUpdater(resultFragment, compare));
            }
            String detail = activity.matchDetail;
            if (resultFragment.getHostActivity() != null) {
                resultFragment.getHostActivity().runOnUiThread(new VersionInfoRunnable(resultFragment, detail));
            }
        }
    }

    public static void runFrontCardLiveness(VnptIdentityActivity activity) {
        activity.checkFrontCardLiveness();
    }

    // So khớp số giấy tờ, họ tên, ngày sinh với dữ liệu QR
    public static void updateHolderMatch(VnptIdentityActivity activity) {
        String[] arrStr;
        int numMatch;
        // The match runs only when all three holder fields, the QR fragment and the QR text are
        // present, and the text splits on "|" into at least five parts. Otherwise the count stays
        // 0 and the quality view shows false.
        if (!ViewUtils.isEmpty(activity.holderName) && !ViewUtils.isEmpty(activity.holderBirthDate)
                && !ViewUtils.isEmpty(activity.holderId) && activity.faceFlow != null
                && !ViewUtils.isEmpty(AppConfig.statusMessage)
                && (arrStr = AppConfig.statusMessage.split("\\|")) != null && arrStr.length > 4) {
            QrResultFragment qrFragment = activity.faceFlow;
            // Fields 0, 2 and 3 of the QR text are compared against holderName, holderBirthDate
            // and holderId; field 2 ignores case. Each comparison drives its own icon.
            if (arrStr[0].trim().equals(activity.holderName)) {
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new IdMatchIconUpdater(qrFragment, true));
                }
                numMatch = 1;
            } else {
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new IdMatchIconUpdater(qrFragment, false));
                }
                numMatch = 0;
            }
            if (arrStr[2].trim().equalsIgnoreCase(activity.holderBirthDate)) {
                numMatch++;
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new NameMatchIconUpdater(qrFragment, true));
                }
            } else {
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new NameMatchIconUpdater(qrFragment, false));
                }
            }
            if (arrStr[3].trim().equals(activity.holderId)) {
                numMatch++;
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new BirthdayMatchIconUpdater(qrFragment, true));
                }
            } else {
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new BirthdayMatchIconUpdater(qrFragment, false));
                }
            }
        } else {
            numMatch = 0;
        }
        ResultFragment cameraController = activity.cameraController;
        if (cameraController != null) {
            // All three comparisons must match for a true result. For example, two matches out of
            // three still shows false.
            if (numMatch == 3) {
                if (cameraController.getHostActivity() == null)
                    return;
                cameraController.getHostActivity().runOnUiThread(new OcrQrResultRunnable(cameraController, true));
            } else {
                if (cameraController.getHostActivity() == null)
                    return;
                cameraController.getHostActivity().runOnUiThread(new OcrQrResultRunnable(cameraController, false));
            }
        }
    }

    public static void runParseIdentity(VnptIdentityActivity activity) {
        activity.parseIdentityResult();
    }

    /**
     * This is the rear card-liveness check. It runs on the worker after the rear upload and reads
     * hashRear, which that upload set.
     */
    public static void checkRearCardLiveness(VnptIdentityActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.livenessCardRearResult = FaceApi.checkCardLiveness(activity.hashRear);
            }
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            // An empty result, left by a timeout, a skipped call or a failure, leaves rearValid
            // false. The rear then fails isCardValid.
            if (!ViewUtils.isEmpty(activity.livenessCardRearResult)) {
                ApiResponse response = new Gson().fromJson(activity.livenessCardRearResult,
                        new IdentityRearTypeToken(activity).getType());
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && ((LivenessResult) response.getData()).getLiveness() != null
                        && !((LivenessResult) response.getData()).isFakeLiveness()) {
                    activity.rearValid = true;
                }
            }
        }
    }

    public static void checkFaceMatch(VnptIdentityActivity activity) {
        boolean faceMatched = false;
        try {
            if (!activity.timedOut) {
                activity.compareResult = FaceApi.compareFaces();
            }
            ApiResponse response = new Gson().fromJson(activity.compareResult,
                    new IdentityTypeToken(activity).getType());
            // The server version text is captured even when the match fails. It is copied into
            // validationResult only on a match.
            if (response != null && response.getServerVersion() != null) {
                activity.matchDetail = response.getServerVersion();
            }
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((FaceDetectResult) response.getData()).getMsg().toUpperCase().equals("MATCH")) {
                faceMatched = true;
            }
            activity.compareProcessed = true;
        } catch (SocketTimeoutException ex) {
            activity.timedOut = true;
            activity.compareProcessed = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot compare -> " + e);
            activity.compareProcessed = true;
        } finally {
            // Face verification is set only in the finally block, so a failure after the match
            // flag was set cannot undo it.
            if (faceMatched) {
                activity.validator.setFaceVerified(true);
                activity.validationResult.setVersionServer(activity.matchDetail);
            }
        }
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    public static void runDelayedUpdate(VnptIdentityActivity activity) {
        activity.postDelayedUpdate();
    }

    @SuppressLint("NewApi")
    public final void returnResult() {
        Log.d(TAG, "setDataResult");
        Intent output = new Intent();
        output.putExtra("INFO_RESULT", infoResult);
        output.putExtra("COMPARE_RESULT", compareResult);
        output.putExtra("LIVENESS_RESULT", livenessResult);
        output.putExtra("REGISTER_RESULT", registerResult);
        output.putExtra("MASKED_FACE_RESULT", maskedFaceResult);
        output.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessCardFrontResult);
        output.putExtra("LIVENESS_CARD_REAR_RESULT", livenessCardRearResult);
        if (!ViewUtils.isNetworkAvailable(this))
            output.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (timedOut) {
            output.putExtra("NETWORK_PROBLEM", "timeout");
            // timedOut is cleared after it is reported, so a later returnResult on the same
            // activity reports no timeout unless a step times out again. The no-connection case
            // wins over a timeout and does not clear the flag.
            timedOut = false;
        }
        if (!ViewUtils.isNullOrRecycled(frontBitmap)) {
            output.putExtra("FRONT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "front_preview"));
            output.putExtra("HASH_FRONT", hashFront);
        }
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
            if (!ViewUtils.isEmpty(hashRear))
                output.putExtra("HASH_REAR", hashRear);
        }
        if (!ViewUtils.isEmpty(hashPortrait)) {
            output.putExtra("HASH_PORTRAIT", hashPortrait);
        }
        if (!ViewUtils.isEmpty(hashNearPortrait)) {
            output.putExtra("HASH_NEAR_PORTRAIT", hashNearPortrait);
            output.putExtra("PORTRAIT_NEAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "near_portrait_preview"));
        }
        if (!ViewUtils.isEmpty(hashFarPortrait)) {
            output.putExtra("HASH_FAR_PORTRAIT", hashFarPortrait);
            output.putExtra("PORTRAIT_FAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "far_portrait_preview"));
        }
        if (!ViewUtils.isEmpty(hashScan3dPortrait)) {
            output.putExtra("HASH_SCAN3D_PORTRAIT", hashScan3dPortrait);
            output.putExtra("PORTRAIT__SCAN3D", FileUtils.getFilePath(getApplicationContext(), "3DFace_portrait", "3dobj"));
        }
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
            if (!ViewUtils.isNullOrRecycled(rearBitmap))
                output.putExtra("REAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "rear_preview"));
        }
        if (!ViewUtils.isNullOrRecycled(portraitBitmap))
            output.putExtra("PORTRAIT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));

        output.putExtra("DOCUMENT_TYPE", AppConfig.documentType);
        output.putExtra("CHECK_ALLOW_ADDFACE", allowAddFace);
        String result = new Gson().toJson(validationResult);
        if (!ViewUtils.isEmpty(result))
            output.putExtra("VALIDATION_RESULT", result);
        if (!ViewUtils.isEmpty(AppConfig.statusMessage))
            output.putExtra("QR_CODE_RESULT", AppConfig.statusMessage);
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    public final void postDelayedUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.verifyEnabled) {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    VnptIdentityActivity.showUiFragment(activity, activity.documentController);
                    // The delayed post gives the newly shown fragment time to attach before the
                    // updaters run: 1000 ms on the verification screen, 500 ms on the result
                    // screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VnptIdentityActivity.updateInfoUi(VnptIdentityActivity.this);
                            VnptIdentityActivity.updateCompareUi(VnptIdentityActivity.this);
                            if (AppConfig.livenessEnabled && !ViewUtils.isEmpty(maskedFaceResult))
                                captureController.showMaskedFaceResult(AppConfig.recordVideo && validator.isExpired());
                            if (!ViewUtils.isEmpty(livenessResult))
                                VnptIdentityActivity.updateLivenessUi(VnptIdentityActivity.this);
                            if (AppConfig.attemptCount == YesNo.YES.getValue() && AppConfig.maxAttempts == CardVariant.CCGC.getValue())
                                VnptIdentityActivity.updateHolderMatch(VnptIdentityActivity.this);
                        }
                    }, 1000L);
                } else {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    VnptIdentityActivity.showUiFragment(activity, activity.cameraController);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VnptIdentityActivity.updateInfoUi(VnptIdentityActivity.this);
                            VnptIdentityActivity.updateCompareUi(VnptIdentityActivity.this);
                            if (!ViewUtils.isEmpty(livenessResult))
                                VnptIdentityActivity.updateLivenessUi(VnptIdentityActivity.this);
                            if (AppConfig.attemptCount == YesNo.YES.getValue() && AppConfig.maxAttempts == CardVariant.CCGC.getValue())
                                VnptIdentityActivity.updateHolderMatch(VnptIdentityActivity.this);
                        }
                    }, 500L);
                }
            }
        });
    }

    public final void showFaceGuide() {
        BaseFragment content;
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue())
            content = livenessController;
        else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue())
            content = cardFlow;
        else
            return;
        replaceUiFragment(content);
    }

    public final void showNextStep() {
        BaseFragment content;
        // On Lollipop and above the Camera2 holder is used; below it, the Camera1 holder. The
        // standard mode keeps the existing camera and only swaps the UI.
        if (ViewUtils.isCamera2Supported()) {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                stateHolder.setCardSide(AppConfig.frontCardType);
                replaceUiFragment(ocrController);
                return;
            }
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            if (ViewUtils.isCamera2Supported())
                content = this.modelResult;
            else
                content = this.errorInfo;
        } else {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                // On the Camera1 path, the camera switches first when the front card type is
                // FRONT.
                if (AppConfig.frontCardType.intValue() == CameraFacing.FRONT.getValue()) {
                    callbackHolder.switchCamera();
                }
                replaceUiFragment(ocrController);
                return;
            }
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            content = this.errorInfo;
        }
        replaceCameraAndUi(content, faceController);
    }

    /* parse identity result - kết quả từ check back/front */
    public final void parseIdentityResult() {
        // valid decides, in the finally block, whether customer fields are filled or tampering is
        // marked failed. It is true only on an accepted response for the selected document type.
        boolean valid = false;
        String warning = null;
        try {
            // After a timeout no new request is made. infoResult keeps its earlier value, "" on
            // the first run, and the parse below then finds no accepted response.
            if (!timedOut) {
                infoResult = FaceApi.extractIdInfo();
                validator.setTamperingChecked(true);
            }
            Gson gson = new Gson();
            if (AppConfig.allowRetake && !ViewUtils.isEmpty(infoResult)) {
                try {
                    ApiResponse expired = gson.fromJson(infoResult, ApiResponse.class);
                    // With retake allowed, this message code stops the flow with a finish message.
                    // The return still runs the finally block below, but infoProcessed stays
                    // false, so the result path is never reached from here.
                    if (expired != null && expired.getMessage() != null && expired.getMessage().equals("IDG-00000401")) {
                        DialogUtils.showFinishMessage(this, getString(StringIds.ekyc_app_expired));
                        return;
                    }
                } catch (Exception ex) {
                    ViewUtils.logException(ex);
                }
            }
            if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                    || AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                }.getType());
                if (response != null && response.getMessage() != null && response.getData() != null
                        && response.getMessage().equals("IDG-00000000")) {
                    recognized = true;
                    infoValid = true;
                    if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                        // The three holder fields are filled from these getters exactly as
                        // written. updateHolderMatch compares them against fixed positions of the
                        // QR text, so any change here must be mirrored there.
                        holderName = response.getData().getIdNumber();
                        holderBirthDate = response.getData().getName();
                        // The birth-day text is split on "/" and the pieces are joined with no
                        // separator, for example "01/02/1990" gives "01021990". holderId is
                        // reset first, so a second run on one activity does not append to it.
                        String[] arrStr = response.getData().getBirthDay().split("/");
                        holderId = "";
                        if (arrStr != null) {
                            for (int i = 0; i < arrStr.length; i++) {
                                holderId = holderId + arrStr[i];
                            }
                        }
                    }
                    if (response.getData().getWarningMsg() != null && !response.getData().getWarningMsg().isEmpty()) {
                        // Only the first warning message is read. A non-empty one marks tampering
                        // as failed.
                        warning = response.getData().getWarningMsg().get(0);
                    }
                    if (warning != null && !warning.isEmpty()) {
                        validator.setTamperingChecked(false);
                    }
                    valid = true;
                    // The image-quality flags are computed only when isSkipCheck returns
                    // false. Otherwise they keep their previous values, false on a first run.
                    if (!(duplicateFace = ViewUtils.isSkipCheck(infoResult))) {
                        blurred = ViewUtils.isIdEditRequired(infoResult);
                        overexposed = ViewUtils.isIdNotValid(infoResult);
                        glare = ViewUtils.isDobMismatch(infoResult);
                        cropped = ViewUtils.isGenderMismatch(infoResult);
                        tilted = ViewUtils.isPostCodeMismatch(infoResult);
                        faceTooSmall = ViewUtils.isInvalidDob(infoResult);
                    }
                    response.getData().getIssuePlace();
                    response.getData().getOriginLocation();
                    response.getData().getRecentLocation();
                } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")
                        && response.getErrors() != null && response.getErrors().get(0) != null
                        && response.getErrors().get(0).equalsIgnoreCase("Dau vao mat truoc va sau khong cung loai")) {
                    sameTypeOk = false;
                    recognized = true;
                } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                    sameSideError = true;
                }
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                    cardWarning = ViewUtils.checkWarning(infoResult);
                }
            } else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()) {
                try {
                    ApiResponse<PassportResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
                    if (response != null && response.getMessage() != null && response.getData() != null
                            && response.getMessage().equals("IDG-00000000")) {
                        infoValid = true;
                        if (response.getData().getWarningMsg() != null && !response.getData().getWarningMsg().isEmpty()) {
                            warning = response.getData().getWarningMsg().get(0);
                        }
                        if (warning != null && !warning.isEmpty()) {
                            validator.setTamperingChecked(false);
                        }
                        valid = true;
                        if (!(duplicateFace = ViewUtils.isSkipCheck(infoResult))) {
                            blurred = ViewUtils.isIdEditRequired(infoResult);
                            overexposed = ViewUtils.isIdNotValid(infoResult);
                            glare = ViewUtils.isDobMismatch(infoResult);
                            cropped = ViewUtils.isGenderMismatch(infoResult);
                            tilted = ViewUtils.isPostCodeMismatch(infoResult);
                            faceTooSmall = ViewUtils.isInvalidDob(infoResult);
                        }
                        response.getData().getBirthPlace();
                    } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                        sameSideError = true;
                    }
                    if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                        cardWarning = ViewUtils.checkWarning(infoResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
                try {
                    ApiResponse<IdCardFrontResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                    }.getType());
                    if (response != null && response.getMessage() != null && response.getData() != null
                            && response.getMessage().equals("IDG-00000000")) {
                        infoValid = true;
                        if (response.getData().getWarningMsg() != null && !response.getData().getWarningMsg().isEmpty()) {
                            warning = response.getData().getWarningMsg().get(0);
                        }
                        if (warning != null && !warning.isEmpty()) {
                            validator.setTamperingChecked(false);
                        }
                        valid = true;
                        if (!(duplicateFace = ViewUtils.isSkipCheck(infoResult))) {
                            blurred = ViewUtils.isIdEditRequired(infoResult);
                            overexposed = ViewUtils.isIdNotValid(infoResult);
                            glare = ViewUtils.isDobMismatch(infoResult);
                            cropped = ViewUtils.isGenderMismatch(infoResult);
                            tilted = ViewUtils.isPostCodeMismatch(infoResult);
                            faceTooSmall = ViewUtils.isInvalidDob(infoResult);
                        }
                        response.getData().getRecentLocation();
                    } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                        sameSideError = true;
                    }
                    if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                        cardWarning = ViewUtils.checkWarning(infoResult);
                    }
                } catch (Exception ex) {
                    ViewUtils.logException(ex);
                }
            }
            infoProcessed = true;
        } catch (InterruptedIOException ex) {
            timedOut = true;
            infoProcessed = true;
            ex.printStackTrace();
        } catch (JSONException ex) {
            infoProcessed = true;
            ex.printStackTrace();
        } catch (IOException ex) {
            infoProcessed = true;
            ex.printStackTrace();
        } finally {
            if (valid) {
                fillCustomerInfo();
            } else {
                validator.setTamperingChecked(false);
            }
            // Card liveness passes only when both sides passed. This reads rearValid and
            // frontValid at parse time, so both liveness tasks must have run before this one.
            validationResult.setLivenessCard(rearValid && frontValid);
            // setNumberCardValid is fed the value of duplicateFace as it stands.
            validationResult.setNumberCardValid(duplicateFace);
            // The result screen is scheduled from here only when a portrait was already captured.
            // Otherwise the portrait flow schedules it after capture.
            if (captured && AppConfig.livenessEnabled)
                postDelayedUpdate();
            if (recognized) {
                validationResult.setSampleTypeCard(sameTypeOk);
            }
            validationResult.setShowOcrSuccess(recognized);
            validationResult.setShowSampleType(infoValid);
        }
        if (isAllStepsDone())
            finishWithResult();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != 0) {
            requestCameraPermission();
        }
        setupFragments();
        if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            // Passport and driver licence have no rear side. rearValid starts true so that
            // isCardValid() = frontValid && rearValid can still pass.
            rearValid = true;
        }
        FaceApi.clearImages();
        (handlerThread = new HandlerThread("OkHttpBackground")).start();
        workerHandler = new Handler(handlerThread.getLooper());
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(ColorIds.md_black));
        }
    }

    public final void replaceUiFragment(BaseFragment content) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentByTag("UIFragment");
        // cameraPending asks for the camera fragment to be added once, inside the same transaction
        // as the UI. It is cleared so later UI swaps don't add the camera a second time.
        if (cameraPending) {
            int cameraContainer;
            BaseFragment camera;
            if (ViewUtils.isCamera2Supported()) {
                cameraContainer = ResourceIds.cameraContainer;
                camera = stateHolder;
            } else {
                cameraContainer = ResourceIds.cameraContainer;
                camera = callbackHolder;
            }
            // The calls c, q and h on the transaction and the builder calls keep their short names
            // as they stand.
            transaction.add(cameraContainer, camera, "CameraFragment");
            cameraPending = false;
        }
        // The UI is replaced if a fragment already holds the "UIFragment" tag and added otherwise.
        // Adding twice would stack two UI fragments under the same tag.
        if (current != null) {
            transaction.replace(ResourceIds.uiContainer, content, "UIFragment");
        } else {
            transaction.add(ResourceIds.uiContainer, content, "UIFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onUnderstand() {
        BaseFragment content;
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                && AppConfig.attemptCount == YesNo.YES.getValue()
                && AppConfig.maxAttempts == CardVariant.CCGC.getValue()) {
            content = resultController;
        } else {
            // The front capture needs the camera underneath it. The QR path does not, so only this
            // branch sets cameraPending.
            cameraPending = true;
            content = scanController;
        }
        replaceUiFragment(content);
    }

    public final void replaceCameraAndUi(BaseFragment camera, BaseFragment content) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentCamera = fragmentManager.findFragmentByTag("CameraFragment");
        Fragment currentUi = fragmentManager.findFragmentByTag("UIFragment");
        if (currentCamera != null) {
            transaction.replace(ResourceIds.cameraContainer, camera, "CameraFragment");
        } else {
            transaction.add(ResourceIds.cameraContainer, camera, "CameraFragment");
        }
        int uiContainer = ResourceIds.uiContainer;
        if (currentUi != null) {
            transaction.replace(uiContainer, content, "UIFragment");
        } else {
            transaction.add(uiContainer, content, "UIFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSwitchCamera() {
        if (AppConfig.cameraType == CameraApi.CAMERA1.getValue()) {
            callbackHolder.switchCamera();
        } else if (AppConfig.cameraType == CameraApi.CAMERA2.getValue()) {
            stateHolder.switchCamera();
        }
    }

    @Override
    public void onComplete() {
        showNextStep();
    }

    @Override
    public void onProgress(int state) {
        faceController.setMode(state);
    }

    @Override
    public void onAccept() {
        // A retake goes back to the front capture, and the camera fragment is added again with it.
        cameraPending = true;
        replaceUiFragment(scanController);
    }

    @Override
    public void onError(String message) {
        resetAdvancedLiveness();
    }

    @Override
    public void onShowUi() {
        BaseFragment content;
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            content = livenessController;
        } else {
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            content = faceController;
        }
        replaceUiFragment(content);
    }

    @Override
    public void onExit() {
        returnResult();
    }

    @Override
    public void onDocumentSelected(int type) {
        int guideRes = DrawableIds.guide_cmt;
        if (type == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = AppConfig.maxAttempts == CardVariant.CCGC.getValue() ? DrawableIds.guide_ccgc : DrawableIds.guide_cmt;
                if (AppConfig.attemptCount == YesNo.YES.getValue()) {
                    guideRes = DrawableIds.guide_ccgc_qr;
                }
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = AppConfig.maxAttempts == CardVariant.CCGC.getValue() ? DrawableIds.guide_ccgc_en : DrawableIds.guide_cmt_en;
                if (AppConfig.attemptCount == YesNo.YES.getValue()) {
                    guideRes = DrawableIds.guide_ccgc_qr_en;
                }
            }
        } else if (type == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_hochieu;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_hochieu_en;
            }
        } else if (type == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_military;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_military_en;
            }
        } else if (type == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideRes = DrawableIds.guide_bang_lai_xe;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = DrawableIds.guide_bang_lai_xe_en;
            }
        }
        HelpCardFragment guideFragment = HelpCardFragment.newInstance(guideRes);
        flowController = guideFragment;
        guideFragment.understandListener = this;
        replaceUiFragment(guideFragment);
        if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            // The same rule applies when the type is picked at run time. This has to happen before
            // the front capture and its card-liveness result are combined.
            rearValid = true;
        }
    }

    @Override
    public void onFinish() {
        showNextStep();
    }

    @Override
    public void onResult(String nearPath, String farPath, String scan3dPath) {
        if (!ViewUtils.isEmpty(nearPath) && !ViewUtils.isEmpty(farPath) && !ViewUtils.isEmpty(scan3dPath)) {
            captured = true;
            if (!AppConfig.recordVideo) {
                // With the masked-face check off, its step counts as done and passed, as liveness does.
                parseProcessed = true;
                validator.setExpired(true);
            }
            // With the 3D liveness check off, liveness counts as passed immediately, so only the
            // other steps gate completion.
            if (!AppConfig.showGuide) {
                livenessProcessed = true;
                validator.setCardValid(true);
            }
            showLoading();
            // Every task goes onto one HandlerThread, so they run strictly in the order posted.
            // The upload must come before the face match and liveness checks, because those read
            // the hashes it stores in FaceApi and on the activity.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!VnptIdentityActivity.this.timedOut) {
                            // Each hash is stored both on the activity, for the result intent, and
                            // in FaceApi. All three uploads are skipped once a timeout has been
                            // recorded.
                            VnptIdentityActivity.this.hashNearPortrait = FaceApi.nearImage = FaceApi.uploadFile(nearPath, "near_portrait");
                            VnptIdentityActivity.this.hashFarPortrait = FaceApi.farImage = FaceApi.uploadFile(farPath, "far_portrait");
                            VnptIdentityActivity.this.hashScan3dPortrait = FaceApi.scan3dData = FaceApi.uploadFile(scan3dPath, "3d_portrait");
                            VnptIdentityActivity.this.validator.setIpfs(VnptIdentityActivity.this.hashFarPortrait);
                        }
                    } catch (IOException ex) {
                        VnptIdentityActivity.setTimedOut(VnptIdentityActivity.this, true);
                        ex.printStackTrace();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    VnptIdentityActivity.checkFaceMatch(VnptIdentityActivity.this);
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.livenessEnabled) {
                        VnptIdentityActivity.runDelayedUpdate(VnptIdentityActivity.this);
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.recordVideo) {
                        VnptIdentityActivity.checkMaskedFace(VnptIdentityActivity.this);
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showGuide) {
                        VnptIdentityActivity.checkLiveness(VnptIdentityActivity.this);
                    }
                }
            });
        } else {
            // An incomplete scan, meaning any of the three paths is empty, rebuilds the liveness
            // screen and sends the user back to the guide.
            captured = false;
            resetAdvancedLiveness();
        }
    }

    @Override
    public void onCapture(Bitmap bitmap, Bitmap croppedBitmap) {
        if (ViewUtils.isAnyNullOrRecycled(bitmap, croppedBitmap)) {
            return;
        }
        // The bitmap is copied before the worker uses it, so the capture fragment may reuse or
        // recycle its own bitmaps. enableOcr picks the full frame; otherwise the cropped
        // one is used.
        rearBitmap = AppConfig.enableOcr ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The rear upload, the card-liveness check and the identity parse run in posting order on
        // the worker thread. parseIdentityResult reads rearValid in its finally block, so the
        // liveness task must stay ahead of it.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                Bitmap rear = activity.rearBitmap;
                try {
                    if (!activity.timedOut) {
                        activity.hashRear = FaceApi.setRearImage(activity.getApplicationContext(), rear);
                    }
                } catch (InterruptedIOException ex) {
                    activity.timedOut = true;
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showTutorial) {
                    VnptIdentityActivity.checkRearCardLiveness(VnptIdentityActivity.this);
                } else {
                    VnptIdentityActivity.this.rearValid = true;
                }
            }
        });
        // The identity parse for two-sided cards is posted only after the rear capture, so the
        // server extraction sees both sides. Passport and licence parse from the front capture
        // instead.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity.runParseIdentity(VnptIdentityActivity.this);
            }
        });
        if (AppConfig.showGuide) {
            showFaceGuide();
        } else {
            showNextStep();
        }
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back returns the collected results rather than asking first. On
        // any other screen it asks before finishing with no result set.
        if (BaseFragment.captureSide == CaptureSide.RESULT.getValue()) {
            returnResult();
            return;
        }
        AlertDialog.Builder builder;
        if (ViewUtils.isCamera2Supported()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(StringIds.str_thongBao);
        builder.setMessage(StringIds.back_pressed_guide_msg);
        builder.setPositiveButton(StringIds.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VnptIdentityActivity.this.finish();
            }
        });
        builder.setNegativeButton(StringIds.back_pressed_guide_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // quitSafely lets queued worker tasks finish before the looper stops. The UI thread does
        // not wait for them.
        handlerThread.quitSafely();
        handlerThread = null;
        workerHandler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This request code must match the one used in requestCameraPermission and in the retry
        // below, or the result is ignored.
        if (requestCode == 20190) {
            HashMap<String, Integer> denied = new HashMap<>();
            int deniedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                // Only the first denied permission decides the dialog. A rationale means the user
                // is asked again; otherwise the user is sent to the app settings and the activity
                // finishes.
                if (grantResults[i] == -1) {
                    denied.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            if (deniedCount != 0) {
                Iterator<Map.Entry<String, Integer>> iterator = denied.entrySet().iterator();
                if (iterator.hasNext()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, iterator.next().getKey())) {
                        DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission),
                                getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                VnptIdentityActivity.this.finish();
                            }

                            @Override
                            public void onConfirm() {
                                ActivityCompat.requestPermissions(VnptIdentityActivity.this, permissions, 20190);
                            }
                        });
                    } else {
                        DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission),
                                getResources().getString(StringIds.request_permission_denied), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                VnptIdentityActivity.this.finish();
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", VnptIdentityActivity.this.getPackageName(),
                                        null));
                                VnptIdentityActivity.this.startActivity(intent);
                                VnptIdentityActivity.this.finish();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCaptured(Bitmap bitmap, Bitmap secondBitmap, Bitmap thirdBitmap) {
        if (ViewUtils.isNullOrRecycled(bitmap)) {
            return;
        }
        // The copy is taken before recycle(), because the recycled bitmap can no longer be read.
        // The upload task uses this copy.
        final Bitmap portrait = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        captured = true;
        if (!AppConfig.recordVideo) {
            parseProcessed = true;
            validator.setExpired(true);
        }
        showLoading();
        // When the liveness check is off for the current mode, it counts as done and passed here.
        // Without that, isAllStepsDone could never become true. Modes other than standard or
        // advanced skip this and leave the flag false.
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue() ? !AppConfig.flashEnabled
                : AppConfig.detectionMode == ProcessMode.ADVANCED.getValue() && !AppConfig.showGuide) {
            livenessProcessed = true;
            validator.setCardValid(true);
        }
        // The order is upload, then compare, then result screen, then masked-face, then liveness.
        // They share one worker looper, so each task sees the state the earlier ones left. Moving
        // the upload later would leave the compare step without a portrait hash.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity.uploadPortrait(VnptIdentityActivity.this, portrait);
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity.checkFaceMatch(VnptIdentityActivity.this);
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.livenessEnabled) {
                    VnptIdentityActivity.runDelayedUpdate(VnptIdentityActivity.this);
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.recordVideo) {
                    VnptIdentityActivity.checkMaskedFace(VnptIdentityActivity.this);
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue() ? AppConfig.flashEnabled
                        : AppConfig.detectionMode == ProcessMode.ADVANCED.getValue() && AppConfig.showGuide) {
                    VnptIdentityActivity.checkLiveness(VnptIdentityActivity.this);
                }
            }
        });
        // portraitBitmap is read back from the saved preview file rather than from the capture. It
        // stays null if no such file exists, and then the result omits PORTRAIT_IMAGE.
        portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));
    }

    /**
     * This is the front card-liveness check. It uses hashFront, which the preceding upload task
     * sets.
     */
    public final void checkFrontCardLiveness() {
        try {
            if (!timedOut) {
                livenessCardFrontResult = FaceApi.checkCardLiveness(hashFront);
            }
        } catch (InterruptedIOException ex) {
            timedOut = true;
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } finally {
            if (!ViewUtils.isEmpty(livenessCardFrontResult)) {
                ApiResponse<LivenessResult> response = new Gson().fromJson(livenessCardFrontResult,
                        new TypeToken<ApiResponse<LivenessResult>>() {
                        }.getType());
                // Under retake mode this code ends the flow. The return skips the validity checks
                // below, so frontValid stays false.
                if (AppConfig.allowRetake && response != null && response.getMessage() != null
                        && response.getMessage().equals("IDG-00000401")) {
                    runOnUiThread(new DialogUtils.FinishToastRunnable(this, getString(StringIds.ekyc_app_expired)));
                    return;
                }
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && response.getData().getLiveness() != null && !response.getData().isFakeLiveness()) {
                    frontValid = true;
                }
                // An accepted response can still carry an error flag. That is treated like the
                // explicit error code, as a same-side error.
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && response.getData() != null && response.getData().isFaceSwapping()) {
                    sameSideError = true;
                }
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                    sameSideError = true;
                }
            }
        }
    }

    /**
     * The result path runs only when all four of these flags are true. Each worker step sets its
     * own flag in both its success and its catch branches, so a failing request still counts as
     * done. A step that never runs leaves its flag false, and the path never fires. The photo flow
     * sets livenessProcessed (and parseProcessed) up front when the liveness (masked-face) check
     * is switched off, for that reason.
     */
    public final boolean isAllStepsDone() {
        return infoProcessed && compareProcessed && livenessProcessed && parseProcessed;
    }

    /**
     * Both sides must have passed card liveness. Single-sided documents have rearValid preset to
     * true.
     */
    public boolean isCardValid() {
        boolean valid;
        if (frontValid && rearValid) {
            valid = true;
        } else {
            valid = false;
        }
        Log.d(TAG, String.valueOf(valid));
        return valid;
    }

    @Override
    public void onImagesCaptured(Bitmap bitmap, Bitmap croppedBitmap) {
        if (ViewUtils.isAnyNullOrRecycled(bitmap, croppedBitmap)) {
            return;
        }
        frontBitmap = AppConfig.enableOcr ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                Bitmap front = activity.frontBitmap;
                try {
                    // Unlike the other uploads, this one is not gated by timedOut, so the front
                    // image is always sent.
                    activity.hashFront = FaceApi.setFrontImage(activity.getApplicationContext(), front);
                } catch (InterruptedIOException ex) {
                    activity.timedOut = true;
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showTutorial) {
                    VnptIdentityActivity.runFrontCardLiveness(VnptIdentityActivity.this);
                } else {
                    VnptIdentityActivity.this.frontValid = true;
                }
            }
        });
        // Two-sided cards go on to the rear capture. The parse is then posted from onCapture.
        if (AppConfig.documentType.intValue() != DocumentType.IDENTITY_CARD.getValue()
                && AppConfig.documentType.intValue() != DocumentType.MILITARY_CARD.getValue()) {
            if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                    || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
                // Single-sided documents have no rear step, so parsing starts here. rearValid was
                // already forced true in setupViews or onDocumentSelected, which lets isCardValid
                // depend only on the front.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VnptIdentityActivity.runParseIdentity(VnptIdentityActivity.this);
                    }
                });
                if (AppConfig.showGuide) {
                    showFaceGuide();
                } else {
                    showNextStep();
                }
            }
        } else {
            replaceUiFragment(scanHelper);
        }
    }

    /**
     * When the document is chosen in the flow, the default guide is kept and onDocumentSelected
     * picks the real one later. The numeric types 1 to 4 are compared as they stand.
     */
    public final void createCardGuide() {
        int guideRes = DrawableIds.guide_cmt;
        if (!AppConfig.autoCapture) {
            int type = AppConfig.documentType;
            if (type == 1) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_cmt;
                    if (AppConfig.maxAttempts == CardVariant.CCGC.getValue()) {
                        guideRes = DrawableIds.guide_ccgc;
                    }
                    if (AppConfig.attemptCount == YesNo.YES.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_qr;
                    }
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_cmt_en;
                    if (AppConfig.maxAttempts == CardVariant.CCGC.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_en;
                    }
                    if (AppConfig.attemptCount == YesNo.YES.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_qr_en;
                    }
                }
            } else if (type == 2) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_hochieu;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_hochieu_en;
                }
            } else if (type == 3) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_military;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_military_en;
                }
            } else if (type == 4) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_bang_lai_xe;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_bang_lai_xe_en;
                }
            }
        }
        (flowController = HelpCardFragment.newInstance(guideRes)).understandListener = this;
    }

    public final void createFaceGuide() {
        int guideRes = DrawableIds.guide_face_standard;
        if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
            guideRes = DrawableIds.guide_face_standard;
        } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
            guideRes = DrawableIds.guide_face_standard_en;
        }
        (livenessController = HelpPortraitFragment.newInstance(guideRes)).understandListener = this;
    }

    public final void setupFragments() {
        // One transaction sets up the first screen. The camera fragment is added to it only for
        // paths that go straight to the front capture.
        FragmentTransaction transaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        transaction.setCustomAnimations(AnimIds.fade_in, AnimIds.fade_out);
        (imageProcessor = SelectDocumentFragment.newInstance()).listener = this;
        (scanController = EkycFrontFragment.newInstance()).captureCallback = this;
        (scanHelper = RearCaptureFragment.newInstance()).captureListener = this;
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            PortraitFragment portraitFragment = PortraitFragment.newInstance();
            ocrController = portraitFragment;
            portraitFragment.callback = this;
            portraitFragment.switchCameraListener = this;
        } else {
            (faceController = app.ekyc.camera.OvalPortraitFragment.newInstance()).supportListener = this;
        }
        (cameraController = ResultFragment.newInstance()).exitListener = this;
        captureController = EkycValidationFragment.newInstance();
        LoadingFragment.newInstance();
        GuideOvalFragment.newInstance().navigator = this;
        (resultController = QrCodeFragment.newInstance()).listener = this;
        faceFlow = QrResultFragment.newInstance();
        HelpVideoFragment.newInstance().host = this;
        (cardFlow = SkippableHelpVideoFragment.newInstance()).finishListener = this;
        (documentController = ResultTabsFragment.newInstance()).callback = this;
        if (ViewUtils.isCamera2Supported()) {
            stateHolder = new Camera2Fragment();
        } else {
            this.callbackHolder = new CameraFragment();
        }
        if (ViewUtils.isCamera2Supported()) {
            FaceCaptureScreen livenessFragment = FaceCaptureScreen.newInstance();
            modelResult = livenessFragment;
            livenessFragment.faceListener = this;
            livenessFragment.resultListener = this;
            livenessFragment.errorListener = this;
        } else {
            app.ekyc.camera.FaceCameraFragment livenessFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            errorInfo = livenessFragment;
            livenessFragment.guidanceListener = this;
            livenessFragment.captureListener = this;
        }
        createFaceGuide();
        createCardGuide();
        int uiContainer;
        BaseFragment content;
        // Document choice shows the selector first. Otherwise the card guide is shown, or the QR
        // step or the front capture with the camera beneath it.
        if (!AppConfig.autoCapture) {
            if (AppConfig.showGuide) {
                uiContainer = ResourceIds.uiContainer;
                content = flowController;
            } else {
                int cameraContainer;
                BaseFragment camera;
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    if (AppConfig.attemptCount == YesNo.YES.getValue() && AppConfig.maxAttempts == CardVariant.CCGC.getValue()) {
                        uiContainer = ResourceIds.uiContainer;
                        content = resultController;
                    } else {
                        if (!ViewUtils.isCamera2Supported()) {
                            cameraContainer = ResourceIds.cameraContainer;
                            camera = this.callbackHolder;
                        } else {
                            cameraContainer = ResourceIds.cameraContainer;
                            camera = stateHolder;
                        }
                        transaction.add(cameraContainer, camera, "CameraFragment");
                        uiContainer = ResourceIds.uiContainer;
                        content = scanController;
                    }
                } else {
                    if (!ViewUtils.isCamera2Supported()) {
                        cameraContainer = ResourceIds.cameraContainer;
                        camera = this.callbackHolder;
                    } else {
                        cameraContainer = ResourceIds.cameraContainer;
                        camera = stateHolder;
                    }
                    transaction.add(cameraContainer, camera, "CameraFragment");
                    uiContainer = ResourceIds.uiContainer;
                    content = scanController;
                }
            }
        } else {
            uiContainer = ResourceIds.uiContainer;
            content = imageProcessor;
        }
        transaction.add(uiContainer, content, "UIFragment");
        transaction.commitAllowingStateLoss();
        // The client id is copied into the customer information only when it is configured.
        if (!ViewUtils.isEmpty(AppConfig.localeTag)) {
            validator.setTitle(AppConfig.localeTag);
        }
    }

    @Override
    public void onFaceDetected(Utils.FaceStatus face) {
        faceController.showFeedback(face);
    }

    /**
     * Both runnables go to the UI thread. The add-face decision runs at once, the verification
     * screen's count a second later, after the updaters it counts.
     */
    public final void finishWithResult() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.verifyEnabled && AppConfig.livenessEnabled && documentController.isAdded()) {
                    VnptIdentityActivity.this.documentController.updateValidationTitle();
                }
            }
        }, 1000L);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                // Adding the face needs all four checks: no tampering, face match, liveness, and
                // the flag set by the masked-face step.
                VnptIdentityActivity.setAllowAddFace(activity,
                        activity.validator.isTamperingChecked() && activity.validator.isFaceVerified()
                                && activity.validator.isCardValid() && activity.validator.isExpired());
                if (AppConfig.showLiveness && VnptIdentityActivity.this.allowAddFace) {
                    // The add-face request runs on its own thread, not the worker looper. The UI
                    // update is posted back from finally, so it happens whether the request
                    // succeeded or not.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!VnptIdentityActivity.this.timedOut) {
                                    VnptIdentityActivity.this.registerResult = FaceApi.addFace(VnptIdentityActivity.this.validator);
                                }
                            } catch (InterruptedIOException ex) {
                                VnptIdentityActivity.setTimedOut(VnptIdentityActivity.this, true);
                                Log.d(TAG, "timeout addFace");
                                ex.printStackTrace();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            } finally {
                                VnptIdentityActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VnptIdentityActivity.this.dismissLoading();
                                        if (!AppConfig.livenessEnabled) {
                                            VnptIdentityActivity.deliverResult(VnptIdentityActivity.this);
                                        } else {
                                            VnptIdentityActivity activity = VnptIdentityActivity.this;
                                            ResultFragment resultFragment = activity.cameraController;
                                            String register = activity.registerResult;
                                            if (resultFragment.getHostActivity() != null) {
                                                resultFragment.getHostActivity().runOnUiThread(new AddFaceResultRunnable(resultFragment, register));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    VnptIdentityActivity.this.dismissLoading();
                    if (!AppConfig.livenessEnabled) {
                        VnptIdentityActivity.this.returnResult();
                    } else {
                        VnptIdentityActivity.this.cameraController.showAddFaceFail();
                        // showAddFaceFail is called now and again one second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VnptIdentityActivity.this.cameraController.showAddFaceFail();
                            }
                        }, 1000L);
                    }
                }
            }
        });
    }

    // Gỡ màn liveness cũ, tạo lại và quay về màn hướng dẫn
    public final void resetAdvancedLiveness() {
        FragmentTransaction transaction;
        BaseFragment liveness;
        if (ViewUtils.isCamera2Supported()) {
            // The current liveness fragment is removed before a fresh instance is created. Reusing
            // a removed fragment would bring back its stale camera state.
            transaction = fragmentManager.beginTransaction();
            liveness = this.modelResult;
        } else {
            transaction = fragmentManager.beginTransaction();
            liveness = errorInfo;
        }
        transaction.remove(liveness);
        transaction.commitAllowingStateLoss();
        if (ViewUtils.isCamera2Supported()) {
            FragmentTransaction removal = fragmentManager.beginTransaction();
            removal.remove(this.modelResult);
            removal.commitAllowingStateLoss();
            FaceCaptureScreen livenessFragment = FaceCaptureScreen.newInstance();
            this.modelResult = livenessFragment;
            livenessFragment.faceListener = this;
            livenessFragment.resultListener = this;
            livenessFragment.errorListener = this;
        } else {
            FragmentTransaction removal = fragmentManager.beginTransaction();
            removal.remove(errorInfo);
            removal.commitAllowingStateLoss();
            app.ekyc.camera.FaceCameraFragment livenessFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            errorInfo = livenessFragment;
            livenessFragment.guidanceListener = this;
            livenessFragment.captureListener = this;
        }
        // The face screen is recreated too, so no state from the failed attempt carries over.
        app.ekyc.camera.OvalPortraitFragment faceScreen = app.ekyc.camera.OvalPortraitFragment.newInstance();
        faceController = faceScreen;
        faceScreen.supportListener = this;
        replaceUiFragment(cardFlow);
    }

    /**
     * The rationale dialog is shown first only when the platform asks for it. Cancelling it
     * finishes the activity.
     */
    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission),
                    getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                @Override
                public void onCancel() {
                    VnptIdentityActivity.this.finish();
                }

                @Override
                public void onConfirm() {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    ActivityCompat.requestPermissions(activity, activity.requiredPermissions, 20190);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 20190);
        }
    }

    /**
     * Tampering is marked failed if the card is not valid, if there was a same-side error, or when
     * duplicateFace is false. Empty info always fails it.
     */
    public final void fillCustomerInfo() {
        String info = infoResult;
        if (info != null && !info.isEmpty()) {
            if (!isCardValid()) {
                this.validator.setTamperingChecked(false);
            }
            if (sameSideError) {
                this.validator.setTamperingChecked(false);
            }
            if (!duplicateFace) {
                this.validator.setTamperingChecked(false);
            }
            ImageHashInfo hashInfo = new ImageHashInfo();
            Gson gson = new Gson();
            try {
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    IdCardResult card = response.getData();
                    this.validator.setCardId(card.getIdNumber());
                    this.validator.setFullname(card.getName());
                    this.validator.setDob(card.getBirthDay());
                    this.validator.setGender(card.getGender());
                    this.validator.setAddress(card.getRecentLocation());
                    this.validator.setIssueDate(card.getIssueDate());
                    this.validator.setHometown(card.getOriginLocation());
                    hashInfo.setHashFront(hashFront);
                    hashInfo.setHashRear(hashRear);
                    this.validator.setExtraInfo(hashInfo);
                    if (card.getTypeId() == CardKind.CMT.getValue()) {
                        String cardWarningValue = card.getBackExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.validator.setTamperingChecked(false);
                            warnFlag = true;
                        }
                    } else if (card.getTypeId() == CardKind.CCCD.getValue()) {
                        String cardWarningValue = card.getExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.validator.setTamperingChecked(false);
                            warnFlag = true;
                        }
                    } else if (card.getTypeId() == CardKind.CCGC.getValue()) {
                        String cardWarningValue = card.getExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.validator.setTamperingChecked(false);
                            warnFlag = true;
                        }
                    }
                    // The per-field scores are appended to the parsed list before validation. This
                    // casts the result of parseFloatList to ArrayList, so that method must return
                    // a mutable ArrayList.
                    List<Float> scores = ViewUtils.parseFloatList(card.getIdProbs());
                    Float idProb = card.getIdProb();
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(idProb);
                    scoreList.add(card.getNameProb());
                    scoreList.add(card.getBirthDayProb());
                    scoreList.add(card.getRecentLocationProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.validator.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    IdCardResult card = response.getData();
                    this.validator.setMilitaryId(card.getIdNumber());
                    this.validator.setFullname(card.getName());
                    this.validator.setDob(card.getBirthDay());
                    this.validator.setGender(card.getGender());
                    this.validator.setAddress(card.getRecentLocation());
                    this.validator.setIssueDate(card.getIssueDate());
                    this.validator.setHometown(card.getOriginLocation());
                    hashInfo.setHashFront(hashFront);
                    hashInfo.setHashRear(hashRear);
                    this.validator.setExtraInfo(hashInfo);
                    String cardWarningValue = card.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.validator.setTamperingChecked(false);
                        warnFlag = true;
                    }
                    List<Float> scores = ViewUtils.parseFloatList(card.getIdProbs());
                    Float idProb = card.getIdProb();
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(idProb);
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.validator.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()) {
                    ApiResponse<PassportResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
                    PassportResult passport = response.getData();
                    // The passport id number and the passport number are stored as separate
                    // fields. The address is used for both origin and address.
                    this.validator.setCardId(passport.getId());
                    this.validator.setPassportId(passport.getPassportNo());
                    this.validator.setFullname(passport.getName());
                    this.validator.setDob(passport.getBirthDay());
                    this.validator.setGender(passport.getGender());
                    this.validator.setHometown(passport.getBirthPlace());
                    this.validator.setIssueDate(passport.getIssueDate());
                    this.validator.setAddress(passport.getBirthPlace());
                    hashInfo.setHashFront(hashFront);
                    this.validator.setExtraInfo(hashInfo);
                    String cardWarningValue = passport.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.validator.setTamperingChecked(false);
                        warnFlag = true;
                    }
                    List<Float> scores = ViewUtils.parseFloatList(passport.getIdProbs());
                    Float idProb = passport.getIdProb();
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(idProb);
                    scoreList.add(passport.getNameProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.validator.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
                    ApiResponse<IdCardFrontResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                    }.getType());
                    IdCardFrontResult license = response.getData();
                    this.validator.setDriverLicenseId(license.getId());
                    this.validator.setFullname(license.getName());
                    this.validator.setDob(license.getBirthDay());
                    this.validator.setGender(license.getGender());
                    this.validator.setHometown(license.getRecentLocation());
                    this.validator.setIssueDate(license.getIssueDate());
                    this.validator.setAddress(license.getRecentLocation());
                    hashInfo.setHashFront(hashFront);
                    this.validator.setExtraInfo(hashInfo);
                    String cardWarningValue = license.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.validator.setTamperingChecked(false);
                        warnFlag = true;
                    }
                    List<Float> scores = ViewUtils.parseFloatList(license.getIdProbs());
                    Float idProb = license.getIdProb();
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(idProb);
                    scoreList.add(license.getNameProb());
                    scoreList.add(license.getBirthDayProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.validator.setTamperingChecked(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            validationResult.setExpireCard(warnFlag);
        } else {
            this.validator.setTamperingChecked(false);
        }
    }
}
