/*
 * Abstract base activity that turns the launching Intent's extras into process-wide static
 * settings in AppConfig, ApiUrls and FaceApi, then hands control to the subclass through
 * setupViews. Subclasses supply the layout through getLayoutId and build their screen in
 * setupViews, which runs only after every setting has been loaded. Because all settings are
 * static, any value an extra does not overwrite keeps whatever an earlier launch left behind.
 * showLoading and dismissLoading share one lazily built, non-cancelable loading dialog and always
 * touch it on the UI thread.
 */
package app.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ekyc.camera.FaceCaptureScreen;
import app.ekyc.camera.SkippableHelpVideoFragment;
import app.ekyc.res.LayoutIds;
import app.ekyc.ui.Camera2Fragment;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.CameraFragment;
import app.ekyc.ui.EkycFrontFragment;
import app.ekyc.ui.EkycValidationFragment;
import app.ekyc.ui.HelpCardFragment;
import app.ekyc.ui.HelpPortraitFragment;
import app.ekyc.ui.PortraitFragment;
import app.ekyc.ui.QrCodeFragment;
import app.ekyc.ui.QrResultFragment;
import app.ekyc.ui.RearCaptureFragment;
import app.ekyc.ui.ResultFragment;
import app.ekyc.ui.ResultTabsFragment;
import app.ekyc.ui.SelectDocumentFragment;
import app.face.config.ApiUrls;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import kyc.enums.CameraApi;
import kyc.enums.CameraFacing;
import kyc.enums.CaptureSide;
import com.telviren.innovation.sample.common.DocumentType;
import kyc.enums.MultiFaceMode;
import kyc.enums.ProcessMode;

/**
 * Base activity đọc cấu hình SDK từ Intent và quản lý dialog loading.
 */
public abstract class BaseDocumentActivity extends AppCompatActivity {

    /**
     * Log tag, used here only for the emulator-detection message at the end of onCreate.
     */
    private static final String IDG_TAG = "IDG_BaseActivity";

    /**
     * Static, so one array is shared by every instance; onCreate replaces it with a fresh array of
     * four zeros on each launch.
     */
    public static int[] cropBounds = new int[4];
    /**
     * Also static and shared, but unlike cropBounds it is never reset in this class, so its values
     * survive between launches.
     */
    public static double[] cropParams = new double[2];

    /**
     * These fragment references are public for subclasses and other classes to hold; this class
     * itself never assigns or reads them.
     */
    public Camera2Fragment camera2Fragment;
    public ResultFragment resultFragment;
    public PortraitFragment portraitCaptureFragment;
    public ResultTabsFragment resultTabsFragment;
    public QrCodeFragment qrCodeFragment;
    public HelpCardFragment helpCardFragment;
    public HelpPortraitFragment helpPortraitFragment;
    public EkycValidationFragment validationFragment;
    public CameraFragment documentCameraFragment;
    public RearCaptureFragment rearCaptureFragment;

    public QrResultFragment qrResultFragment;
    public SkippableHelpVideoFragment ovalVideoFragment;
    public EkycFrontFragment frontFragment;
    public app.ekyc.camera.FaceCameraFragment faceCameraFragment;
    public SelectDocumentFragment selectDocumentFragment;
    public FaceCaptureScreen faceCaptureScreen;
    public app.ekyc.camera.OvalPortraitFragment ovalPortraitFragment;
    /**
     * Stays null until the first showLoading call, which builds it once; every later show and
     * dismiss reuses that same instance.
     */
    public AlertDialog loadingDialog;

