/*
 * Runs a face capture and check flow and returns its results to the calling activity. setupViews
 * reads the customer data, adjusts the static AppConfig flags and builds the camera and UI
 * fragments that fit the detection mode and Camera2 support. A capture arrives through onCaptured,
 * as one bitmap, or through onResult, as near, far and 3D data. Either path posts upload,
 * masked-face, liveness, compare, register and verify steps onto one background HandlerThread, and
 * those steps write into the activity's result strings, the shared timedOut flag and customerInfo.
 * finishWithResult or a posted close or dismiss runnable then ends the screen, and setupViews must
 * have run first because it creates backgroundHandler.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.model.ApiResponse;
import kyc.model.CustomerInformation;
import kyc.model.FaceDetectResult;
import kyc.model.LivenessResult;
import kyc.model.MaskedInfo;
import kyc.enums.CameraApi;
import kyc.enums.CameraFacing;
import com.telviren.innovation.sample.common.Language;
import kyc.enums.ProcessMode;
import app.ui.activity.BaseDocumentActivity;
import app.ui.activity.PortraitResultDialogRunnable;
import app.ui.activity.PortraitCloseRunnable;
import app.ui.activity.PortraitMaskTypeToken;
import app.ui.activity.PortraitDismissRunnable;
import app.ui.activity.PortraitFinishRunnable;
import app.ui.activity.PortraitLivenessTypeToken;
import app.ui.activity.PortraitCompareTypeToken;
import app.ekyc.camera.FaceCaptureScreen;
import app.ekyc.camera.SkippableHelpVideoFragment;
import app.face.callback.ErrorListener;
import app.face.callback.FaceListener;
import app.face.callback.ResultListener;
import app.face.config.AppConfig;
import app.face.config.DialogUtils;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import app.ekyc.ui.Camera2Fragment;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.CameraFragment;
import app.ekyc.ui.callback.SwitchCameraListener;
import app.ekyc.ui.callback.CompleteListener;
import app.ekyc.ui.HelpPortraitFragment;
import app.ekyc.ui.PortraitFragment;
import app.util.FileUtils;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as the listener for every fragment it creates, and setupFragments and resetFragments wire
 * it in, so fragment events come back here to change which fragments are shown or to start the
 * background steps.
 */
public class VnptPortraitActivity extends BaseDocumentActivity implements PortraitFragment.PortraitCallback, SwitchCameraListener, CompleteListener, FaceListener, ResultListener, ErrorListener, SkippableHelpVideoFragment.OnVideoFinishListener {
    /**
     * Taken from getSupportFragmentManager in setupFragments; the show methods also fetch it
     * lazily if it is still null.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds only the camera permission, so index 0 is the one checked in setupViews and
     * requestCameraPermission.
     */
    public String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Decoded from the saved portrait preview file at the end of onCaptured; finishWithResult adds
     * PORTRAIT_IMAGE only while this is neither null nor recycled.
     */
    public Bitmap portraitBitmap;

    /**
     * Both are created in setupViews and cleared in onDestroy; every network step is posted
     * through this handler, so the steps run one at a time.
     */
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    /**
     * Raw JSON response strings from each call, or empty when the call was skipped or failed, and
     * finishWithResult returns them unparsed.
     */
    public String encodeResult = "";
    public String compareResult = "";
    public String livenessResult = "";
    /**
     * Shared across the steps: any step that hits InterruptedIOException sets it, later steps
     * check it and skip their network call, and finishWithResult reports it as "timeout" and
     * clears it.
     */
    public boolean timedOut = false;
    public String registerResult = "";
    /**
     * Carries the three pass flags (faceVerified, cardValid, expired) that together gate
     * registerFace; setupViews replaces this default instance when CUSTOMER_INFO is supplied.
     */
    public CustomerInformation customerInfo = new CustomerInformation();
    /**
     * Hashes returned by the uploads; finishWithResult returns only the non-empty ones, along with
     * their image or file paths.
     */
    public String portraitHash = "";
    public String nearPortraitHash = "";
    public String farPortraitHash = "";
    public String scan3dPortraitHash = "";
    public String maskedFaceResult = "";

