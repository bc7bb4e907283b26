/*
 * Runs an Android identity check in which the user gets a document type, sees a guide, captures
 * the front and, for identity and military cards, the rear, then captures a portrait as one photo
 * or as near, far and 3D scan files. Each capture posts upload and check tasks to one background
 * HandlerThread, which runs them one after another in posting order; each task writes its raw
 * response, image hash or pass/fail flag into the activity's public fields. parseIdentityResult,
 * checkFaceMatch, checkLiveness and checkMaskedFace each call isAllStepsDone when they end, and
 * the one that completes the set calls finishWithResult. That method decides whether the face may
 * be added, then shows the result screens or returns everything through returnResult. Screens are
 * swapped in two tagged containers, one for the camera and one for the UI overlay.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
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
import app.ui.activity.IdentityMaskTypeToken;
import app.ui.activity.IdentityLivenessTypeToken;
import app.ui.activity.IdentityRearLivenessTypeToken;
import app.ui.activity.IdentityCompareTypeToken;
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

    /**
     * Filled from getSupportFragmentManager by setupFragments, or lazily by the replace helpers.
     * resetAdvancedLiveness uses it without a null check, so it relies on setupFragments having
     * run first.
     */
    public FragmentManager fragmentManager;
    /**
     * Started in setupViews and stopped in onDestroy. Every FaceApi request posted by the capture
     * callbacks runs on its looper, one at a time; only addFace gets a thread of its own.
     */
    public HandlerThread handlerThread;
    /**
     * Posts to the single worker looper, so tasks posted by one callback run strictly in order.
     * For example onCapture posts the rear upload, the rear card check, then the parse, so the
     * parse sees hashRear and rearValid as those tasks left them.
     */
    public Handler workerHandler;
    /**
     * A private ARGB_8888 copy made in onImagesCaptured. The upload task reads it, and
     * returnResult checks it to decide whether FRONT_IMAGE and HASH_FRONT are reported.
     */
    public Bitmap frontBitmap;
    /**
     * Copy of the rear capture made in onCapture; returnResult reports REAR_IMAGE only while it is
     * usable and the document is an identity or military card.
     */
    public Bitmap rearBitmap;
    /**
     * Decoded from the saved portrait_preview file at the end of onCaptured; the 3D path in
     * onResult does not set it, and returnResult omits PORTRAIT_IMAGE while it is null or
     * recycled.
     */
    public Bitmap portraitBitmap;
    // kiểm soát thực hiện đủ request lên server
    public boolean infoProcessed = false;
    /**
     * Set by checkFaceMatch in its success and catch branches alike; one of the four flags
     * isAllStepsDone needs.
     */
    public boolean compareProcessed = false;
    /**
     * Set by checkLiveness, or set up front by onResult and onCaptured when the liveness check for
     * the current mode is switched off and no request will be posted.
     */
    public boolean livenessProcessed = false;
    /**
     * True once a usable portrait capture arrives. parseIdentityResult schedules postDelayedUpdate
     * only when it is set, so a parse that ends before any portrait leaves the refresh to the task
     * the portrait callback posts.
     */
    public boolean captured = false;
    /**
     * Set by checkMaskedFace, or preset by both portrait callbacks when AppConfig.checkMaskedFace
     * is off.
     */
    public boolean maskedFaceProcessed = false;
    /**
     * Holds the camera permission alone; setupViews and requestCameraPermission check index 0
     * only, and the same array is passed when asking.
     */
    public String[] requiredPermissions = {Manifest.permission.CAMERA};
    /**
     * Raw JSON from extractIdInfo, kept as text so returnResult can pass it out unchanged while
     * parseIdentityResult, fillCustomerInfo and the ViewUtils checks each parse it again. Empty
     * until the first request returns.
     */
    public String infoResult = "";
    /**
     * Raw compare JSON, returned as COMPARE_RESULT and shown by updateCompareUi.
     */
    public String compareResult = "";
    /**
     * Raw liveness JSON; updateLivenessUi shows it and postDelayedUpdate replays it only when it
     * is non-empty.
     */
    public String livenessResult = "";
    /**
     * Filled only by the addFace request in finishWithResult; stays empty when add-face is not
     * allowed or not configured.
     */
    public String registerResult = "";
    /**
     * Hash returned by setFrontImage. checkFrontCardLiveness sends it, and the upload task is
     * posted before the card check, so on the single looper the hash is set first unless the
     * upload failed.
     */
    public String hashFront = "";
    /**
     * Hash returned by setRearImage; the rear card check posted after the upload sends it, and
     * fillCustomerInfo stores it for identity and military cards.
     */
    public String hashRear = "";
    /**
     * Raw masked-face JSON; checkMaskedFace parses it in its finally block, so an earlier value is
     * reused when the request is skipped.
     */
    public String maskedFaceResult = "";
    /**
     * Set by uploadPortrait in the photo flow; reported as HASH_PORTRAIT when non-empty.
     */
    public String hashPortrait = "";
    /**
     * These three hashes come from the 3D flow in onResult; each one also enables its matching
     * file path in returnResult.
     */
    public String hashNearPortrait = "";
    public String hashFarPortrait = "";
    public String hashScan3dPortrait = "";
    /**
     * Raw card liveness answers for the front and rear sides, returned as extras and parsed into
     * frontValid and rearValid.
     */
    public String livenessCardFrontResult = "";
    public String livenessCardRearResult = "";
    /**
     * Sticky timeout flag. Once a request times out (or, in onResult, fails with any IOException),
     * later tasks skip their requests but still parse whatever text the field already holds and
     * still mark their step processed. returnResult reports it as NETWORK_PROBLEM timeout and then
     * clears it.
     */
    public boolean timedOut = false;
    /**
     * Front card liveness verdict, forced true when checkLivenessCard is off; isCardValid needs it
     * together with rearValid.
     */
    public boolean frontValid = false;
    /**
     * Forced true for passports and driver licences, which have no rear capture, so isCardValid
     * then depends on the front alone.
     */
    public boolean rearValid = false;
    /**
     * Set by the front card check on a face-swap flag or an IDG-00010003 answer, and by the parse
     * on an IDG-00010003 answer not caught by the type-mismatch branch. fillCustomerInfo then
     * fails tampering, and updateLivenessUi passes it to the validation screen.
     */
    public boolean sameSideError = false;
    /**
     * Record sent to addFace. The code uses setExpired(true) to mark a passed masked-face step and
     * setCardValid(true) to mark a passed liveness step; together with the tampering and
     * face-verified flags they decide allowAddFace.
     */
    public CustomerInformation customerInfo = new CustomerInformation();
    /**
     * Set by fillCustomerInfo when the document's expiry warning reads yes; copied into
     * validationResult and shown by ExpiryStatusUpdater.
     */
    public boolean expireWarning = false;
    /**
     * Starts true and is cleared only in the identity branch of the parse, when the IDG-00010003
     * answer's first error text equals the fixed string compared there.
     */
    public boolean sameTypeOk = true;
    /**
     * Read from any compare response that carries it, even a non-matching one; written into
     * validationResult only on a match.
     */
    public String serverVersion = "";
    /**
     * Holds ViewUtils.isSkipCheck on the info JSON. When it is false the six detail flags below
     * are computed and later shown by ErrorMessageUpdater.
     */
    public boolean idNumberValid = false;
    /**
     * True once an info answer with message IDG-00000000 and non-null data arrives for any
     * document type; gates the expiry, validity and authenticity updaters in updateInfoUi and sets
     * showSampleType.
     */
    public boolean infoValid = false;
    /**
     * Set only in the identity and military branch, for an accepted answer or the type-mismatch
     * error; passports and licences leave it false, so showOcrSuccess stays false for them.
     */
    public boolean recognized = false;
    /**
     * This flag and the five after it come from ViewUtils checks on the info JSON and are
     * refreshed only while idNumberValid is false; otherwise they keep their previous values.
     */
    public boolean idEditRequired = false;
    public boolean idNotValid = false;
    public boolean dobMismatch = false;
    public boolean genderMismatch = false;
    public boolean postCodeMismatch = false;
    /**
     * From ViewUtils.checkWarning, evaluated only for an IDG-00010003 answer; makes updateInfoUi
     * run DocumentLabelUpdater.
     */
    public boolean cardWarning = false;
    public boolean invalidDob = false;
    /**
     * Decision made in finishWithResult and returned as CHECK_ALLOW_ADDFACE.
     */
    public boolean allowAddFace = false;
    /**
     * One-shot request for replaceUiFragment to add the document camera in the same transaction as
     * the next UI fragment. Set just before frontFragment is shown from the guide or accept
     * callbacks, and cleared once used.
     */
    public boolean cameraPending = false;
    /**
     * Summary object serialised by Gson into VALIDATION_RESULT; each check writes its own field.
     */
    public VerifyConfig validationResult = new VerifyConfig();
    /**
     * Filled only by an identity-card parse; updateHolderMatch needs all three non-empty before it
     * compares anything.
     */
    public String holderId = "";
    public String holderName = "";
    public String holderBirthDate = "";

    /**
     * This is the masked-face step of the portrait flow. It always sets maskedFaceProcessed, which
     * isAllStepsDone requires; with checkMaskedFace off the capture sets it instead.
     */
    public static void checkMaskedFace(VnptIdentityActivity activity) {
        try {
            // After a timeout the request is skipped, and the finally block parses whatever
            // maskedFaceResult already held, empty on a first run.
            if (!activity.timedOut) {
                activity.maskedFaceResult = FaceApi.checkMaskedFace();
            }
            activity.maskedFaceProcessed = true;
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            activity.maskedFaceProcessed = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            activity.maskedFaceProcessed = true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            activity.maskedFaceProcessed = true;
        } finally {
            try {
                // Gson returns null for empty text, so an empty or failed result makes response
                // null and leaves customerInfo's expired flag unset.
                ApiResponse response = new Gson().fromJson(activity.maskedFaceResult,
                        new IdentityMaskTypeToken(activity).getType());
                // The step passes only when masked is exactly no; any other value or a missing
                // field sets nothing here.
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && response.getData() != null
                        && !ViewUtils.isEmpty(((MaskedInfo) response.getData()).getMasked())
                        && ((MaskedInfo) response.getData()).getMasked().equals("no")) {
                    activity.customerInfo.setExpired(true);
                }
                // The validation screen and validationResult get the same combined value: the
                // check must be enabled and the masked answer must be no.
                if (AppConfig.showResult && AppConfig.showValidation) {
                    activity.validationFragment.showMaskedFaceResult(AppConfig.checkMaskedFace && activity.customerInfo.isExpired());
                }
                activity.validationResult.setMaskedFace(AppConfig.checkMaskedFace && activity.customerInfo.isExpired());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // maskedFaceProcessed is set again here, so it is true even if the parse above throws. The
            // completion check below then still runs.
            activity.maskedFaceProcessed = true;
        }
        // Whichever step completes the set of four flags calls finishWithResult from the worker
        // thread; finishWithResult moves its own work to the UI thread.
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    /**
     * Uploads the photo portrait on the worker and stores the returned hash both in hashPortrait
     * and on customerInfo through setIpfs. Failures only log, so hashPortrait stays empty and
     * returnResult omits HASH_PORTRAIT.
     */
    public static void uploadPortrait(VnptIdentityActivity activity, Bitmap bitmap) {
        try {
            if (!activity.timedOut) {
                // The chained assignment stores the hash on the activity first; setIpfs then
                // receives the same value. Skipped entirely after a timeout.
                String hash = activity.hashPortrait = FaceApi.setPortraitImage(activity.getApplicationContext(), bitmap);
                activity.customerInfo.setIpfs(hash);
            }
        } catch (InterruptedIOException ex) {
            activity.timedOut = true;
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static entry to replaceUiFragment, used from the runnable in postDelayedUpdate.
     */
    public static void showUiFragment(VnptIdentityActivity activity, BaseFragment fragment) {
        activity.replaceUiFragment(fragment);
    }

    /**
     * Stores the flag and returns it, so finishWithResult's runnable can set it in one call.
     */
    public static boolean setAllowAddFace(VnptIdentityActivity activity, boolean allow) {
        activity.allowAddFace = allow;
        return allow;
    }

    /**
     * Sends the 2D or 3D liveness request by detectionMode and marks liveness passed on
     * customerInfo only when the face is live, eyes are open and the face is not blurred. For
     * example liveness success, eyeOpen yes and blurFace no passes; the same with blurFace yes
     * fails, although validationResult still records liveness true.
     */
    public static void checkLiveness(VnptIdentityActivity activity) {
        boolean live = false;
        boolean eyesOpen = false;
        boolean faceBlurred = false;
        try {
            // A detectionMode other than STANDARD or ADVANCED sends no request and parses the
            // previous livenessResult, empty by default, which yields no pass.
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                activity.livenessResult = FaceApi.checkLiveness();
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                activity.livenessResult = FaceApi.checkLiveness3d();
            }
            ApiResponse response = new Gson().fromJson(activity.livenessResult,
                    new IdentityLivenessTypeToken(activity).getType());
            // The three checks read the same parsed response. A null data object or field throws,
            // lands in the catch below, and leaves only the flags set before it; for example a
            // null eyeOpen after a live answer gives live true, eyesOpen false and no pass.
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getLiveness().equals("success")) {
                live = true;
            }
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getEyeOpen().equals("yes")) {
                eyesOpen = true;
            }
            if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                    && ((LivenessResult) response.getData()).getBlurFace().equals("yes")) {
                faceBlurred = true;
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
            // Runs after an exception too, using whichever of the three local flags were set
            // before it.
            if (live && eyesOpen && !faceBlurred) {
                activity.customerInfo.setCardValid(true);
            }
            // Refreshes the result and validation screens with the raw text before the completion
            // check below.
            updateLivenessUi(activity);
            // The reported liveness value is the raw liveness flag alone. It is not the combined
            // eye and blur rule used for setCardValid above.
            activity.validationResult.setLivenessFace(live);
        }
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    /**
     * Pushes the liveness text to the result screen and, when validation is shown, to the
     * face-match area of the validation screen along with sameSideError. Called from checkLiveness
     * on the worker and from the delayed runnable in postDelayedUpdate.
     */
    public static void updateLivenessUi(VnptIdentityActivity activity) {
        if (AppConfig.showResult) {
            // When checkMaskedFace is on and the face was not flagged by the masked-face step,
            // the fail view is shown in place of the server result.
            if (AppConfig.checkMaskedFace && !activity.customerInfo.isExpired()) {
                activity.resultFragment.showLivenessFail();
            } else {
                activity.resultFragment.showLivenessResult(activity.livenessResult);
            }
            if (AppConfig.showValidation) {
                activity.validationFragment.showFaceMatchResult(activity.livenessResult, activity.sameSideError);
            }
        }
    }

    /**
     * Static setter used from worker and add-face runnables; returns the value it stored.
     */
    public static boolean setTimedOut(VnptIdentityActivity activity, boolean value) {
        activity.timedOut = value;
        return value;
    }

    /**
     * Static route to returnResult, used by the add-face callback when no result screen is shown.
     */
    public static void deliverResult(VnptIdentityActivity activity) {
        activity.returnResult();
    }

    /**
     * Applies the parsed info flags to the result and validation screens. Does nothing until
     * parseIdentityResult has set infoProcessed, so an early call from postDelayedUpdate leaves
     * the screens unchanged. Each updater is posted to the UI thread through its fragment's host
     * activity.
     */
    public static void updateInfoUi(VnptIdentityActivity activity) {
        if (activity.infoProcessed) {
            // Called directly rather than through runOnUiThread, unlike the updaters below.
            activity.resultFragment.showOcrResult(activity.infoResult);
            if (AppConfig.showValidation) {
                EkycValidationFragment fragment = activity.validationFragment;
                try {
                    // getHostActivity is null while the fragment is not attached; the updater is
                    // then not posted at all.
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new QualityCheckTask(fragment, activity.infoResult));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The three status updaters run only for an answer the parse accepted.
                if (activity.infoValid) {
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new ExpiryStatusUpdater(fragment, activity.expireWarning));
                    }
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new ValidStatusUpdater(fragment, activity.idNumberValid));
                    }
                    // isCardValid combines the front and rear card checks; for a passport or
                    // licence rearValid is preset, so only the front counts.
                    boolean cardValid = activity.isCardValid();
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new CardAuthenticityUpdater(fragment, cardValid));
                    }
                    // Detailed mismatch reasons are shown only when isSkipCheck returned false.
                    if (!activity.idNumberValid) {
                        if (fragment.getHostActivity() != null) {
                            fragment.getHostActivity().runOnUiThread(new ErrorMessageUpdater(fragment, activity.dobMismatch,
                                    activity.genderMismatch, activity.postCodeMismatch, activity.invalidDob, activity.idEditRequired,
                                    activity.idNotValid));
                        }
                        if (fragment.getHostActivity() != null) {
                            fragment.getHostActivity().runOnUiThread(new EmptyCodeChecker(fragment));
                        }
                    }
                }
                if (activity.recognized) {
                    if (fragment.getHostActivity() != null) {
                        fragment.getHostActivity().runOnUiThread(new SameTypeRunnable(fragment, activity.sameTypeOk));
                    }
                }
                // The QR result screen gets the OCR info only for a CCGC identity card with QR
                // scanning on, the same condition that routes the flow through qrCodeFragment.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                        && AppConfig.typeIdentity == CardVariant.CCGC.getValue()
                        && AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                    QrResultFragment qrFragment = activity.qrResultFragment;
                    if (qrFragment.getHostActivity() != null) {
                        qrFragment.getHostActivity().runOnUiThread(new IdCardInfoUpdater(qrFragment, activity.infoResult));
                    }
                }
            }
            // A card that failed front or rear card liveness also fails tampering here, whatever
            // fillCustomerInfo decided.
            if (!activity.isCardValid()) {
                activity.customerInfo.setTamperingChecked(false);
            }
            // cardWarning is only set for IDG-00010003 answers, so the label update follows those.
            if (activity.cardWarning) {
                ResultFragment resultFragment = activity.resultFragment;
                if (resultFragment.getHostActivity() != null) {
                    resultFragment.getHostActivity().runOnUiThread(new DocumentLabelUpdater(resultFragment));
                }
            }
        }
    }

    /**
     * Posts the raw compare text and the server version to the result screen; serverVersion stays
     * empty until checkFaceMatch parses a response that carries it.
     */
    public static void updateCompareUi(VnptIdentityActivity activity) {
        if (AppConfig.showResult) {
            ResultFragment resultFragment = activity.resultFragment;
            if (resultFragment.getHostActivity() != null) {
                resultFragment.getHostActivity().runOnUiThread(new FaceMatchUiUpdater(resultFragment, activity.compareResult));
            }
            if (resultFragment.getHostActivity() != null) {
                resultFragment.getHostActivity().runOnUiThread(new VersionInfoRunnable(resultFragment, activity.serverVersion));
            }
        }
    }

    /**
     * Static route used by the worker runnable in onImagesCaptured.
     */
    public static void runFrontCardLiveness(VnptIdentityActivity activity) {
        activity.checkFrontCardLiveness();
    }

    // So khớp số giấy tờ, họ tên, ngày sinh với dữ liệu QR
    public static void updateHolderMatch(VnptIdentityActivity activity) {
        String[] qrFields;
        int numMatch;
        // All three holder fields, the QR screen and at least five pipe-separated QR fields are
        // required; otherwise numMatch is 0 and the result screen reports a mismatch. The regex
        // \\| is needed because a bare | would split between every character.
        if (!ViewUtils.isEmpty(activity.holderId) && !ViewUtils.isEmpty(activity.holderName)
                && !ViewUtils.isEmpty(activity.holderBirthDate) && activity.qrResultFragment != null
                && !ViewUtils.isEmpty(AppConfig.qrCodeResult)
                && (qrFields = AppConfig.qrCodeResult.split("\\|")) != null && qrFields.length > 4) {
            QrResultFragment qrFragment = activity.qrResultFragment;
            // Fields 0, 2 and 3 of the QR text are compared against holderId, holderName
            // and holderBirthDate; field 2 ignores case. Each comparison drives its own icon.
            if (qrFields[0].trim().equals(activity.holderId)) {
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
            if (qrFields[2].trim().equalsIgnoreCase(activity.holderName)) {
                numMatch++;
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new NameMatchIconUpdater(qrFragment, true));
                }
            } else {
                if (qrFragment.getHostActivity() != null) {
                    qrFragment.getHostActivity().runOnUiThread(new NameMatchIconUpdater(qrFragment, false));
                }
            }
            if (qrFields[3].trim().equals(activity.holderBirthDate)) {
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
        // Only a full three-of-three match reports OCR and QR as agreeing. For example matching id
        // and name with holderBirthDate 01021990 against a QR date 1021990 gives numMatch 2 and
        // false.
        ResultFragment resultFragment = activity.resultFragment;
        if (resultFragment != null) {
            if (numMatch == 3) {
                // Returns without posting when the result fragment is not attached.
                if (resultFragment.getHostActivity() == null)
                    return;
                resultFragment.getHostActivity().runOnUiThread(new OcrQrResultRunnable(resultFragment, true));
            } else {
                if (resultFragment.getHostActivity() == null)
                    return;
                resultFragment.getHostActivity().runOnUiThread(new OcrQrResultRunnable(resultFragment, false));
            }
        }
    }

    /**
     * Static route used by the parse runnables in onCapture and onImagesCaptured.
     */
    public static void runParseIdentity(VnptIdentityActivity activity) {
        activity.parseIdentityResult();
    }

    /**
     * Sends the rear hash for card liveness and sets rearValid when the answer passes and is not
     * marked fake. Unlike the four main steps it sets no processed flag and does not call
     * isAllStepsDone; parseIdentityResult, posted after it, reads rearValid.
     */
    public static void checkRearCardLiveness(VnptIdentityActivity activity) {
        try {
            // After a timeout the request is skipped and the finally block parses the earlier
            // text, if any.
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
            // Empty text, from a skipped or failed request, leaves rearValid as it was.
            if (!ViewUtils.isEmpty(activity.livenessCardRearResult)) {
                ApiResponse response = new Gson().fromJson(activity.livenessCardRearResult,
                        new IdentityRearLivenessTypeToken(activity).getType());
                // A non-null liveness value and isFakeLiveness false are both needed; the liveness
                // text itself is not compared.
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && ((LivenessResult) response.getData()).getLiveness() != null
                        && !((LivenessResult) response.getData()).isFakeLiveness()) {
                    activity.rearValid = true;
                }
            }
        }
    }

    /**
     * Compares the uploaded portrait with the document face, records the server version, and marks
     * the face verified when the message is IDG-00000000 and msg reads MATCH in any letter case.
     * compareProcessed is set on every path, then the completion check runs.
     */
    public static void checkFaceMatch(VnptIdentityActivity activity) {
        boolean faceMatched = false;
        try {
            if (!activity.timedOut) {
                // Posted after the upload tasks on the same looper, so those uploads have finished
                // or failed before this request starts.
                activity.compareResult = FaceApi.compareFaces();
            }
            ApiResponse response = new Gson().fromJson(activity.compareResult,
                    new IdentityCompareTypeToken(activity).getType());
            // The version is taken from any parsed answer, even a non-matching one, and
            // updateCompareUi shows it.
            if (response != null && response.getServerVersion() != null) {
                activity.serverVersion = response.getServerVersion();
            }
            // toUpperCase makes match, Match and MATCH equal; any other text leaves faceMatched
            // false.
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
            // The version reaches validationResult only for a matched face.
            if (faceMatched) {
                activity.customerInfo.setFaceVerified(true);
                activity.validationResult.setVersionServer(activity.serverVersion);
            }
        }
        if (activity.isAllStepsDone()) {
            activity.finishWithResult();
        }
    }

    /**
     * Static route for the refresh task both portrait callbacks post.
     */
    public static void runDelayedUpdate(VnptIdentityActivity activity) {
        activity.postDelayedUpdate();
    }

    /**
     * Packs raw response texts, image hashes and saved-file paths into the result Intent, marks it
     * RESULT_OK and finishes. Each extra is added only when its source exists, so a missing key
     * means that step produced nothing.
     */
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
        // No connection takes precedence over a timeout, and timedOut is cleared only when it is
        // reported; NETWORK_PROBLEM is absent when neither holds.
        if (!ViewUtils.isNetworkAvailable(this))
            output.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (timedOut) {
            output.putExtra("NETWORK_PROBLEM", "timeout");
            timedOut = false;
        }
        // The path is added while the bitmap is still usable; the file behind it is not checked
        // here.
        if (!ViewUtils.isNullOrRecycled(frontBitmap)) {
            output.putExtra("FRONT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "front_preview"));
            output.putExtra("HASH_FRONT", hashFront);
        }
        // The rear hash is reported only for identity and military cards, and only when non-empty.
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                || AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
            if (!ViewUtils.isEmpty(hashRear))
                output.putExtra("HASH_REAR", hashRear);
        }
        // Each portrait hash, and for near, far and 3D its file path, is reported only when the
        // matching upload returned a hash.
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
        // Serialises every field the checks wrote into validationResult.
        String result = new Gson().toJson(validationResult);
        if (!ViewUtils.isEmpty(result))
            output.putExtra("VALIDATION_RESULT", result);
        // The QR text is read from AppConfig, not from this activity's fields.
        if (!ViewUtils.isEmpty(AppConfig.qrCodeResult))
            output.putExtra("QR_CODE_RESULT", AppConfig.qrCodeResult);
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    /**
     * Switches the UI to the tabbed result screen when validation is shown, or the plain result
     * screen otherwise, then fills them from whatever results exist so far. The updaters skip a
     * fragment whose host activity is still null, so the delay lets the commit attach it first.
     */
    public final void postDelayedUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showValidation) {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    VnptIdentityActivity.showUiFragment(activity, activity.resultTabsFragment);
                    // This Handler is created inside the UI-thread runnable, so it binds to the
                    // main looper and the delayed runnable runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VnptIdentityActivity.updateInfoUi(VnptIdentityActivity.this);
                            VnptIdentityActivity.updateCompareUi(VnptIdentityActivity.this);
                            // Masked-face and liveness results are replayed only when their
                            // request has already returned text; a later answer updates the
                            // screens itself.
                            if (AppConfig.showResult && !ViewUtils.isEmpty(maskedFaceResult))
                                validationFragment.showMaskedFaceResult(AppConfig.checkMaskedFace && customerInfo.isExpired());
                            if (!ViewUtils.isEmpty(livenessResult))
                                VnptIdentityActivity.updateLivenessUi(VnptIdentityActivity.this);
                            // The QR comparison here is gated by the QR setting and CCGC variant
                            // alone.
                            if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue())
                                VnptIdentityActivity.updateHolderMatch(VnptIdentityActivity.this);
                        }
                    }, 1000L);
                } else {
                    VnptIdentityActivity activity = VnptIdentityActivity.this;
                    VnptIdentityActivity.showUiFragment(activity, activity.resultFragment);
                    // The plain result path waits 500 ms and does not replay the masked-face
                    // result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VnptIdentityActivity.updateInfoUi(VnptIdentityActivity.this);
                            VnptIdentityActivity.updateCompareUi(VnptIdentityActivity.this);
                            if (!ViewUtils.isEmpty(livenessResult))
                                VnptIdentityActivity.updateLivenessUi(VnptIdentityActivity.this);
                            if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue())
                                VnptIdentityActivity.updateHolderMatch(VnptIdentityActivity.this);
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Shows the face instructions for the portrait step: the static guide in STANDARD mode, the
     * skippable video in ADVANCED mode, nothing for any other mode.
     */
    public final void showFaceGuide() {
        BaseFragment content;
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue())
            content = helpPortraitFragment;
        else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue())
            content = ovalVideoFragment;
        else
            return;
        replaceUiFragment(content);
    }

    /**
     * Moves to the portrait capture. STANDARD mode keeps the document camera and swaps only the UI
     * to portraitCaptureFragment; ADVANCED mode replaces both containers with the liveness camera
     * and the oval overlay. Any other mode does nothing.
     */
    public final void showNextStep() {
        BaseFragment content;
        if (ViewUtils.isCamera2Supported()) {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                // Camera2 receives the wanted facing through setCardSide; the Camera1 branch below
                // flips the camera instead.
                camera2Fragment.setCardSide(AppConfig.cameraForPortrait);
                replaceUiFragment(portraitCaptureFragment);
                return;
            }
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            if (ViewUtils.isCamera2Supported())
                content = this.faceCaptureScreen;
            else
                content = this.faceCameraFragment;
        } else {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                // switchCamera is called only when the portrait is to use the front camera.
                if (AppConfig.cameraForPortrait.intValue() == CameraFacing.FRONT.getValue()) {
                    documentCameraFragment.switchCamera();
                }
                replaceUiFragment(portraitCaptureFragment);
                return;
            }
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            content = this.faceCameraFragment;
        }
        // The oval overlay goes into the UI container together with the chosen liveness camera.
        replaceCameraAndUi(content, ovalPortraitFragment);
    }

    /* parse identity result - kết quả từ check back/front */
    public final void parseIdentityResult() {
        // Decides in the finally block whether fillCustomerInfo runs or tampering is failed.
        boolean valid = false;
        String warning = null;
        try {
            // On a timeout the request is skipped and the rest parses the previous infoResult.
            if (!timedOut) {
                infoResult = FaceApi.extractIdInfo();
                // Tampering starts as passed once a request returns; every later problem can only
                // clear it.
                customerInfo.setTamperingChecked(true);
            }
            Gson gson = new Gson();
            // With allowRetake on, message IDG-00000401 shows the ekyc_app_expired dialog and
            // returns at once; the finally block still runs, but infoProcessed is left false.
            if (AppConfig.allowRetake && !ViewUtils.isEmpty(infoResult)) {
                try {
                    ApiResponse expired = gson.fromJson(infoResult, ApiResponse.class);
                    if (expired != null && expired.getMessage() != null && expired.getMessage().equals("IDG-00000401")) {
                        DialogUtils.showFinishMessage(this, getString(StringIds.ekyc_app_expired));
                        return;
                    }
                } catch (Exception ex) {
                    ViewUtils.logException(ex);
                }
            }
            // Identity and military cards share the IdCardResult shape; passports and driver
            // licences each have their own type.
            if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                    || AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                // The anonymous TypeToken subclass carries the generic type, so Gson builds
                // IdCardResult inside data rather than a plain map.
                ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                }.getType());
                if (response != null && response.getMessage() != null && response.getData() != null
                        && response.getMessage().equals("IDG-00000000")) {
                    recognized = true;
                    infoValid = true;
                    if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                        // updateHolderMatch compares the three holder fields against fixed
                        // positions of the QR text, so any change here must be mirrored there.
                        holderId = response.getData().getIdNumber();
                        holderName = response.getData().getName();
                        // The birth-day text is split on "/" and the pieces are joined with no
                        // separator, for example "01/02/1990" gives "01021990". holderBirthDate is
                        // reset first, so a second run on one activity does not append to it.
                        String[] dateParts = response.getData().getBirthDay().split("/");
                        holderBirthDate = "";
                        if (dateParts != null) {
                            for (int i = 0; i < dateParts.length; i++) {
                                holderBirthDate = holderBirthDate + dateParts[i];
                            }
                        }
                    }
                    // Only the first warning message is read; any non-empty one fails tampering.
                    if (response.getData().getWarningMsg() != null && !response.getData().getWarningMsg().isEmpty()) {
                        warning = response.getData().getWarningMsg().get(0);
                    }
                    if (warning != null && !warning.isEmpty()) {
                        customerInfo.setTamperingChecked(false);
                    }
                    valid = true;
                    // The id check flags are computed only when isSkipCheck returns
                    // false. Otherwise they keep their previous values, false on a first run.
                    if (!(idNumberValid = ViewUtils.isSkipCheck(infoResult))) {
                        idEditRequired = ViewUtils.isIdEditRequired(infoResult);
                        idNotValid = ViewUtils.isIdNotValid(infoResult);
                        dobMismatch = ViewUtils.isDobMismatch(infoResult);
                        genderMismatch = ViewUtils.isGenderMismatch(infoResult);
                        postCodeMismatch = ViewUtils.isPostCodeMismatch(infoResult);
                        invalidDob = ViewUtils.isInvalidDob(infoResult);
                    }
                    response.getData().getIssuePlace();
                    response.getData().getOriginLocation();
                    response.getData().getRecentLocation();
                } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")
                        && response.getErrors() != null && response.getErrors().get(0) != null
                        && response.getErrors().get(0).equalsIgnoreCase("Dau vao mat truoc va sau khong cung loai")) {
                    // The type-mismatch error counts as recognised, so validationResult reports
                    // the same-type result as false.
                    sameTypeOk = false;
                    recognized = true;
                } else if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                    // Any other IDG-00010003 answer is recorded in sameSideError.
                    sameSideError = true;
                }
                // Warning detection runs for every IDG-00010003 answer, whichever branch took it.
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00010003")) {
                    cardWarning = ViewUtils.checkWarning(infoResult);
                }
            } else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()) {
                // A parse error in this branch is logged and the step still goes on to set
                // infoProcessed.
                try {
                    ApiResponse<PassportResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
                    if (response != null && response.getMessage() != null && response.getData() != null
                            && response.getMessage().equals("IDG-00000000")) {
                        // Passports set infoValid but not recognized.
                        infoValid = true;
                        if (response.getData().getWarningMsg() != null && !response.getData().getWarningMsg().isEmpty()) {
                            warning = response.getData().getWarningMsg().get(0);
                        }
                        if (warning != null && !warning.isEmpty()) {
                            customerInfo.setTamperingChecked(false);
                        }
                        valid = true;
                        if (!(idNumberValid = ViewUtils.isSkipCheck(infoResult))) {
                            idEditRequired = ViewUtils.isIdEditRequired(infoResult);
                            idNotValid = ViewUtils.isIdNotValid(infoResult);
                            dobMismatch = ViewUtils.isDobMismatch(infoResult);
                            genderMismatch = ViewUtils.isGenderMismatch(infoResult);
                            postCodeMismatch = ViewUtils.isPostCodeMismatch(infoResult);
                            invalidDob = ViewUtils.isInvalidDob(infoResult);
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
                            customerInfo.setTamperingChecked(false);
                        }
                        valid = true;
                        if (!(idNumberValid = ViewUtils.isSkipCheck(infoResult))) {
                            idEditRequired = ViewUtils.isIdEditRequired(infoResult);
                            idNotValid = ViewUtils.isIdNotValid(infoResult);
                            dobMismatch = ViewUtils.isDobMismatch(infoResult);
                            genderMismatch = ViewUtils.isGenderMismatch(infoResult);
                            postCodeMismatch = ViewUtils.isPostCodeMismatch(infoResult);
                            invalidDob = ViewUtils.isInvalidDob(infoResult);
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
            // Reached for accepted and error answers alike, so an error answer still completes the
            // info step.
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
                // fillCustomerInfo runs only for an accepted answer; it may fail tampering further
                // and sets the expiry flag.
                fillCustomerInfo();
            } else {
                customerInfo.setTamperingChecked(false);
            }
            // Card liveness is taken from the front and rear checks, both posted before the parse
            // on the same looper, so their results are final here.
            validationResult.setLivenessCard(rearValid && frontValid);
            validationResult.setNumberCardValid(idNumberValid);
            // Without a portrait yet, the refresh is left to the task the portrait callback posts.
            if (captured && AppConfig.showResult)
                postDelayedUpdate();
            if (recognized) {
                validationResult.setSampleTypeCard(sameTypeOk);
            }
            validationResult.setShowOcrSuccess(recognized);
            validationResult.setShowSampleType(infoValid);
        }
        // Reached only when no early return happened above.
        if (isAllStepsDone())
            finishWithResult();
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    /**
     * Asks for the camera permission when it is not granted, builds and shows the first fragments,
     * clears FaceApi's images and starts the worker thread used by every capture callback.
     */
    @Override
    public void setupViews() {
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        setupFragments();
        if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            // Passports and licences have no rear check, so rearValid is preset;
            // onDocumentSelected does the same when the type is chosen later.
            rearValid = true;
        }
        FaceApi.clearImages();
        (handlerThread = new HandlerThread("OkHttpBackground")).start();
        // getLooper waits until the started thread has prepared its looper, which is why start
        // comes first.
        workerHandler = new Handler(handlerThread.getLooper());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(ColorIds.md_black));
        }
    }

    /**
     * Puts content into the UI container under the tag UIFragment. When cameraPending is set it
     * also adds the document camera, Camera2 or Camera1 by device support, in the same transaction
     * so camera and overlay appear together. commitAllowingStateLoss lets this run after the
     * activity saved its state, at the cost of the change being lost on restore.
     */
    public final void replaceUiFragment(BaseFragment content) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lookup decides add versus replace; adding to a filled container would stack a
        // second overlay.
        Fragment current = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraPending) {
            BaseFragment camera;
            if (ViewUtils.isCamera2Supported()) {
                camera = camera2Fragment;
            } else {
                camera = documentCameraFragment;
            }
            // The camera is added without checking for an existing CameraFragment tag.
            transaction.add(ResourceIds.cameraContainer, camera, "CameraFragment");
            cameraPending = false;
        }
        if (current != null) {
            transaction.replace(ResourceIds.uiContainer, content, "UIFragment");
        } else {
            transaction.add(ResourceIds.uiContainer, content, "UIFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Leaves the document guide: CCGC identity cards with QR scanning go to the QR scanner first,
     * everything else to the front capture with the camera added.
     */
    @Override
    public void onUnderstand() {
        BaseFragment content;
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()
                && AppConfig.enableScanQrCcgc == YesNo.YES.getValue()
                && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
            content = qrCodeFragment;
        } else {
            cameraPending = true;
            content = frontFragment;
        }
        replaceUiFragment(content);
    }

    /**
     * Swaps both containers in one transaction, replacing whichever tagged fragment is present and
     * adding otherwise.
     */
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
        if (currentUi != null) {
            transaction.replace(ResourceIds.uiContainer, content, "UIFragment");
        } else {
            transaction.add(ResourceIds.uiContainer, content, "UIFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Chooses the camera fragment by AppConfig.cameraType, while the other helpers choose by
     * isCamera2Supported.
     */
    @Override
    public void onSwitchCamera() {
        if (AppConfig.cameraType == CameraApi.CAMERA1.getValue()) {
            documentCameraFragment.switchCamera();
        } else if (AppConfig.cameraType == CameraApi.CAMERA2.getValue()) {
            camera2Fragment.switchCamera();
        }
    }

    /**
     * Continues to the portrait capture.
     */
    @Override
    public void onComplete() {
        showNextStep();
    }

    /**
     * Passes the face-capture progress state to the oval overlay.
     */
    @Override
    public void onProgress(int state) {
        ovalPortraitFragment.setMode(state);
    }

    /**
     * Moves to the front capture and adds the document camera with it.
     */
    @Override
    public void onAccept() {
        cameraPending = true;
        replaceUiFragment(frontFragment);
    }

    /**
     * The message is not used; any liveness error rebuilds the liveness screens for a new attempt.
     */
    @Override
    public void onError(String message) {
        resetAdvancedLiveness();
    }

    /**
     * Shows the face guide in STANDARD mode or the oval overlay in ADVANCED mode; other modes
     * change nothing.
     */
    @Override
    public void onShowUi() {
        BaseFragment content;
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            content = helpPortraitFragment;
        } else {
            if (AppConfig.detectionMode != ProcessMode.ADVANCED.getValue()) {
                return;
            }
            content = ovalPortraitFragment;
        }
        replaceUiFragment(content);
    }

    /**
     * Returns the collected results and finishes.
     */
    @Override
    public void onExit() {
        returnResult();
    }

    /**
     * Stores the chosen type in AppConfig, picks the guide image by type, language and card
     * variant, and shows it. A language other than Vietnamese or English keeps the default
     * guide_cmt image, even for other document types, and an unknown type leaves documentType
     * unchanged.
     */
    @Override
    public void onDocumentSelected(int type) {
        int guideRes = DrawableIds.guide_cmt;
        if (type == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                // For identity cards QR scanning overrides the CCGC or CMT choice; for example
                // Vietnamese with CCGC and QR on gives guide_ccgc_qr.
                guideRes = AppConfig.typeIdentity == CardVariant.CCGC.getValue() ? DrawableIds.guide_ccgc : DrawableIds.guide_cmt;
                if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                    guideRes = DrawableIds.guide_ccgc_qr;
                }
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideRes = AppConfig.typeIdentity == CardVariant.CCGC.getValue() ? DrawableIds.guide_ccgc_en : DrawableIds.guide_cmt_en;
                if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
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
        helpCardFragment = guideFragment;
        guideFragment.understandListener = this;
        replaceUiFragment(guideFragment);
        // rearValid is preset so a passport or licence picked here skips the rear check, as in
        // setupViews.
        if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            rearValid = true;
        }
    }

    /**
     * Continues to the portrait capture.
     */
    @Override
    public void onFinish() {
        showNextStep();
    }

    /**
     * Receives the 3D liveness capture as three file paths. All three must be non-empty, otherwise
     * the liveness screens are rebuilt. On success it presets the steps that will not run, shows
     * loading and posts upload, compare, refresh, masked-face and liveness tasks, in that order,
     * to the worker.
     */
    @Override
    public void onResult(String nearPath, String farPath, String scan3dPath) {
        if (!ViewUtils.isEmpty(nearPath) && !ViewUtils.isEmpty(farPath) && !ViewUtils.isEmpty(scan3dPath)) {
            captured = true;
            if (!AppConfig.checkMaskedFace) {
                // With the masked-face check off, its step counts as done and passed, as liveness does.
                maskedFaceProcessed = true;
                // setExpired(true) is how the code marks the masked-face step as passed.
                customerInfo.setExpired(true);
            }
            // This path looks only at livenessAdvanced; onCaptured chooses the switch by detection
            // mode.
            if (!AppConfig.livenessAdvanced) {
                livenessProcessed = true;
                customerInfo.setCardValid(true);
            }
            showLoading();
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After a timeout all three uploads are skipped and the hashes keep their
                        // earlier values.
                        if (!VnptIdentityActivity.this.timedOut) {
                            // Each hash is stored both on the activity and in a FaceApi static
                            // field; the far-portrait hash becomes customerInfo's ipfs value.
                            VnptIdentityActivity.this.hashNearPortrait = FaceApi.nearImage = FaceApi.uploadFile(nearPath, "near_portrait");
                            VnptIdentityActivity.this.hashFarPortrait = FaceApi.farImage = FaceApi.uploadFile(farPath, "far_portrait");
                            VnptIdentityActivity.this.hashScan3dPortrait = FaceApi.scan3dData = FaceApi.uploadFile(scan3dPath, "3d_portrait");
                            VnptIdentityActivity.this.customerInfo.setIpfs(VnptIdentityActivity.this.hashFarPortrait);
                        }
                    } catch (IOException ex) {
                        VnptIdentityActivity.setTimedOut(VnptIdentityActivity.this, true);
                        ex.printStackTrace();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Posted after the uploads, so the compare starts only once they have finished or
            // failed.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    VnptIdentityActivity.checkFaceMatch(VnptIdentityActivity.this);
                }
            });
            // postDelayedUpdate only schedules UI work on the main thread; the worker moves on at
            // once.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.showResult) {
                        VnptIdentityActivity.runDelayedUpdate(VnptIdentityActivity.this);
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.checkMaskedFace) {
                        VnptIdentityActivity.checkMaskedFace(VnptIdentityActivity.this);
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.livenessAdvanced) {
                        VnptIdentityActivity.checkLiveness(VnptIdentityActivity.this);
                    }
                }
            });
        } else {
            // captured is cleared so a parse that ends meanwhile does not start the result
            // refresh.
            captured = false;
            resetAdvancedLiveness();
        }
    }

    /**
     * Handles the rear capture: copies the chosen bitmap, posts the upload, the rear card check
     * and the identity parse to the worker, then moves on to the face guide or portrait capture
     * without waiting for them.
     */
    @Override
    public void onCapture(Bitmap bitmap, Bitmap croppedBitmap) {
        // Both bitmaps must be usable, even though only one is kept.
        if (ViewUtils.isAnyNullOrRecycled(bitmap, croppedBitmap)) {
            return;
        }
        // The bitmap is copied before the worker uses it, so the capture fragment may reuse or
        // recycle its own bitmaps. uploadFullImage picks the full frame; otherwise the cropped
        // one is used.
        rearBitmap = AppConfig.uploadFullImage ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                try {
                    if (!activity.timedOut) {
                        activity.hashRear = FaceApi.setRearImage(activity.getApplicationContext(), activity.rearBitmap);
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
                // With card liveness off the rear side counts as valid without a request.
                if (AppConfig.checkLivenessCard) {
                    VnptIdentityActivity.checkRearCardLiveness(VnptIdentityActivity.this);
                } else {
                    VnptIdentityActivity.this.rearValid = true;
                }
            }
        });
        // Posted after the rear check, so the parse reads the final rearValid.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity.runParseIdentity(VnptIdentityActivity.this);
            }
        });
        // The next screen is shown at once; the posted tasks keep running behind it.
        if (AppConfig.livenessAdvanced) {
            showFaceGuide();
        } else {
            showNextStep();
        }
    }

    /**
     * On the result screen back returns the results at once; elsewhere it asks for confirmation
     * and, on yes, finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (BaseFragment.captureSide == CaptureSide.RESULT.getValue()) {
            returnResult();
            return;
        }
        AlertDialog.Builder builder;
        // The Material alert theme is used only where isCamera2Supported is true.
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

    /**
     * Handles only the request code used by requestCameraPermission. Denied permissions are
     * collected, but only the first one decides the dialog: when a rationale should be shown it
     * offers to ask again, otherwise it offers the app's settings page. Cancelling either dialog
     * finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20190) {
            // The request carries the camera permission alone, so the map holds at most one entry
            // and its unordered iteration does not matter.
            HashMap<String, Integer> denied = new HashMap<>();
            int deniedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            if (deniedCount != 0) {
                Iterator<Map.Entry<String, Integer>> iterator = denied.entrySet().iterator();
                if (iterator.hasNext()) {
                    // After a denial, shouldShowRequestPermissionRationale is false once the user
                    // has chosen not to be asked again, which is why the other branch points to
                    // settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, iterator.next().getKey())) {
                        DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission),
                                getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                VnptIdentityActivity.this.finish();
                            }

                            @Override
                            public void onConfirm() {
                                // Asks again with the same permissions and code, so the answer
                                // returns to this method.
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
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", VnptIdentityActivity.this.getPackageName(),
                                        null));
                                VnptIdentityActivity.this.startActivity(intent);
                                // The activity finishes right after opening settings, so a
                                // permission granted there takes effect only on a new launch.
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

    /**
     * Handles the single-photo portrait: keeps a copy, recycles the original, presets the steps
     * that will not run, shows loading and posts upload, compare, refresh, masked-face and
     * liveness tasks in order to the worker.
     */
    @Override
    public void onCaptured(Bitmap bitmap, Bitmap imageBitmap, Bitmap avatarBitmap) {
        if (ViewUtils.isNullOrRecycled(bitmap)) {
            return;
        }
        // The upload runs later on the worker, so it gets its own copy before the original is
        // recycled.
        final Bitmap portrait = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        captured = true;
        if (!AppConfig.checkMaskedFace) {
            maskedFaceProcessed = true;
            customerInfo.setExpired(true);
        }
        showLoading();
        // The ternary picks the liveness switch for the mode: STANDARD reads livenessStandard,
        // ADVANCED reads livenessAdvanced. For example STANDARD with livenessStandard off presets
        // the step as passed and the last task sends no request. For any other mode this condition
        // and the one in the last task are both false.
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue() ? !AppConfig.livenessStandard
                : AppConfig.detectionMode == ProcessMode.ADVANCED.getValue() && !AppConfig.livenessAdvanced) {
            livenessProcessed = true;
            customerInfo.setCardValid(true);
        }
        // Upload comes first, so the compare posted next runs after it on the same looper.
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
                if (AppConfig.showResult) {
                    VnptIdentityActivity.runDelayedUpdate(VnptIdentityActivity.this);
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkMaskedFace) {
                    VnptIdentityActivity.checkMaskedFace(VnptIdentityActivity.this);
                }
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue() ? AppConfig.livenessStandard
                        : AppConfig.detectionMode == ProcessMode.ADVANCED.getValue() && AppConfig.livenessAdvanced) {
                    VnptIdentityActivity.checkLiveness(VnptIdentityActivity.this);
                }
            }
        });
        // BitmapFactory returns null when the file is missing or unreadable; returnResult then
        // leaves out PORTRAIT_IMAGE.
        portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));
    }

    /**
     * Sends the front hash for card liveness and sets frontValid on a passing, non-fake answer;
     * sets sameSideError for a face-swap flag or an IDG-00010003 answer. With allowRetake on,
     * IDG-00000401 shows the expired message on the UI thread and returns before the other checks.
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
                // A return inside finally also discards any exception still pending from the try
                // block.
                if (AppConfig.allowRetake && response != null && response.getMessage() != null
                        && response.getMessage().equals("IDG-00000401")) {
                    runOnUiThread(new DialogUtils.FinishToastRunnable(this, getString(StringIds.ekyc_app_expired)));
                    return;
                }
                if (response != null && response.getMessage() != null && response.getMessage().equals("IDG-00000000")
                        && response.getData().getLiveness() != null && !response.getData().isFakeLiveness()) {
                    frontValid = true;
                }
                // A face-swap flag on an otherwise accepted answer still marks a side error, while
                // frontValid may be true at the same time.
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
     * sets livenessProcessed (and maskedFaceProcessed) up front when the liveness (masked-face) check
     * is switched off, for that reason.
     */
    public final boolean isAllStepsDone() {
        return infoProcessed && compareProcessed && livenessProcessed && maskedFaceProcessed;
    }

    /**
     * True only when both the front and rear card checks passed; each call writes the result to
     * the debug log.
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

    /**
     * Handles the front capture: keeps a copy of the full or cropped image, recycles the full
     * original, and posts the upload and front card check. Identity and military cards then show
     * the rear capture; passports and licences post the parse at once and continue to the face
     * step; any other type posts nothing more and leaves the screen as it is.
     */
    @Override
    public void onImagesCaptured(Bitmap bitmap, Bitmap croppedBitmap) {
        if (ViewUtils.isAnyNullOrRecycled(bitmap, croppedBitmap)) {
            return;
        }
        frontBitmap = AppConfig.uploadFullImage ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The copy is taken first, so recycling here does not touch frontBitmap; croppedBitmap is
        // not recycled.
        bitmap.recycle();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                try {
                    // Unlike the rear upload, this request is sent even after a timeout.
                    activity.hashFront = FaceApi.setFrontImage(activity.getApplicationContext(), activity.frontBitmap);
                } catch (InterruptedIOException ex) {
                    activity.timedOut = true;
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // With card liveness off the front side counts as valid without a request.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkLivenessCard) {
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
                if (AppConfig.livenessAdvanced) {
                    showFaceGuide();
                } else {
                    showNextStep();
                }
            }
        } else {
            // The parse waits for onCapture, so the front and rear checks are all queued before
            // it.
            replaceUiFragment(rearCaptureFragment);
        }
    }

    /**
     * When the document is chosen in the flow, the default guide is kept and onDocumentSelected
     * picks the real one later.
     */
    public final void createCardGuide() {
        // Same mapping as onDocumentSelected, with the CCGC choice in two steps: CMT first, CCGC
        // when the variant matches, QR when scanning is on.
        int guideRes = DrawableIds.guide_cmt;
        if (!AppConfig.selectDocument) {
            int type = AppConfig.documentType;
            if (type == DocumentType.IDENTITY_CARD.getValue()) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_cmt;
                    if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                        guideRes = DrawableIds.guide_ccgc;
                    }
                    if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_qr;
                    }
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_cmt_en;
                    if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_en;
                    }
                    if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                        guideRes = DrawableIds.guide_ccgc_qr_en;
                    }
                }
            } else if (type == DocumentType.PASSPORT.getValue()) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_hochieu;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_hochieu_en;
                }
            } else if (type == DocumentType.MILITARY_CARD.getValue()) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_military;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_military_en;
                }
            } else if (type == DocumentType.DRIVER_LICENSE.getValue()) {
                if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                    guideRes = DrawableIds.guide_bang_lai_xe;
                } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                    guideRes = DrawableIds.guide_bang_lai_xe_en;
                }
            }
        }
        (helpCardFragment = HelpCardFragment.newInstance(guideRes)).understandListener = this;
    }

    /**
     * Builds the face instruction fragment: the English image for English, the standard image for
     * any other language or none.
     */
    public final void createFaceGuide() {
        int guideRes = DrawableIds.guide_face_standard;
        if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
            guideRes = DrawableIds.guide_face_standard;
        } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
            guideRes = DrawableIds.guide_face_standard_en;
        }
        (helpPortraitFragment = HelpPortraitFragment.newInstance(guideRes)).understandListener = this;
    }

    /**
     * Creates the fragments, wires this activity as their listener, then commits the first screen:
     * the document picker when selectDocument is on, the card guide when livenessAdvanced is on,
     * the QR scanner for CCGC identity cards with QR on, otherwise the document camera with the
     * front capture overlay. Only the mode's portrait fragment and one camera implementation are
     * created.
     */
    public final void setupFragments() {
        FragmentTransaction transaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        // The fade animations apply to this first transaction only; the later helpers start
        // transactions without them.
        transaction.setCustomAnimations(AnimIds.fade_in, AnimIds.fade_out);
        (selectDocumentFragment = SelectDocumentFragment.newInstance()).listener = this;
        (frontFragment = EkycFrontFragment.newInstance()).captureCallback = this;
        (rearCaptureFragment = RearCaptureFragment.newInstance()).captureListener = this;
        // STANDARD builds only the photo portrait screen; any other mode builds only the oval
        // overlay that showNextStep and onFaceDetected use.
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            PortraitFragment portraitFragment = PortraitFragment.newInstance();
            portraitCaptureFragment = portraitFragment;
            portraitFragment.callback = this;
            portraitFragment.switchCameraListener = this;
        } else {
            (ovalPortraitFragment = app.ekyc.camera.OvalPortraitFragment.newInstance()).supportListener = this;
        }
        (resultFragment = ResultFragment.newInstance()).exitListener = this;
        validationFragment = EkycValidationFragment.newInstance();
        LoadingFragment.newInstance();
        GuideOvalFragment.newInstance().navigator = this;
        (qrCodeFragment = QrCodeFragment.newInstance()).listener = this;
        qrResultFragment = QrResultFragment.newInstance();
        HelpVideoFragment.newInstance().host = this;
        (ovalVideoFragment = SkippableHelpVideoFragment.newInstance()).finishListener = this;
        (resultTabsFragment = ResultTabsFragment.newInstance()).callback = this;
        // Camera2 support decides which document camera exists, and the helpers later choose
        // between the two by the same check.
        if (ViewUtils.isCamera2Supported()) {
            camera2Fragment = new Camera2Fragment();
        } else {
            this.documentCameraFragment = new CameraFragment();
        }
        if (ViewUtils.isCamera2Supported()) {
            FaceCaptureScreen livenessFragment = FaceCaptureScreen.newInstance();
            faceCaptureScreen = livenessFragment;
            livenessFragment.faceListener = this;
            livenessFragment.resultListener = this;
            livenessFragment.errorListener = this;
        } else {
            app.ekyc.camera.FaceCameraFragment livenessFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            faceCameraFragment = livenessFragment;
            livenessFragment.guidanceListener = this;
            livenessFragment.captureListener = this;
        }
        createFaceGuide();
        createCardGuide();
        BaseFragment content;
        if (!AppConfig.selectDocument) {
            // With livenessAdvanced the card guide comes first; the camera is added later through
            // cameraPending when the user continues.
            if (AppConfig.livenessAdvanced) {
                content = helpCardFragment;
            } else {
                BaseFragment camera;
                // The QR scanner needs no document camera yet, so only the other cases add one
                // here.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                        content = qrCodeFragment;
                    } else {
                        if (!ViewUtils.isCamera2Supported()) {
                            camera = this.documentCameraFragment;
                        } else {
                            camera = camera2Fragment;
                        }
                        transaction.add(ResourceIds.cameraContainer, camera, "CameraFragment");
                        content = frontFragment;
                    }
                } else {
                    if (!ViewUtils.isCamera2Supported()) {
                        camera = this.documentCameraFragment;
                    } else {
                        camera = camera2Fragment;
                    }
                    transaction.add(ResourceIds.cameraContainer, camera, "CameraFragment");
                    content = frontFragment;
                }
            }
        } else {
            content = selectDocumentFragment;
        }
        // The first UI fragment is added, not replaced, since the container starts empty.
        transaction.add(ResourceIds.uiContainer, content, "UIFragment");
        transaction.commitAllowingStateLoss();
        // The add-face title is copied into the customer information only when it is configured.
        if (!ViewUtils.isEmpty(AppConfig.addFaceTitle)) {
            customerInfo.setTitle(AppConfig.addFaceTitle);
        }
    }

    /**
     * Forwards each face status from the liveness camera to the oval overlay's feedback.
     */
    @Override
    public void onFaceDetected(Utils.FaceStatus face) {
        ovalPortraitFragment.showFeedback(face);
    }

    /**
     * Both runnables go to the UI thread. The add-face decision runs at once, the verification
     * screen's count a second later, after the updaters it counts.
     */
    public final void finishWithResult() {
        // Runs on the main looper 1000 ms later whichever branch runs below; isAdded skips the
        // update when the tabs fragment is not attached.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.showValidation && AppConfig.showResult && resultTabsFragment.isAdded()) {
                    VnptIdentityActivity.this.resultTabsFragment.updateValidationTitle();
                }
            }
        }, 1000L);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VnptIdentityActivity activity = VnptIdentityActivity.this;
                // Add-face needs all four customerInfo flags: tampering passed, face matched,
                // liveness passed (card-valid) and masked-face passed (expired). For example a
                // matching face with a blurred liveness frame leaves card-valid false, so no
                // add-face request is made.
                VnptIdentityActivity.setAllowAddFace(activity,
                        activity.customerInfo.isTamperingChecked() && activity.customerInfo.isFaceVerified()
                                && activity.customerInfo.isCardValid() && activity.customerInfo.isExpired());
                // This runnable is on the UI thread, where Android forbids network calls, so the
                // request gets a new thread.
                if (AppConfig.callAddFace && VnptIdentityActivity.this.allowAddFace) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!VnptIdentityActivity.this.timedOut) {
                                    VnptIdentityActivity.this.registerResult = FaceApi.addFace(VnptIdentityActivity.this.customerInfo);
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
                                // Goes back to the UI thread whatever the request outcome, to hide
                                // loading and then finish or show the add-face text.
                                VnptIdentityActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VnptIdentityActivity.this.dismissLoading();
                                        // Without a result screen the activity returns its Intent
                                        // and finishes right away.
                                        if (!AppConfig.showResult) {
                                            VnptIdentityActivity.deliverResult(VnptIdentityActivity.this);
                                        } else {
                                            VnptIdentityActivity activity = VnptIdentityActivity.this;
                                            ResultFragment resultFragment = activity.resultFragment;
                                            if (resultFragment.getHostActivity() != null) {
                                                resultFragment.getHostActivity().runOnUiThread(new AddFaceResultRunnable(resultFragment, activity.registerResult));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // No add-face request: loading is hidden and the result is returned or the
                    // failure is shown.
                    VnptIdentityActivity.this.dismissLoading();
                    if (!AppConfig.showResult) {
                        VnptIdentityActivity.this.returnResult();
                    } else {
                        VnptIdentityActivity.this.resultFragment.showAddFaceFail();
                        // showAddFaceFail is called now and again one second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VnptIdentityActivity.this.resultFragment.showAddFaceFail();
                            }
                        }, 1000L);
                    }
                }
            }
        });
    }

    // Gỡ màn liveness cũ, tạo lại và quay về màn hướng dẫn
    public final void resetAdvancedLiveness() {
        // Relies on fragmentManager, set by setupFragments.
        FragmentTransaction transaction;
        BaseFragment liveness;
        if (ViewUtils.isCamera2Supported()) {
            transaction = fragmentManager.beginTransaction();
            liveness = this.faceCaptureScreen;
        } else {
            transaction = fragmentManager.beginTransaction();
            liveness = faceCameraFragment;
        }
        // The used liveness camera fragment is removed from the camera container so a new instance
        // can take its place.
        transaction.remove(liveness);
        transaction.commitAllowingStateLoss();
        if (ViewUtils.isCamera2Supported()) {
            FragmentTransaction removal = fragmentManager.beginTransaction();
            removal.remove(this.faceCaptureScreen);
            removal.commitAllowingStateLoss();
            // A fresh instance with the same listeners replaces the field, so the next
            // showNextStep adds an unused fragment.
            FaceCaptureScreen livenessFragment = FaceCaptureScreen.newInstance();
            this.faceCaptureScreen = livenessFragment;
            livenessFragment.faceListener = this;
            livenessFragment.resultListener = this;
            livenessFragment.errorListener = this;
        } else {
            FragmentTransaction removal = fragmentManager.beginTransaction();
            removal.remove(faceCameraFragment);
            removal.commitAllowingStateLoss();
            app.ekyc.camera.FaceCameraFragment livenessFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            faceCameraFragment = livenessFragment;
            livenessFragment.guidanceListener = this;
            livenessFragment.captureListener = this;
        }
        // The oval overlay is rebuilt too, so onProgress and onFaceDetected reach the new one.
        app.ekyc.camera.OvalPortraitFragment faceScreen = app.ekyc.camera.OvalPortraitFragment.newInstance();
        ovalPortraitFragment = faceScreen;
        faceScreen.supportListener = this;
        // The flow restarts from the skippable guide video, whose finish listener is this
        // activity.
        replaceUiFragment(ovalVideoFragment);
    }

    /**
     * Asks for the camera permission, showing an explanation dialog first when Android says a
     * rationale should be shown; cancelling that dialog finishes the activity. The answer arrives
     * in onRequestPermissionsResult under the same code.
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
     * idNumberValid is false. Empty info always fails it.
     */
    public final void fillCustomerInfo() {
        String info = infoResult;
        if (info != null && !info.isEmpty()) {
            if (!isCardValid()) {
                this.customerInfo.setTamperingChecked(false);
            }
            if (sameSideError) {
                this.customerInfo.setTamperingChecked(false);
            }
            if (!idNumberValid) {
                this.customerInfo.setTamperingChecked(false);
            }
            // Collects the image hashes attached to the customer record: front and rear for
            // two-sided cards, front only for passports and licences.
            ImageHashInfo hashInfo = new ImageHashInfo();
            Gson gson = new Gson();
            try {
                // Each branch parses infoResult again into its document type. A missing data
                // object throws, is logged below, and keeps the fields already set.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    IdCardResult card = response.getData();
                    this.customerInfo.setCardId(card.getIdNumber());
                    this.customerInfo.setFullname(card.getName());
                    this.customerInfo.setDob(card.getBirthDay());
                    this.customerInfo.setGender(card.getGender());
                    this.customerInfo.setAddress(card.getRecentLocation());
                    this.customerInfo.setIssueDate(card.getIssueDate());
                    this.customerInfo.setHometown(card.getOriginLocation());
                    hashInfo.setHashFront(hashFront);
                    hashInfo.setHashRear(hashRear);
                    this.customerInfo.setExtraInfo(hashInfo);
                    // The expiry field depends on the card kind: CMT reads the back expiry
                    // warning, CCCD and CCGC the general one, and any other kind reads none.
                    if (card.getTypeId() == CardKind.CMT.getValue()) {
                        String cardWarningValue = card.getBackExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.customerInfo.setTamperingChecked(false);
                            expireWarning = true;
                        }
                    } else if (card.getTypeId() == CardKind.CCCD.getValue()) {
                        String cardWarningValue = card.getExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.customerInfo.setTamperingChecked(false);
                            expireWarning = true;
                        }
                    } else if (card.getTypeId() == CardKind.CCGC.getValue()) {
                        String cardWarningValue = card.getExpireWarning();
                        if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                            this.customerInfo.setTamperingChecked(false);
                            expireWarning = true;
                        }
                    }
                    // The list from parseFloatList is cast to ArrayList and the main field
                    // probabilities are appended before the whole list is validated; identity
                    // cards add four values: id, name, birth day and recent location.
                    List<Float> scores = ViewUtils.parseFloatList(card.getIdProbs());
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(card.getIdProb());
                    scoreList.add(card.getNameProb());
                    scoreList.add(card.getBirthDayProb());
                    scoreList.add(card.getRecentLocationProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.customerInfo.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    ApiResponse<IdCardResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardResult>>() {
                    }.getType());
                    IdCardResult card = response.getData();
                    this.customerInfo.setMilitaryId(card.getIdNumber());
                    this.customerInfo.setFullname(card.getName());
                    this.customerInfo.setDob(card.getBirthDay());
                    this.customerInfo.setGender(card.getGender());
                    this.customerInfo.setAddress(card.getRecentLocation());
                    this.customerInfo.setIssueDate(card.getIssueDate());
                    this.customerInfo.setHometown(card.getOriginLocation());
                    hashInfo.setHashFront(hashFront);
                    hashInfo.setHashRear(hashRear);
                    this.customerInfo.setExtraInfo(hashInfo);
                    String cardWarningValue = card.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.customerInfo.setTamperingChecked(false);
                        expireWarning = true;
                    }
                    // Military cards append only the id probability.
                    List<Float> scores = ViewUtils.parseFloatList(card.getIdProbs());
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(card.getIdProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.customerInfo.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()) {
                    ApiResponse<PassportResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportResult>>() {
                    }.getType());
                    PassportResult passport = response.getData();
                    // Passports fill both cardId and passportId, and birthPlace is used for both
                    // hometown and address.
                    this.customerInfo.setCardId(passport.getId());
                    this.customerInfo.setPassportId(passport.getPassportNo());
                    this.customerInfo.setFullname(passport.getName());
                    this.customerInfo.setDob(passport.getBirthDay());
                    this.customerInfo.setGender(passport.getGender());
                    this.customerInfo.setHometown(passport.getBirthPlace());
                    this.customerInfo.setIssueDate(passport.getIssueDate());
                    this.customerInfo.setAddress(passport.getBirthPlace());
                    hashInfo.setHashFront(hashFront);
                    this.customerInfo.setExtraInfo(hashInfo);
                    String cardWarningValue = passport.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.customerInfo.setTamperingChecked(false);
                        expireWarning = true;
                    }
                    // Passports append the id and name probabilities.
                    List<Float> scores = ViewUtils.parseFloatList(passport.getIdProbs());
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(passport.getIdProb());
                    scoreList.add(passport.getNameProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.customerInfo.setTamperingChecked(false);
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
                    ApiResponse<IdCardFrontResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardFrontResult>>() {
                    }.getType());
                    IdCardFrontResult license = response.getData();
                    // Licences use recentLocation for both hometown and address.
                    this.customerInfo.setDriverLicenseId(license.getId());
                    this.customerInfo.setFullname(license.getName());
                    this.customerInfo.setDob(license.getBirthDay());
                    this.customerInfo.setGender(license.getGender());
                    this.customerInfo.setHometown(license.getRecentLocation());
                    this.customerInfo.setIssueDate(license.getIssueDate());
                    this.customerInfo.setAddress(license.getRecentLocation());
                    hashInfo.setHashFront(hashFront);
                    this.customerInfo.setExtraInfo(hashInfo);
                    String cardWarningValue = license.getExpireWarning();
                    if (!ViewUtils.isEmpty(cardWarningValue) && cardWarningValue.equalsIgnoreCase("yes")) {
                        this.customerInfo.setTamperingChecked(false);
                        expireWarning = true;
                    }
                    List<Float> scores = ViewUtils.parseFloatList(license.getIdProbs());
                    ArrayList<Float> scoreList = (ArrayList<Float>) scores;
                    scoreList.add(license.getIdProb());
                    scoreList.add(license.getNameProb());
                    scoreList.add(license.getBirthDayProb());
                    if (!ViewUtils.areScoresValid(scores)) {
                        this.customerInfo.setTamperingChecked(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Written even when a branch above threw, so a warning found before the exception is
            // still reported.
            validationResult.setExpireCard(expireWarning);
        } else {
            this.customerInfo.setTamperingChecked(false);
        }
    }
}
