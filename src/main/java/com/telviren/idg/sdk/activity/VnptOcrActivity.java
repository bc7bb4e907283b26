/*
 * Runs a document capture flow as an activity. It builds the UI fragments, attaches a camera
 * fragment and picks a first screen from AppConfig flags, then receives front and rear captures
 * through listener callbacks. Every upload, liveness check and info extraction is posted to one
 * background HandlerThread, so these steps run one at a time in the order they were posted, and
 * each step sees the fields the earlier steps wrote. The public fields (hashes, raw JSON strings,
 * networkTimeout, infoParsed, pending flags) are written on that thread and read by
 * finishWithResult, which packs them into the result Intent. setupViews must run before any
 * capture callback, because it creates backgroundHandler.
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
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.ui.activity.BaseDocumentActivity;
import app.ui.activity.OcrPassportTypeToken;
import app.ui.activity.OcrRearLivenessTypeToken;
import app.ui.activity.OcrFrontLivenessTypeToken;
import app.ui.activity.OcrIdCardTypeToken;
import app.ui.activity.OcrDriverLicenseTypeToken;
import app.face.config.AppConfig;
import app.face.config.DialogUtils;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import app.ekyc.ui.Camera2Fragment;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.CameraFragment;
import app.ekyc.ui.EkycFrontFragment;
import app.ekyc.ui.HelpCardFragment;
import app.ekyc.ui.QrCodeFragment;
import app.ekyc.ui.RearCaptureFragment;
import app.ekyc.ui.ResultFragment;
import app.ekyc.ui.SelectDocumentFragment;
import app.util.FileUtils;
import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.enums.CaptureSide;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import com.telviren.innovation.sample.common.Language;
import app.ekyc.enums.YesNo;
import kyc.model.ApiResponse;
import kyc.model.IdCardFrontResult;
import kyc.model.IdCardResult;
import kyc.model.LivenessResult;
import kyc.model.PassportResult;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VnptOcrActivity extends BaseDocumentActivity implements SelectDocumentFragment.DocumentSelectListener, EkycFrontFragment.CaptureCallback, RearCaptureFragment.OnCaptureListener, ResultFragment.ExitListener, HelpCardFragment.OnUnderstandListener, QrCodeFragment.QrDialogListener {
    /**
     * Only index 0 is checked for a grant, but the whole array is passed when permission is
     * requested.
     */
    public String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Set in setupFragments; replaceFragment also fills it in when it is still null.
     */
    @Nullable
    public FragmentManager fragmentManager;
    /**
     * Used only for the single first-screen transaction that setupFragments commits.
     */
    @Nullable
    public FragmentTransaction fragmentTransaction;
    /**
     * These are copies owned by the activity, made before the callback's inputs are recycled.
     * finishWithResult reports an image path only while the matching bitmap is neither null nor
     * recycled.
     */
    public Bitmap frontBitmap, rearBitmap;
    //Kết quả của BE trả về sau khi gửi ảnh mặt trước và mặt sau lên
    public String infoResult = "", frontHash = "", rearHash = "", frontResult = "", rearResult = "";
    /**
     * Once an InterruptedIOException sets networkTimeout, later network calls that check it are
     * skipped, and only finishWithResult clears it. cameraPending tells replaceFragment to attach
     * the camera fragment in the same transaction. frontPending and rearPending record that a
     * liveness check was skipped.
     */
    public boolean networkTimeout = false, infoParsed = false, frontPending, rearPending, cameraPending = false;
    //Biến khởi tạo thread
    @Nullable
    public HandlerThread backgroundThread;
    /**
     * Bound to backgroundThread's looper; it stays null until setupViews runs and is null again
     * after onDestroy.
     */
    @Nullable
    public Handler backgroundHandler;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        //Kiểm tra quyền truy cập
        if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so the fragments below are set up whether or not the
            // permission has been granted yet.
            requestCameraPermission();
        }
        //Chuẩn bị fragment
        setupFragments();
        FaceApi.clearImages();

        // Reset to false each time the screen is set up.
        AppConfig.callAddFace = false;
        int cardTypeId = AppConfig.documentType;
        if (cardTypeId == DocumentType.PASSPORT.getValue()) {

        } else if (cardTypeId == DocumentType.DRIVER_LICENSE.getValue()) {

        } else {

        }

        //Chuẩn bị backgroundHandler cho OkHttp
        backgroundThread = new HandlerThread("OkHttpBackground");
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive.
        backgroundThread.start();
        // A single looper runs posted runnables one after another in posting order, which is what
        // the capture callbacks rely on.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Shows the given fragment in uiContainer under the tag UIFragment. When cameraPending is set,
     * the camera fragment is added to cameraContainer in the same transaction and the flag is
     * cleared, so the camera is attached only once. For example, onUnderstand on the front path
     * adds the camera and swaps the guide for frontFragment in a single commit.
     */
    public final void replaceFragment(BaseFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag lookup decides between replace and add; on the first screen of a flow nothing is
        // there yet, so the fragment is added.
        Fragment currentFragment = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraPending) {
            // This must use the same Camera2 check as setupFragments, since only the fragment that
            // check selected was created there.
            transaction.add(ResourceIds.cameraContainer, ViewUtils.isCamera2Supported() ? camera2Fragment : documentCameraFragment, "CameraFragment");
            cameraPending = false;
        }
        if (currentFragment != null) {
            transaction.replace(ResourceIds.uiContainer, fragment, "UIFragment");
        } else {
            transaction.add(ResourceIds.uiContainer, fragment, "UIFragment");
        }
        // commit is asynchronous, so the fragment is attached later, not by the time this method
        // returns.
        transaction.commit();
    }

    @Override
    public void onUnderstand() {
        BaseFragment next;
        // A chip card (CCGC) with enableScanQrCcgc YES goes to the QR screen without attaching the
        // camera. Every other case attaches the camera, then opens front capture.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() && AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) { //CCGC
            next = qrCodeFragment;
        } else {
            // cameraPending has to be set before replaceFragment reads it, otherwise frontFragment
            // would appear without a camera behind it.
            cameraPending = true;
            next = frontFragment;
        }
        replaceFragment(next); //Truyền vào fragment tương ứng
    }

    @Override
    public void onAccept() {
        cameraPending = true;
        replaceFragment(frontFragment);
    }

    /**
     * The guide is chosen by document type and language. For identity cards the QR variant
     * overrides the CCGC variant, which overrides the base guide. An unknown language, or
     * selectDocument, keeps guide_cmt.
     */
    public final void createCardGuide() {
        int code = DrawableIds.guide_cmt;
        if (!AppConfig.selectDocument) {
            // The cases are raw documentType values 1 to 4; any other value keeps guide_cmt.
            switch (AppConfig.documentType) {
                case 1:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                        code = DrawableIds.guide_cmt;
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) { //CCCD
                            code = DrawableIds.guide_ccgc;
                        }
                        // Worked case: Vietnamese, CCGC and QR enabled moves code from guide_cmt
                        // to guide_ccgc to guide_ccgc_qr. The QR check does not look at
                        // typeIdentity, so any identity card with QR enabled gets guide_ccgc_qr.
                        if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) { //CC 2 lần có QRCODE
                            code = DrawableIds.guide_ccgc_qr;
                        }
                    } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                        code = DrawableIds.guide_cmt_en;
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) { //CCCD
                            code = DrawableIds.guide_ccgc_en;
                        }
                        if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) { //CC 2 lần có QRCODE
                            code = DrawableIds.guide_ccgc_qr_en;
                        }
                    }
                    break;
                case 2:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                        code = DrawableIds.guide_hochieu;
                    } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                        code = DrawableIds.guide_hochieu_en;
                    }
                    break;
                case 3:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                        code = DrawableIds.guide_military;
                    } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                        code = DrawableIds.guide_military_en;
                    }
                    break;
                case 4:
                    if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                        code = DrawableIds.guide_bang_lai_xe;
                    } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                        code = DrawableIds.guide_bang_lai_xe_en;
                    }
                    break;

            }
        }
        //Hiển thị hướng dẫn chụp ảnh
        helpCardFragment = HelpCardFragment.newInstance(code);
        // Wiring the listener lets the guide's confirm action reach onUnderstand.
        helpCardFragment.understandListener = this;
    }

    @Override
    public void onExit() {
        finishWithResult();
    }

    public final void setupFragments() {
        // A fresh manager and transaction are taken here; every fragment is created and wired
        // before any of them is added.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        //Tạo mới trước khi khởi chạy (initialize)
        selectDocumentFragment = SelectDocumentFragment.newInstance();
        selectDocumentFragment.listener = this;
        frontFragment = EkycFrontFragment.newInstance();
        frontFragment.captureCallback = this;
        rearCaptureFragment = RearCaptureFragment.newInstance();
        rearCaptureFragment.captureListener = this;
        resultFragment = ResultFragment.newInstance();
        resultFragment.exitListener = this;
        qrCodeFragment = QrCodeFragment.newInstance();
        qrCodeFragment.listener = this;

        //Lấy các đoạn văn bản dẫn chương trình
        createCardGuide();

        //Khởi tạo Fragment khởi tạo màn hình camera
        if (ViewUtils.isCamera2Supported()) {
            camera2Fragment = new Camera2Fragment();
        } else {
            documentCameraFragment = new CameraFragment();
        }

        // Without selectDocument, the first screen is the guide when showDialogSupport is set. Otherwise it
        // is the camera with front capture, or the QR screen for chip cards with enableScanQrCcgc YES.
        // With selectDocument only the document picker is shown.
        if (!AppConfig.selectDocument) { // SDK chụp hình
            //Fragment đầu tiên xuất hiện
            if (AppConfig.showDialogSupport) { //Mở hướng dẫn chụp ảnh lúc đầu
                fragmentTransaction.add(ResourceIds.uiContainer, helpCardFragment, "UIFragment");
            } else { //Mở camera lúc đầu
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) { //Apply cho loại CCCD/CMND
                    if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue() && AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                        fragmentTransaction.add(ResourceIds.uiContainer, qrCodeFragment, "UIFragment"); //Màn hình chụp CC gắn chip lấy QR code
                    } else {
                        // The camera is attached directly here, so cameraPending stays false for
                        // the first screen.
                        fragmentTransaction.add(ResourceIds.cameraContainer, !ViewUtils.isCamera2Supported() ? documentCameraFragment : camera2Fragment, "CameraFragment");
                        fragmentTransaction.add(ResourceIds.uiContainer, frontFragment, "UIFragment");
                    }
                } else {
                    fragmentTransaction.add(ResourceIds.cameraContainer, !ViewUtils.isCamera2Supported() ? documentCameraFragment : camera2Fragment, "CameraFragment");
                    fragmentTransaction.add(ResourceIds.uiContainer, frontFragment, "UIFragment");
                }
            }
        } else { // SDK KHONG chụp hình -> Gọi flow sdk chức năng
            fragmentTransaction.add(ResourceIds.uiContainer, selectDocumentFragment, "UIFragment");
        }
        // One commit puts the whole first screen on screen: camera and UI fragment together, or
        // only the UI fragment.
        fragmentTransaction.commit();
    }

    @Override
    public void onDocumentSelected(int documentType) {
        int code = DrawableIds.guide_cmt;
        if (documentType == DocumentType.IDENTITY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                code = DrawableIds.guide_cmt;
                if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) { //CCCD
                    code = DrawableIds.guide_ccgc;
                }
                if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) { //CC 2 lần có QRCODE
                    code = DrawableIds.guide_ccgc_qr;
                }
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                code = DrawableIds.guide_cmt_en;
                if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) { //CCCD
                    code = DrawableIds.guide_ccgc_en;
                }
                if (AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) { //CC 2 lần có QRCODE
                    code = DrawableIds.guide_ccgc_qr_en;
                }
            }
        } else if (documentType == DocumentType.PASSPORT.getValue()) {
            AppConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                code = DrawableIds.guide_hochieu;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                code = DrawableIds.guide_hochieu_en;
            }
        } else if (documentType == DocumentType.MILITARY_CARD.getValue()) {
            AppConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                code = DrawableIds.guide_military;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                code = DrawableIds.guide_military_en;
            }
        } else if (documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            AppConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
                code = DrawableIds.guide_bang_lai_xe;
            } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                code = DrawableIds.guide_bang_lai_xe_en;
            }
        }
        //Hiển thị hướng dẫn chụp ảnh
        helpCardFragment = HelpCardFragment.newInstance(code);
        helpCardFragment.understandListener = this;
        // The guide replaces the picker, since the picker holds the UIFragment tag; onUnderstand
        // then continues the flow from there.
        replaceFragment(helpCardFragment);

        if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
        } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
        } else {
        }
    }

    public final void requestCameraPermission() {
        // When a rationale is due, the user sees an explanation first. Cancel finishes the
        // activity, and confirm issues the request. The request code 20190 is the value matched in
        // onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, cameraPermissions[0])) {
            DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(VnptOcrActivity.this, cameraPermissions, 20190);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, cameraPermissions, 20190);
        }
    }

    public final void finishWithResult() {
        // The result is built from the fields written by the background steps, so on the capture
        // paths it is called only after those steps have run.
        Intent intent = new Intent();
        intent.putExtra("INFO_RESULT", infoResult);
        // A missing connection takes precedence over a timeout. In that case networkTimeout is not
        // cleared, because it is reset only in the timeout branch.
        if (!ViewUtils.isNetworkAvailable(this)) {
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else {
            if (networkTimeout) {
                intent.putExtra("NETWORK_PROBLEM", "timeout");
                networkTimeout = false;
            }
        }
        // Both liveness strings are always put, as "" when their check was skipped or failed.
        intent.putExtra("LIVENESS_CARD_FRONT_RESULT", frontResult);
        intent.putExtra("LIVENESS_CARD_REAR_RESULT", rearResult);
        // The image path is the one FileUtils returns for the fixed name front_preview. The front
        // hash goes along with it under the same condition.
        if (!ViewUtils.isNullOrRecycled(frontBitmap)) {
            intent.putExtra("FRONT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "front_preview"));
            intent.putExtra("HASH_FRONT", frontHash);
        }
        // Rear image and hash are reported only for identity and military cards, the two types
        // that onImagesCaptured routes to rear capture.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() ||
                AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            if (!ViewUtils.isNullOrRecycled(rearBitmap)) {
                intent.putExtra("REAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "rear_preview"));
            }
        }
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() ||
                AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            if (!ViewUtils.isEmpty(rearHash)) {
                intent.putExtra("HASH_REAR", rearHash);
            }
        }
        intent.putExtra("DOCUMENT_TYPE", AppConfig.documentType);
        // qrCodeResult is forwarded as the QR result only when it is non-empty.
        if (!ViewUtils.isEmpty(AppConfig.qrCodeResult)) {
            intent.putExtra("QR_CODE_RESULT", AppConfig.qrCodeResult);
        }

        // setResult comes before finish so the caller receives RESULT_OK together with this
        // Intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCapture(@Nullable Bitmap fullImage, @Nullable Bitmap croppedImage) {
        if (ViewUtils.isAnyNullOrRecycled(fullImage, croppedImage)) {
            return;
        }

        // The kept image is a copy because both inputs are recycled on the next lines. uploadFullImage
        // picks which of the two inputs is kept.
        rearBitmap = AppConfig.uploadFullImage ? fullImage.copy(Bitmap.Config.ARGB_8888, false) : croppedImage.copy(Bitmap.Config.ARGB_8888, false);
        fullImage.recycle();
        croppedImage.recycle();
        showLoading();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // After an earlier timeout the upload is skipped and rearHash keeps its
                    // previous value.
                    if (!networkTimeout) {
                        rearHash = FaceApi.setRearImage(getApplicationContext(), rearBitmap);
                    }
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With checkLivenessCard off the liveness check is not run here; rearPending records
                // that it is still owed.
                if (AppConfig.checkLivenessCard) {
                    parseRearResult(VnptOcrActivity.this);
                } else {
                    rearPending = true;
                }
            }
        });

        // Posted after the rear upload, so extraction runs once both sides have been sent.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                parseInfoResult(VnptOcrActivity.this);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // With showResult off the activity finishes straight away with whatever was
                // collected. Otherwise the result screen is shown only when infoParsed is set,
                // which parseInfoResult does on every path that returns normally.
                if (!AppConfig.showResult) {
                    finishFromCallback(VnptOcrActivity.this);
                } else if (infoParsed) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFragmentOnUi(VnptOcrActivity.this, resultFragment);
                            // The Handler is created inside the UI-thread runnable, so it posts to
                            // the main looper. The 500 ms delay gives the committed transaction
                            // time to attach resultFragment before its layouts are touched.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resultFragment.hideAllLayouts();
                                    resultFragment.resultQrLayout.setVisibility(View.GONE);
                                    resultFragment.showOcrResult(infoResult);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back returns the collected result instead of asking for
        // confirmation.
        if (BaseFragment.captureSide == CaptureSide.RESULT.getValue()) {
            finishWithResult();
            return;
        }
        AlertDialog.Builder builder;
        // The dialog theme follows the same Camera2 check the camera fragment uses.
        if (ViewUtils.isCamera2Supported()) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(StringIds.str_thongBao);
        builder.setMessage(StringIds.back_pressed_guide_msg);
        // Yes finishes without calling setResult, so the caller gets the default RESULT_CANCELED
        // and no data.
        builder.setPositiveButton(StringIds.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(StringIds.back_pressed_guide_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog, and the current screen stays.
                dialog.cancel();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    public void onDestroy() {
        // quitSafely lets already-queued uploads and parses finish before the looper stops, where
        // the API level allows it. The UI thread does not wait for them.
        if (backgroundThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundThread.quitSafely();
            } else {
                backgroundThread.quit();
            }
            // Nulling both makes a later setupViews create a new thread rather than reuse the
            // stopped one.
            backgroundThread = null;
            backgroundHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20190) {
            Map<String, Integer> perms = new HashMap<>();
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                // Example: a single CAMERA denial gives grantResults {DENIED}, so count becomes 1
                // and one dialog is shown.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                    count += 1;
                }
            }
            if (count != 0) {
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    String permName = entry.getKey();
                    //Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        //Show an explanation asynchronously
                        DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onConfirm() {
                                // The same permissions array and request code are reused, so the
                                // answer comes back to this method again.
                                ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, 20190);
                            }
                        });
                    } else {
                        DialogUtils.showConfirmDialog(this, getResources().getString(StringIds.title_request_permission), getResources().getString(StringIds.request_permission_denied), new DialogUtils.DialogCallback() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", VnptOcrActivity.this.getPackageName(), null));
                                startActivity(intent);
                                // The activity finishes after opening settings, so it is not left
                                // waiting behind the settings screen.
                                finish();
                            }
                        });
                    }
                    // Only the first denied permission gets a dialog, which keeps several dialogs
                    // from stacking.
                    break;
                }
            }
        }
    }

    @Override
    public void onImagesCaptured(final Bitmap fullImage, final Bitmap croppedImage) {
        if (ViewUtils.isAnyNullOrRecycled(fullImage, croppedImage))
            return;
        // The copy is needed because both inputs are recycled right after; uploadFullImage picks
        // which one is kept.
        frontBitmap = AppConfig.uploadFullImage ? fullImage.copy(Bitmap.Config.ARGB_8888, false) : croppedImage.copy(Bitmap.Config.ARGB_8888, false);
        fullImage.recycle();
        croppedImage.recycle();

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    frontHash = FaceApi.setFrontImage(getApplicationContext(), frontBitmap);
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.checkLivenessCard) {
                    parseFrontResult(VnptOcrActivity.this);
                } else {
                    frontPending = true;
                }
            }
        });

        // Two-sided cards move to rear capture, and onCapture posts their remaining steps.
        // Passport and driver license have one side, so extraction and the final step are posted
        // here. Any other type posts nothing further.
        if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()|| AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            replaceFragment(rearCaptureFragment);
        } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue() || AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            showLoading();
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    parseInfoResult(VnptOcrActivity.this);
                }
            });

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (!AppConfig.showResult) {
                        finishFromCallback(VnptOcrActivity.this);
                    } else if (infoParsed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFragmentOnUi(VnptOcrActivity.this, resultFragment);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultFragment.hideAllLayouts();
                                        // A short delay like the one in onCapture, so that
                                        // resultFragment is attached by the time its layouts are
                                        // touched.
                                        resultFragment.showOcrResult(infoResult);
                                    }
                                }, 500);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on the background thread after the rear upload. It stores the raw liveness JSON in
     * rearResult, which is the string finishWithResult reports. The finally block parses whatever
     * rearResult holds, so it also runs after an exception, using any earlier value.
     */
    public static void parseRearResult(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimeout) {
                // An empty rearHash from a failed upload is still sent; the outcome is left to
                // FaceApi.
                activity.rearResult = FaceApi.checkCardLiveness(activity.rearHash);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!ViewUtils.isEmpty(activity.rearResult)) {
                try {
                    Gson gson = new Gson();
                    // The TypeToken subclass supplies the full generic type
                    // ApiResponse<LivenessResult>, which Gson cannot recover from a class literal
                    // because of type erasure.
                    ApiResponse<LivenessResult> checkLivenessCardResponse = gson.fromJson(activity.rearResult, new OcrRearLivenessTypeToken(activity).getType());
                    if (checkLivenessCardResponse != null && checkLivenessCardResponse.getMessage() != null && checkLivenessCardResponse.getMessage().equals("IDG-00000000")
                            && checkLivenessCardResponse.getData() != null) {
                        if (checkLivenessCardResponse.getData().getLiveness() != null) {
                            boolean status = checkLivenessCardResponse.getData().getLiveness().equals("success");
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The front twin of parseRearResult. It is posted right after the front upload, so frontHash
     * is set by the time it runs.
     */
    public static void parseFrontResult(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimeout) {
                activity.frontResult = FaceApi.checkCardLiveness(activity.frontHash);
            }
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!ViewUtils.isEmpty(activity.frontResult)) {
                try {
                    Gson gson = new Gson();
                    ApiResponse<LivenessResult> checkLivenessCardResponse = gson.fromJson(activity.frontResult, new OcrFrontLivenessTypeToken(activity).getType());
                    if (checkLivenessCardResponse != null && checkLivenessCardResponse.getMessage() != null && checkLivenessCardResponse.getMessage().equals("IDG-00000000")
                            && checkLivenessCardResponse.getData() != null) {
                        if (checkLivenessCardResponse.getData().getLiveness() != null) {
                            boolean status = checkLivenessCardResponse.getData().getLiveness().equals("success");
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Commits a fragment transaction, so callers on the background thread wrap it in
     * runOnUiThread.
     */
    public static void showFragmentOnUi(VnptOcrActivity activity, BaseFragment fragment) {
        activity.replaceFragment(fragment);
    }

    /**
     * Lets background tasks end the flow, since finishWithResult has to run on the UI thread.
     */
    public static void finishFromCallback(VnptOcrActivity activity) {
        activity.runOnUiThread(activity::finishWithResult);
    }

    /**
     * Fetches the extracted document data as a JSON string into infoResult, the value returned as
     * INFO_RESULT and shown by ResultFragment. It then parses that string with the TypeToken for
     * the current documentType: identity and military cards share IdCardResult, and driver
     * licenses use IdCardFrontResult.
     */
    public static void parseInfoResult(VnptOcrActivity activity) {
        String firstWarning = null;
        try {
            // After a timeout no call is made, and infoResult keeps its earlier value, "" if
            // nothing was fetched.
            if (!activity.networkTimeout) {
                activity.infoResult = FaceApi.extractIdInfo();
            }
            final Gson gson = new Gson();
            if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                // This branch has no inner try, so a JsonParseException here reaches the outer
                // catch. The passport and license branches catch their own exceptions.
                ApiResponse<IdCardResult> idResponse = gson.fromJson(activity.infoResult, new OcrIdCardTypeToken(activity).getType());
                if (idResponse != null && idResponse.getMessage() != null && idResponse.getData() != null) {
                    if (idResponse.getMessage().equals("IDG-00000000")) {
                        if (idResponse.getData().getWarningMsg() != null && !idResponse.getData().getWarningMsg().isEmpty()) {
                            firstWarning = idResponse.getData().getWarningMsg().get(0);
                        }
                        if (firstWarning != null) {
                            firstWarning.isEmpty();
                        }
                        String issuePlace = idResponse.getData().getIssuePlace();
                        String originLocation = idResponse.getData().getOriginLocation();
                        String recentLocation = idResponse.getData().getRecentLocation();
                    }
                }
            } else if (AppConfig.documentType == DocumentType.PASSPORT.getValue()) {
                try {
                    ApiResponse<PassportResult> idResponse = gson.fromJson(activity.infoResult, new OcrPassportTypeToken(activity).getType());
                    if (idResponse != null && idResponse.getMessage() != null && idResponse.getData() != null) {
                        if (idResponse.getMessage().equals("IDG-00000000")) {
                            if (idResponse.getData().getWarningMsg() != null && !idResponse.getData().getWarningMsg().isEmpty()) {
                                firstWarning = idResponse.getData().getWarningMsg().get(0);
                            }
                            if (firstWarning != null) {
                                firstWarning.isEmpty();
                            }
                            String birthPlace = idResponse.getData().getBirthPlace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                try {
                    ApiResponse<IdCardFrontResult> idResponse = gson.fromJson(activity.infoResult, new OcrDriverLicenseTypeToken(activity).getType());
                    if (idResponse != null && idResponse.getMessage() != null && idResponse.getData() != null) {
                        if (idResponse.getMessage().equals("IDG-00000000")) {
                            if (idResponse.getData().getWarningMsg() != null && !idResponse.getData().getWarningMsg().isEmpty()) {
                                firstWarning = idResponse.getData().getWarningMsg().get(0);
                            }
                            if (firstWarning != null) {
                                firstWarning.isEmpty();
                            }
                            String address = idResponse.getData().getRecentLocation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // infoParsed is set after any parse, also on the error paths below. The final queued
            // step relies on it to decide whether to show the result screen.
            activity.infoParsed = true;
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            activity.infoParsed = true;
            e.printStackTrace();
        } catch (JSONException e) {
            activity.infoParsed = true;
            e.printStackTrace();
        } catch (IOException e) {
            activity.infoParsed = true;
            e.printStackTrace();
        } catch (JsonParseException e) {
            activity.infoParsed = true;
            e.printStackTrace();
        }
    }

}