    /**
     * Runs on the background thread. The call is skipped once an earlier step has timed out.
     * MaskedInfo "no" marks customerInfo as expired, and that flag is one of the three that
     * registerFace needs.
     */
    public static void checkMaskedFaceResult(VnptPortraitActivity activity) {
        try {
            // When skipped, maskedFaceResult keeps its earlier value, usually the empty string,
            // and the parse below then yields null.
            if (!activity.timedOut) {
                activity.maskedFaceResult = FaceApi.checkMaskedFace();
            }
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stored response is parsed even when the request failed
            try {
                // Gson returns null for an empty string, so a skipped or failed call leaves the
                // expired flag untouched.
                ApiResponse apiResponse = new Gson().fromJson(activity.maskedFaceResult, new PortraitMaskTypeToken(activity).getType());
                if (apiResponse != null && apiResponse.getMessage() != null) {
                    // Only a response whose message equals this code is read further; any other
                    // message leaves customerInfo as it was.
                    if (apiResponse.getMessage().equals("IDG-00000000")) {
                        MaskedInfo result = (MaskedInfo) apiResponse.getData();
                        if (result != null && !ViewUtils.isEmpty(result.getMasked())) {
                            if (result.getMasked().equals("no")) {
                                activity.customerInfo.setExpired(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the upload hash both on the activity, for HASH_PORTRAIT, and in customerInfo. On any
     * failure both keep their previous values.
     */
    public static void savePortraitHash(VnptPortraitActivity activity, final Bitmap bitmap) {
        try {
            String hash = activity.portraitHash = FaceApi.setPortraitImage(activity.getApplicationContext(), bitmap);
            activity.customerInfo.setIpfs(hash);
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
            timeout.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the anonymous upload runnable in onResult set the flag; it returns the value it was
     * given.
     */
    public static boolean setTimedOut(VnptPortraitActivity activity, boolean timedOut) {
        activity.timedOut = timedOut;
        return timedOut;
    }

    /**
     * Sends the capture to the standard or the 3D liveness endpoint, depending on detectionMode,
     * and marks customerInfo card-valid only when the returned liveness is "success".
     */
    public static void checkLiveness(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                // Any mode other than STANDARD, such as ADVANCED, uses the 3D endpoint.
                if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                    activity.livenessResult = FaceApi.checkLiveness();
                } else {
                    activity.livenessResult = FaceApi.checkLiveness3d();
                }

                // Unlike checkCompareResult, the parse sits inside the timedOut guard, so after a
                // timeout nothing is read.
                ApiResponse apiResponse = new Gson().fromJson(activity.livenessResult, new PortraitLivenessTypeToken(activity).getType());
                if (apiResponse != null && apiResponse.getMessage() != null) {
                    if (apiResponse.getMessage().equals("IDG-00000000")) {
                        LivenessResult result = (LivenessResult) apiResponse.getData();
                        String resultStatus = result.getLiveness();
                        // The liveness message is copied whatever the status, so the caller gets
                        // the reason even when the check fails.
                        activity.customerInfo.message = result.getLivenessMsg();
                        if (resultStatus.equals("success")) {
                            activity.customerInfo.setCardValid(true);
                        }
                    }
                }
            }
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
            timeout.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In liveness-only mode this finally block ends the flow, even after a timeout or
            // failure; new Handler() binds to the current looper, which here is the background
            // thread, and posts the result dialog 200 ms later.
            if (AppConfig.onlyCheckLiveness) {
                activity.dismissLoading();
                new Handler().postDelayed(new PortraitResultDialogRunnable(activity), 200L);
            }
        }
    }

    /**
     * Calls the compare endpoint and sets faceVerified when its message reads MATCH in any letter
     * case, for example "Match" becomes "MATCH" and passes.
     */
    public static void checkCompareResult(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.compareResult = FaceApi.compareFaces();
            }

            // Runs even after a timeout and parses whatever compareResult holds; with the initial
            // empty string, Gson gives null and nothing is set.
            ApiResponse apiResponse = new Gson().fromJson(activity.compareResult, new PortraitCompareTypeToken(activity).getType());
            if (apiResponse != null && apiResponse.getMessage() != null) {
                if (apiResponse.getMessage().equals("IDG-00000000")) {
                    FaceDetectResult result = (FaceDetectResult) apiResponse.getData();
                    String resultStatus = result.getMsg().toUpperCase();
                    if (resultStatus.equals("MATCH")) {
                        activity.customerInfo.setFaceVerified(true);
                    }
                }
            }
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
            timeout.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration is attempted only when customerInfo is expired and no timeout has happened.
     * The dismiss runnable is posted whether or not the call succeeds.
     */
    public static void registerFace(VnptPortraitActivity activity) {
        try {
            if (activity.customerInfo.isExpired() && !activity.timedOut) {
                // When registration is skipped, registerResult stays empty, and finishWithResult
                // still returns it if callAddFace is set.
                activity.registerResult = FaceApi.addFace(activity.customerInfo);
            }
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
            Log.d("IDG_PortraitActivity", "timeout addFace");
            timeout.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Dismissal is posted to the UI thread because this method runs on the background
            // thread.
            activity.runOnUiThread(new PortraitDismissRunnable(activity));
        }
    }

    /**
     * Collects the results into an Intent for the caller; each result key is added only when its
     * AppConfig flag enabled that step, so the caller must check whether a key is present.
     */
    public static void finishWithResult(VnptPortraitActivity activity) {
        final Intent resultIntent = new Intent();

        if (AppConfig.compareFlow) {
            resultIntent.putExtra("COMPARE_RESULT", activity.compareResult);
        }
        // Both blocks write the same LIVENESS_RESULT key, each under its own mode flag;
        // checkLiveness runs under livenessFace, so in STANDARD mode the key also needs
        // livenessStandard.
        if (AppConfig.livenessFace && AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
            resultIntent.putExtra("LIVENESS_RESULT", activity.livenessResult);
        }
        if (AppConfig.livenessStandard && AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            resultIntent.putExtra("LIVENESS_RESULT", activity.livenessResult);
        }
        if (AppConfig.verifyFaceFlow) {
            resultIntent.putExtra("ENCODE_RESULT", activity.encodeResult);
        }
        if (AppConfig.callAddFace) {
            resultIntent.putExtra("REGISTER_RESULT", activity.registerResult);
        }

        // Always present, but it is empty when the masked-face check was off or skipped.
        resultIntent.putExtra("MASKED_FACE_RESULT", activity.maskedFaceResult);

        // A path is returned only when its upload produced a hash, so a caller never gets an image
        // path without a hash.
        if (!ViewUtils.isEmpty(activity.nearPortraitHash)) {
            resultIntent.putExtra("HASH_NEAR_PORTRAIT", activity.nearPortraitHash);
            resultIntent.putExtra("PORTRAIT_NEAR_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "near_portrait_preview"));
        }

        if (!ViewUtils.isEmpty(activity.farPortraitHash)) {
            resultIntent.putExtra("HASH_FAR_PORTRAIT", activity.farPortraitHash);
            resultIntent.putExtra("PORTRAIT_FAR_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "far_portrait_preview"));
        }

        if (!ViewUtils.isEmpty(activity.scan3dPortraitHash)) {
            resultIntent.putExtra("HASH_SCAN3D_PORTRAIT", activity.scan3dPortraitHash);
            resultIntent.putExtra("PORTRAIT__SCAN3D", FileUtils.getFilePath(activity.getApplicationContext(), "3DFace_portrait", "3dobj"));
        }

        // No connection takes precedence over a timeout, and in that case timedOut is not cleared
        // here.
        if (!ViewUtils.isNetworkAvailable(activity)) {
            resultIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (activity.timedOut) {
            resultIntent.putExtra("NETWORK_PROBLEM", "timeout");
            activity.timedOut = false;
        }
        if (!ViewUtils.isNullOrRecycled(activity.portraitBitmap)) {
            resultIntent.putExtra("PORTRAIT_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "portrait_preview"));
        }
        if (!ViewUtils.isEmpty(activity.portraitHash)) {
            resultIntent.putExtra("HASH_PORTRAIT", activity.portraitHash);
        }
        resultIntent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);
        // RESULT_OK is set even when steps failed; the caller tells failure apart through
        // NETWORK_PROBLEM and the response strings.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * Runs after the register step. Its finally block posts the close runnable, so it finishes the
     * flow whether the verify call succeeds or fails.
     */
    public static void verifyFace(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                // When skipped after a timeout, encodeResult stays empty, and the close runnable
                // still ends the flow.
                activity.encodeResult = FaceApi.verifyFace();
            }
        } catch (InterruptedIOException timeout) {
            activity.timedOut = true;
            timeout.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            activity.runOnUiThread(new PortraitCloseRunnable(activity));
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    /**
     * The order here matters. The customer info is loaded first, then the AppConfig flags are
     * changed, then the customerInfo defaults are set from them. A disabled check is counted as
     * already passed so the three-flag test can still succeed.
     */
    @Override
    public void setupViews() {
        final String customerJson = getIntent().getStringExtra("CUSTOMER_INFO");
        final Gson gson = new Gson();

        if (!ViewUtils.isEmpty(customerJson)) {
            // The parsed object replaces the default entirely, so its pass flags start from the
            // supplied JSON before the AppConfig defaults below are applied.
            customerInfo = gson.fromJson(customerJson, CustomerInformation.class);
        }
        if (!AppConfig.compareFlow) {
            // With compare off, face verification counts as passed, so registration is not blocked
            // by a step that never runs.
            customerInfo.setFaceVerified(true);
        }
        if (AppConfig.addFaceFlow) {
            AppConfig.callAddFace = true;
        }
        // onlyCheckLiveness overrides the other flags, including callAddFace set just above by
        // addFaceFlow, so the flow stops after the liveness check.
        if (AppConfig.onlyCheckLiveness) {
            AppConfig.livenessFace = true;
            AppConfig.checkMaskedFace = false;
            AppConfig.callAddFace = false;
            AppConfig.compareFlow = false;
            AppConfig.verifyFaceFlow = false;
            customerInfo.setFaceVerified(true);
        }
        // In liveness-only mode livenessFace was forced true above, so cardValid stays false until
        // a liveness call succeeds.
        if (!AppConfig.livenessFace) {
            customerInfo.setCardValid(true);
        }

        // The permission request does not block; fragments are built at once and camera access
        // depends on the user's answer.
        if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        setupFragments();

        // Clears images held by FaceApi before a new capture adds its own.
        FaceApi.clearImages();

        // A single background thread keeps the network steps in order. It is quit in onDestroy.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Looks up the tag "UIFragment" to choose between replace and add, so the UI container holds
     * one tagged fragment at a time; commitAllowingStateLoss lets this commit even after the state
     * has been saved, at the cost that the change may be lost on restore.
     */
    public final void showUiFragment(BaseFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag("UIFragment") != null) {
            fragmentTransaction.replace(ResourceIds.uiContainer, fragment, "UIFragment");
        } else {
            fragmentTransaction.add(ResourceIds.uiContainer, fragment, "UIFragment");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Swaps the camera and UI fragments in one transaction so they change together, with replace
     * or add chosen by each one's tag, as in showUiFragment.
     */
    public final void showCameraAndUiFragments(BaseFragment cameraFrag, BaseFragment uiFrag) {
        if (fragmentManager == null) {
            fragmentManager = this.getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment cameraFragment = fragmentManager.findFragmentByTag("CameraFragment");
        Fragment uiFragment = fragmentManager.findFragmentByTag("UIFragment");

        if (cameraFragment != null) {
            fragmentTransaction.replace(ResourceIds.cameraContainer, cameraFrag, "CameraFragment");
        } else {
            fragmentTransaction.add(ResourceIds.cameraContainer, cameraFrag, "CameraFragment");
        }

        if (uiFragment != null) {
            fragmentTransaction.replace(ResourceIds.uiContainer, uiFrag, "UIFragment");
        } else {
            fragmentTransaction.add(ResourceIds.uiContainer, uiFrag, "UIFragment");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onSwitchCamera() {
        // Any other cameraType value leaves the camera as it is.
        if (AppConfig.cameraType == CameraApi.CAMERA1.getValue()) {
            documentCameraFragment.switchCamera();
        } else if (AppConfig.cameraType == CameraApi.CAMERA2.getValue()) {
            camera2Fragment.switchCamera();
        }
    }

    /**
     * Called when the help video ends; it moves on to the capture screen.
     */
    @Override
    public void onFinish() {
        showCameraFragment();
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is passed through unchanged as the oval fragment's mode.
        ovalPortraitFragment.setMode(progress);
    }

    @Override
    public void onError(String message) {
        // The message is not used; any error restarts capture through resetFragments.
        resetFragments();
    }

    @Override
    public void onShowUi() {
        // Shows the mode's guide: the help page for STANDARD or the intro video for ADVANCED, both
        // built in createFaceGuide.
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            showUiFragment(helpPortraitFragment);
        } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
            showUiFragment(ovalVideoFragment);
        }
    }

    @Override
    public void onComplete() {
        // Only in livenessAdvanced mode, because only then does setupFragments start with the
        // guide rather than the capture screen.
        if (AppConfig.livenessAdvanced) {
            showCameraFragment();
        }
    }

    /**
     * Builds only the guide fragment that the current mode uses and sets this activity as its
     * listener.
     */
    public final void createFaceGuide() {
        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            int guideBgId = DrawableIds.guide_face_standard;
            // Vietnamese and any other or empty language code keep the standard guide; only the
            // English code switches it, for example "en" would give guide_face_standard_en.
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                guideBgId = DrawableIds.guide_face_standard;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                guideBgId = DrawableIds.guide_face_standard_en;
            }

            helpPortraitFragment = HelpPortraitFragment.newInstance(guideBgId);
            helpPortraitFragment.understandListener = this;
        } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
            ovalVideoFragment = SkippableHelpVideoFragment.newInstance();
            ovalVideoFragment.finishListener = this;
        }
    }

    /**
     * Creates the capture fragments for the current mode and camera API, then adds the initial
     * camera and UI fragments in one transaction; this must run before showCameraFragment,
     * resetFragments and the listeners use these fragments.
     */
    public final void setupFragments() {
        fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        createFaceGuide();

        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            portraitCaptureFragment = PortraitFragment.newInstance();
            portraitCaptureFragment.callback = this;
            portraitCaptureFragment.switchCameraListener = this;
        } else {
            // Any mode other than STANDARD gets the oval portrait fragment as its capture UI.
            ovalPortraitFragment = app.ekyc.camera.OvalPortraitFragment.newInstance();
            ovalPortraitFragment.supportListener = this;
        }

        if (ViewUtils.isCamera2Supported()) {
            camera2Fragment = new Camera2Fragment();

            // The front camera is set only when configured; otherwise Camera2Fragment keeps its
            // own default facing.
            if (AppConfig.cameraForPortrait.intValue() == CameraFacing.FRONT.getValue()) {
                camera2Fragment.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            documentCameraFragment = new CameraFragment();
        }

        if (ViewUtils.isCamera2Supported()) {
            faceCaptureScreen = FaceCaptureScreen.newInstance();
            faceCaptureScreen.faceListener = this;
            faceCaptureScreen.resultListener = this;
            faceCaptureScreen.errorListener = this;
        } else {
            faceCameraFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            faceCameraFragment.guidanceListener = this;
            faceCameraFragment.captureListener = this;
        }

        if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            if (ViewUtils.isCamera2Supported()) {
                fragmentTransaction.add(ResourceIds.cameraContainer, camera2Fragment, "CameraFragment");
            } else {
                fragmentTransaction.add(ResourceIds.cameraContainer, documentCameraFragment, "CameraFragment");
            }
        } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue() && !AppConfig.livenessAdvanced) {
            if (ViewUtils.isCamera2Supported()) {
                fragmentTransaction.add(ResourceIds.cameraContainer, faceCaptureScreen, "CameraFragment");
            } else {
                fragmentTransaction.add(ResourceIds.cameraContainer, faceCameraFragment, "CameraFragment");
            }
        }

        // With livenessAdvanced, the UI starts on the guide; otherwise it goes straight to the
        // capture UI.
        if (AppConfig.livenessAdvanced) {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                fragmentTransaction.add(ResourceIds.uiContainer, helpPortraitFragment, "UIFragment");
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                fragmentTransaction.add(ResourceIds.uiContainer, ovalVideoFragment, "UIFragment");
            }
        } else {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                fragmentTransaction.add(ResourceIds.uiContainer, portraitCaptureFragment, "UIFragment");
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                fragmentTransaction.add(ResourceIds.uiContainer, ovalPortraitFragment, "UIFragment");
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sets enableGotIt so the intro is not shown again. The camera fragment is removed, a fresh
     * instance with listeners is built, and the UI goes back to ovalVideoFragment.
     */
    public final void resetFragments() {
        AppConfig.enableGotIt = true;
        FragmentTransaction fragmentTransaction;
        if (ViewUtils.isCamera2Supported()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(faceCaptureScreen);
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(faceCameraFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        if (ViewUtils.isCamera2Supported()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(faceCaptureScreen);
            fragmentTransaction.commitAllowingStateLoss();

            // A fresh instance with its listeners is needed because the removed one is not reused;
            // showCameraFragment adds this new one later.
            faceCaptureScreen = FaceCaptureScreen.newInstance();
            faceCaptureScreen.faceListener = this;
            faceCaptureScreen.resultListener = this;
            faceCaptureScreen.errorListener = this;
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(faceCameraFragment);
            fragmentTransaction.commitAllowingStateLoss();

            faceCameraFragment = app.ekyc.camera.FaceCameraFragment.newInstance();
            faceCameraFragment.guidanceListener = this;
            faceCameraFragment.captureListener = this;
        }

        // Recreated so that the oval UI shown next with the new camera fragment starts from its
        // initial state.
        ovalPortraitFragment = app.ekyc.camera.OvalPortraitFragment.newInstance();
        ovalPortraitFragment.supportListener = this;

        // Returning to the intro video means its finish, through onFinish, brings the camera back.
        showUiFragment(ovalVideoFragment);
    }

    @Override
    public void onResult(final String nearData, final String farData, final String scanData) {
        // If any of the three parts is empty, capture restarts and no network step is queued.
        if (ViewUtils.isEmpty(nearData) || ViewUtils.isEmpty(farData) || ViewUtils.isEmpty(scanData)) {
            resetFragments();
            return;
        }
        showLoading();
        // All three runnables go to the same HandlerThread looper, so they run one after another
        // in the order posted. The uploads finish before the masked-face check, and that check
        // finishes before liveness, compare and register read customerInfo.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each hash is stored both in a FaceApi static field and on the activity; if
                    // one upload throws, the uploads after it are skipped and their hashes stay
                    // empty.
                    nearPortraitHash = FaceApi.nearImage = FaceApi.uploadFile(nearData, "near_portrait");
                    farPortraitHash = FaceApi.farImage = FaceApi.uploadFile(farData, "far_portrait");
                    scan3dPortraitHash = FaceApi.scan3dData = FaceApi.uploadFile(scanData, "3d_portrait");
                    // The far portrait hash is the one stored in customerInfo for the later
                    // checks.
                    customerInfo.setIpfs(farPortraitHash);
                } catch (IOException e) {
                    VnptPortraitActivity.setTimedOut(VnptPortraitActivity.this, true);
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after the uploads on the same thread. If checkMaskedFace is off, the masked-face step
        // counts as passed so that registration can still go ahead.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkMaskedFace) {
                    checkMaskedFaceResult(VnptPortraitActivity.this);
                } else {
                    customerInfo.setExpired(true);
                }
            }
        });

        // This step decides how the flow ends. When onlyCheckLiveness is set, checkLiveness's finally
        // block schedules the close and this runnable stops early. Otherwise registerFace,
        // verifyFace or the direct finish below closes the screen.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.livenessFace) {
                    checkLiveness(VnptPortraitActivity.this);
                }
                if (AppConfig.onlyCheckLiveness) {
                    return;
                }
                if (AppConfig.compareFlow) {
                    checkCompareResult(VnptPortraitActivity.this);
                } else {
                    customerInfo.setFaceVerified(true);
                }
                // Registration only runs when all three flags are set. When verifyFaceFlow is true,
                // verifyFace's close runnable takes over the finish, so the direct finish is
                // skipped.
                if (AppConfig.callAddFace && customerInfo.isFaceVerified() && customerInfo.isCardValid() && customerInfo.isExpired()) {
                    // registerFace always posts the dismiss runnable from its finally block, so
                    // the flow closes there and not through the direct finish below.
                    registerFace(VnptPortraitActivity.this);
                } else if (!AppConfig.verifyFaceFlow) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            finishWithResult(VnptPortraitActivity.this);
                        }
                    });
                }
                // Runs after the register branch on the same thread, whether or not registration
                // ran, and its close runnable ends the flow.
                if (AppConfig.verifyFaceFlow) {
                    verifyFace(VnptPortraitActivity.this);
                }
            }
        });
    }