    /** Hiển thị dialog loading */
    public void showLoading() {
        // A builder and an inflated view are made on the calling thread on every call, but they
        // are only used the first time, when no dialog exists yet.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View loadingView = LayoutInflater.from(this)
                .inflate(LayoutIds.dialog_loading, null);
        builder.setView(loadingView);
        // With cancelable off, the back key and outside taps cannot close the dialog, so only
        // dismissLoading hides it.
        builder.setCancelable(false);

        // Creating and showing a dialog must happen on the UI thread; runOnUiThread runs the block
        // at once when the caller is already on that thread, and otherwise posts it.
        runOnUiThread(() -> {
            // Only the first call creates the dialog; later calls just show the existing one
            // again.
            if (loadingDialog == null) {
                loadingDialog = builder.create();
                // A transparent window background leaves only the inflated loading layout visible,
                // without the default dialog frame.
                loadingDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            loadingDialog.show();
        });
    }

    /** Ẩn dialog loading */
    public void dismissLoading() {
        // Dismissal is also posted to the UI thread; if showLoading was never called, this does
        // nothing.
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    /** Trả về layout ID cho Activity con */
    public abstract int getLayoutId();

    /** Được gọi sau khi đã đọc cấu hình từ Intent */
    public abstract void setupViews();

    /**
     * The order of steps matters: set the layout, load the configuration, record the device ID,
     * reset capture state, then call setupViews, and only after that check for an emulator.
     * Because of this order, setupViews sees the isEmulator value from any earlier launch, not
     * from this one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any extra is read, so getLayoutId cannot depend on the
        // configuration of this launch.
        setContentView(getLayoutId());
        // This flag keeps the display awake for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // If there is no Intent, every setting keeps its previous static value; only androidId,
        // cropBounds and captureSide are refreshed.
        if (intent != null) {
            // Int and boolean extras always overwrite their setting, falling back to the given
            // default when the extra is absent; for example, a missing DOCUMENT_TYPE becomes the
            // IDENTITY_CARD value.
            AppConfig.documentType = intent.getIntExtra(
                    "DOCUMENT_TYPE",
                    DocumentType.IDENTITY_CARD.getValue());

            // Token strings are only written when present, so a missing extra keeps the token
            // stored by an earlier launch.
            String accessToken = intent.getStringExtra("ACCESS_TOKEN");
            if (accessToken != null) {
                AppConfig.accessToken = accessToken;
            }

            String tokenId = intent.getStringExtra("TOKEN_ID");
            if (tokenId != null) {
                AppConfig.tokenId = tokenId;
            }

            String tokenKey = intent.getStringExtra("TOKEN_KEY");
            if (tokenKey != null) {
                AppConfig.tokenKey = tokenKey;
            }

            AppConfig.showResult = intent.getBooleanExtra("SHOW_RESULT", false);
            AppConfig.cameraForPortrait = intent.getIntExtra(
                    "CAMERA_FOR_PORTRAIT",
                    CameraFacing.FRONT.getValue());
            AppConfig.callAddFace = intent.getBooleanExtra("CALL_ADD_FACE", false);

            // An empty title counts as missing here, so it cannot blank out an earlier value.
            String titleSelect = intent.getStringExtra("TITLE_SELECT");
            if (titleSelect != null && !titleSelect.isEmpty()) {
                AppConfig.titleSelect = titleSelect;
            }

            String subtitleSelect = intent.getStringExtra("SUBTITLE_SELECT");
            if (subtitleSelect != null && !subtitleSelect.isEmpty()) {
                AppConfig.subtitleSelect = subtitleSelect;
            }

            // The processing mode comes from the VERSION_SDK key and defaults to the STANDARD
            // value.
            AppConfig.detectionMode = intent.getIntExtra(
                    "VERSION_SDK",
                    ProcessMode.STANDARD.getValue());
            // Only STANDARD and ADVANCED set showValidation here; any other mode value leaves it
            // unchanged.
            if (AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
                AppConfig.showValidation = false;
            } else if (AppConfig.detectionMode == ProcessMode.ADVANCED.getValue()) {
                AppConfig.showValidation = true;
            }

            // This extra can only switch validation on, never off; for example, STANDARD mode
            // together with SHOW_VALIDATION=true ends with showValidation true.
            if (intent.getBooleanExtra("SHOW_VALIDATION", false)) {
                AppConfig.showValidation = true;
            }

            AppConfig.downSizeImage = intent.getBooleanExtra("DOWN_SIZE_IMAGE", false);
            AppConfig.multiFaceMode = intent.getIntExtra(
                    "VERSION_MULTI_FACE",
                    MultiFaceMode.THREE_ANGLES.getValue());
            // Unlike the other boolean flags here, face tracking defaults to true when the extra
            // is absent.
            AppConfig.trackingFace = intent.getBooleanExtra("TRACKING_FACE", true);
            AppConfig.selectDocument = intent.getBooleanExtra("SELECT_DOCUMENT", false);
            AppConfig.showSwitch = intent.getBooleanExtra("SHOW_SWITCH", false);
            AppConfig.verifyFaceFlow = intent.getBooleanExtra("VERIFY_FACE_FLOW", false);
            AppConfig.addFaceFlow = intent.getBooleanExtra("ADD_FACE_FLOW", false);

            // Only null is rejected here, so an empty challenge code does replace the stored one.
            String challengeCode = intent.getStringExtra("CHALLENGE_CODE");
            if (challengeCode != null) {
                AppConfig.challengeCode = challengeCode;
            }

            // Nếu verifyFaceFlow thì sử dụng verify ID
            if (AppConfig.verifyFaceFlow) {
                // VERIFY_ID and ID_TYPE are read only in the verify-face flow; in other flows the
                // old values remain in AppConfig.
                String verifyId = intent.getStringExtra("VERIFY_ID");
                if (verifyId != null) {
                    AppConfig.verifyId = verifyId;
                }
                String idType = intent.getStringExtra("ID_TYPE");
                if (idType != null && !idType.isEmpty()) {
                    AppConfig.idType = idType;
                }
            }

            // Must come after callAddFace is read from CALL_ADD_FACE, otherwise that read would
            // override this forced true.
            if (AppConfig.addFaceFlow) {
                AppConfig.callAddFace = true;
            }

            AppConfig.compareFlow = intent.getBooleanExtra("COMPARE_FLOW", false);
            String hashImageCompare = intent.getStringExtra("HASH_IMAGE_COMPARE");
            // Unlike most strings here, a missing or empty hash resets hashImageCompare to "" instead
            // of keeping the old value.
            if (!ViewUtils.isEmpty(hashImageCompare)) {
                AppConfig.hashImageCompare = hashImageCompare;
            } else {
                AppConfig.hashImageCompare = "";
            }

            AppConfig.livenessStandard = intent.getBooleanExtra("LIVENESS_STANDARD", false);
            AppConfig.livenessAdvanced = intent.getBooleanExtra("LIVENESS_ADVANCED", false);
            AppConfig.livenessFace = intent.getBooleanExtra("LIVENESS_FACE", false);
            // livenessFace ends up true if any of the three liveness extras is true.
            AppConfig.livenessFace = AppConfig.livenessStandard || AppConfig.livenessAdvanced || AppConfig.livenessFace;

            String addFaceTitle = intent.getStringExtra("ADD_FACE_TITLE");
            if (!ViewUtils.isEmpty(addFaceTitle)) {
                AppConfig.addFaceTitle = addFaceTitle;
            }

            // When this is false, ApiUrls is not touched at all. When it is true, each URL extra
            // that is missing sets its URL to the empty string; for example, an absent URL_OCR
            // makes ocrUrl "".
            AppConfig.useDifferentServer = intent.getBooleanExtra("USE_DIFFERENT_SERVER", false);
            if (AppConfig.useDifferentServer) {
                String urlUploadImage = intent.getStringExtra("URL_UPLOAD_IMAGE");
                ApiUrls.uploadImageUrl = urlUploadImage != null ? urlUploadImage : "";

                String urlOcr = intent.getStringExtra("URL_OCR");
                ApiUrls.ocrUrl = urlOcr != null ? urlOcr : "";

                String urlCompare = intent.getStringExtra("URL_COMPARE");
                ApiUrls.compareUrl = urlCompare != null ? urlCompare : "";

                String urlLiveness = intent.getStringExtra("URL_LIVENESS");
                ApiUrls.livenessUrl = urlLiveness != null ? urlLiveness : "";

                String urlAddFace = intent.getStringExtra("URL_ADD_FACE");
                ApiUrls.addFaceUrl = urlAddFace != null ? urlAddFace : "";

                String urlCheckMaskedFace = intent.getStringExtra("URL_CHECK_MASKED_FACE");
                ApiUrls.checkMaskedFaceUrl = urlCheckMaskedFace != null ? urlCheckMaskedFace : "";

                String urlLivenessCard = intent.getStringExtra("URL_LIVENESS_CARD");
                ApiUrls.livenessCardUrl = urlLivenessCard != null ? urlLivenessCard : "";

                // Giá trị này được đọc nhưng không được lưu lại
                intent.getStringExtra("URL_MAPPING_ADDRESS");

                String urlOcrFront = intent.getStringExtra("URL_OCR_FRONT");
                ApiUrls.ocrFrontUrl = urlOcrFront != null ? urlOcrFront : "";

                String urlVerifyFace = intent.getStringExtra("URL_VERIFY_FACE");
                ApiUrls.verifyFaceUrl = urlVerifyFace != null ? urlVerifyFace : "";
            }

            AppConfig.checkMaskedFace = intent.getBooleanExtra("CHECK_MASKED_FACE", false);
            AppConfig.checkLivenessCard = intent.getBooleanExtra("CHECK_LIVENESS_CARD", false);
            // The camera API is chosen from what the device supports, not from an extra: CAMERA2's
            // value if ViewUtils reports Camera2 support, otherwise CAMERA1's.
            AppConfig.cameraType = (ViewUtils.isCamera2Supported()
                    ? CameraApi.CAMERA2
                    : CameraApi.CAMERA1).getValue();
            // The support dialog defaults to shown (true) when the extra is absent.
            AppConfig.showDialogSupport = intent.getBooleanExtra("SHOW_DIALOG_SUPPORT", true);
            AppConfig.hideTradeMark = intent.getBooleanExtra("HIDE_TRADE_MARK", false);
            AppConfig.changeTheme = intent.getBooleanExtra("CHANGE_THEME", false);
            AppConfig.enableGotIt = intent.getBooleanExtra("ENABLE_GOT_IT", false);

            String guidePortraitPro = intent.getStringExtra("GUIDE_PORTRAIT_PRO");
            String logo = intent.getStringExtra("LOGO");
            String language = intent.getStringExtra("LANGUAGE");
            // The color extras default to 0 and are always written below, so a launch without them
            // resets each color to 0.
            int changeColor = intent.getIntExtra("CHANGE_COLOR", 0);
            int changeTextColor = intent.getIntExtra("CHANGE_TEXT_COLOR", 0);
            int changeColorHelp = intent.getIntExtra("CHANGE_COLOR_HELP", 0);
            // Logo size defaults to the current AppConfig value, so a missing extra leaves the
            // previous size unchanged.
            int widthLogo = intent.getIntExtra("WIDTH_LOGO", AppConfig.widthLogo);
            int heightLogo = intent.getIntExtra("HEIGHT_LOGO", AppConfig.heightLogo);

            // The guide and logo strings only replace the stored value when ViewUtils.isEmpty
            // reports them as non-empty.
            if (!ViewUtils.isEmpty(guidePortraitPro)) {
                AppConfig.guidePortraitPro = guidePortraitPro;
            }
            if (!ViewUtils.isEmpty(logo)) {
                AppConfig.logo = logo;
            }

            AppConfig.changeColor = changeColor;
            AppConfig.changeTextColor = changeTextColor;
            AppConfig.changeColorHelp = changeColorHelp;
            AppConfig.widthLogo = widthLogo;
            AppConfig.heightLogo = heightLogo;

            if (!ViewUtils.isEmpty(language)) {
                AppConfig.languageCode = language;
            }

            AppConfig.validatePostcode = intent.getBooleanExtra("VALIDATE_POSTCODE", false);

            String unitAddFace = intent.getStringExtra("UNIT_ADD_FACE");
            if (!ViewUtils.isEmpty(unitAddFace)) {
                AppConfig.unitAddFace = unitAddFace;
            }

            // The three hash extras are read only in automated-test mode; any that is missing
            // becomes the empty string.
            AppConfig.isTestAuto = intent.getBooleanExtra("IS_TEST_AUTO", false);
            if (AppConfig.isTestAuto) {
                String hashFrontAuto = intent.getStringExtra("HASH_FRONT_AUTO");
                AppConfig.hashFrontAuto = hashFrontAuto != null ? hashFrontAuto : "";

                String hashRearAuto = intent.getStringExtra("HASH_REAR_AUTO");
                AppConfig.hashRearAuto = hashRearAuto != null ? hashRearAuto : "";

                String hashPortraitAuto = intent.getStringExtra("HASH_PORTRAIT_AUTO");
                AppConfig.hashPortraitAuto = hashPortraitAuto != null ? hashPortraitAuto : "";
            }

            // Both int extras default to 0 and are always overwritten.
            AppConfig.enableScanQrCcgc = intent.getIntExtra("ENABLE_SCAN_QR_CCGC", 0);
            AppConfig.typeIdentity = intent.getIntExtra("TYPE_IDENTITY", 0);
            // Clearing this on every launch keeps a QR result from an earlier session from being
            // carried into this one.
            AppConfig.qrCodeResult = null;

            // The base URL is changed only when a non-empty value is given; otherwise FaceApi
            // keeps its current baseUrl.
            String changeBaseUrl = intent.getStringExtra("CHANGE_BASE_URL");
            if (!ViewUtils.isEmpty(changeBaseUrl)) {
                FaceApi.baseUrl = changeBaseUrl;
            }

            AppConfig.onlyCheckLiveness = intent.getBooleanExtra("ONLY_CHECK_LIVENESS", false);
        }

        // Lưu Android ID của thiết bị
        String androidId = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The device ID is read outside the Intent check, so it is refreshed on every onCreate,
        // even when there is no Intent.
        AppConfig.androidId = androidId;

        // Khởi tạo lại mảng cropBounds
        cropBounds = new int[4];

        // Thiết lập state ban đầu
        BaseFragment.captureSide = CaptureSide.INIT.getValue();

        // Every setting above is already in place here, so subclasses can read AppConfig and
        // ApiUrls while they build their views.
        setupViews();

        // Any exception from the emulator check is logged and ignored, leaving isEmulator at its
        // previous value.
        try {
            // This runs after setupViews, so the views built there cannot see the value detected
            // in this call.
            AppConfig.isEmulator = ViewUtils.isEmulator();
            Log.d(IDG_TAG, "Running on emulator --> " + AppConfig.isEmulator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