    public final void requestCameraPermission() {
        // When the system advises showing a rationale, a dialog explains the need first;
        // cancelling finishes the activity, and confirming makes the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
            DialogUtils.showConfirmDialog(VnptPortraitActivity.this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission),
                    new DialogUtils.DialogCallback() {
                        @Override
                        public void onCancel() {
                            VnptPortraitActivity.this.finish();
                        }

                        @Override
                        public void onConfirm() {
                            // 20190 is the request code that onRequestPermissionsResult matches.
                            ActivityCompat.requestPermissions(VnptPortraitActivity.this, requiredPermissions, 20190);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 20190);
        }
    }

    /**
     * Without Camera2 the ADVANCED mode uses the Camera1 face camera (faceCameraFragment).
     */
    public final void showCameraFragment() {
        if (ViewUtils.isCamera2Supported()) {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                // Passes the configured camera facing to the Camera2 fragment before showing the
                // capture UI.
                camera2Fragment.setCardSide(AppConfig.cameraForPortrait);
                showUiFragment(portraitCaptureFragment);
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                if (ViewUtils.isCamera2Supported()) {
                    showCameraAndUiFragments(faceCaptureScreen, ovalPortraitFragment);
                } else {
                    showCameraAndUiFragments(faceCameraFragment, ovalPortraitFragment);
                }
            }
        } else {
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                // The Camera1 fragment is switched once to reach the front camera when that is
                // configured.
                if (AppConfig.cameraForPortrait.intValue() == CameraFacing.FRONT.getValue()) {
                    documentCameraFragment.switchCamera();
                }
                // Only the UI fragment changes; the camera fragment added in setupFragments stays
                // in place.
                showUiFragment(portraitCaptureFragment);
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                showCameraAndUiFragments(faceCameraFragment, ovalPortraitFragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        // The Material alert theme is used on Camera2 devices and the default dialog theme
        // otherwise.
        if (ViewUtils.isCamera2Supported()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(StringIds.str_thongBao).setMessage(StringIds.back_pressed_guide_msg).setPositiveButton(StringIds.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing here does not call setResult, so the caller gets RESULT_CANCELED with
                // no result extras.
                finish();
            }
        }).setNegativeButton(StringIds.back_pressed_guide_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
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
     * quitSafely lets the tasks already queued finish before the looper stops. The UI thread does
     * not wait for them.
     */
    @Override
    public void onDestroy() {
        backgroundThread.quitSafely();
        // References are dropped after the thread is asked to quit, so no new step is posted to
        // it.
        backgroundThread = null;
        backgroundHandler = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to this activity's own camera request code are handled.
        if (requestCode == 20190) {
            boolean denied = false;
            Map<String, Integer> permissionsDenied = new HashMap<>();

            // Records each denied permission by name; granted ones are ignored.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    permissionsDenied.put(permissions[i], grantResults[i]);
                }
            }

            if (denied) {
                // Only the first denied permission is handled
                for (Iterator<Map.Entry<String, Integer>> it = permissionsDenied.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Integer> entry = it.next();
                    // If a rationale can still be shown, the user is asked again; otherwise the
                    // request is treated as permanently refused and the dialog offers the app
                    // settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(VnptPortraitActivity.this, entry.getKey())) {
                        DialogUtils.showConfirmDialog(VnptPortraitActivity.this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission),
                                new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        VnptPortraitActivity.this.finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        // Requests again the same permissions array that was
                                        // answered.
                                        ActivityCompat.requestPermissions(VnptPortraitActivity.this, permissions, 20190);
                                    }
                                });
                    } else {
                        DialogUtils.showConfirmDialog(VnptPortraitActivity.this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission_denied),
                                new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onCancel() {
                                        VnptPortraitActivity.this.finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        // The activity finishes after opening settings, so the
                                        // user must start the flow again after granting access.
                                        finish();
                                    }
                                });
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCaptured(final Bitmap fullBitmap, final Bitmap imageBitmap, final Bitmap avatarBitmap) {
        // A null or recycled bitmap is ignored, and no step is queued.
        if (ViewUtils.isNullOrRecycled(fullBitmap)) {
            return;
        }

        // An immutable ARGB_8888 copy is taken before the original is recycled; the background
        // upload uses only this copy.
        final Bitmap copy = fullBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // After this, fullBitmap must not be used again.
        fullBitmap.recycle();

        showLoading();

        // Same serial order as in onResult. The portrait upload runs first and stores its hash in
        // customerInfo before the later checks read customerInfo.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                savePortraitHash(VnptPortraitActivity.this, copy);
            }
        });

        // Same masked-face step as in onResult; with the check off, the expired flag is set as
        // passed.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkMaskedFace) {
                    checkMaskedFaceResult(VnptPortraitActivity.this);
                } else {
                    customerInfo.setExpired(true);
                }
            }
        });

        // Same decision chain as in onResult: liveness, then compare, then register or finish,
        // then verify, all reading the customerInfo flags set by the earlier steps.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.livenessFace) {
                    checkLiveness(VnptPortraitActivity.this);
                }
                if (AppConfig.onlyCheckLiveness) {
                    return;
                }
                if (AppConfig.compareFlow) {
                    checkCompareResult(VnptPortraitActivity.this);
                } else {
                    customerInfo.setFaceVerified(true);
                }
                if (AppConfig.callAddFace && customerInfo.isFaceVerified() && customerInfo.isCardValid() && customerInfo.isExpired()) {
                    registerFace(VnptPortraitActivity.this);
                } else if (!AppConfig.verifyFaceFlow) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            finishWithResult(VnptPortraitActivity.this);
                        }
                    });
                }
                if (AppConfig.verifyFaceFlow) {
                    verifyFace(VnptPortraitActivity.this);
                }
            }
        });

        // Read from the saved preview file, not from the copy; if the file cannot be decoded,
        // decodeFile returns null and finishWithResult leaves out PORTRAIT_IMAGE.
        this.portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));
    }

    @Override
    public void onFaceDetected(final Utils.FaceStatus status) {
        // Forwards each face status from the camera to the oval fragment as user feedback.
        ovalPortraitFragment.showFeedback(status);
    }
}
