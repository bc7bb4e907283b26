/*
 * Holds the settings of an SDK flow as mutable static fields, so every screen and helper in the
 * process sees the same values, and a value stays until it is written again. Fields with no
 * initializer start at Java defaults: null for strings, false for flags and 0 for numbers. The
 * groups cover request headers, auto-test hashes, flow switches and the look of the screens.
 */
package app.face.config;

import com.telviren.innovation.sample.common.DocumentType;
import com.telviren.innovation.sample.common.Language;

import kyc.enums.CameraFacing;
import kyc.enums.ProcessMode;

/**
 * Settings of the running SDK flow. BaseDocumentActivity fills them from the launching Intent;
 * screens and FaceApi read them.
 */
public class AppConfig {
    // Request headers and query (FaceApi)
    public static String androidId;
    public static String accessToken;
    public static String tokenId;
    public static String tokenKey;
    public static String challengeCode;
    public static String secretKey;
    /**
     * The only request-header field that starts with a value.
     */
    public static String platform = "ANDROID";
    public static String verifyId;
    public static String idType;
    public static String hashImageCompare;
    public static String unitAddFace;
    public static boolean useDifferentServer;
    public static boolean validatePostcode;
    public static boolean isEmulator;

    // Auto-test hashes (IS_TEST_AUTO)
    public static boolean isTestAuto;
    public static String hashFrontAuto;
    public static String hashRearAuto;
    public static String hashPortraitAuto;

    // Flow
    public static Integer documentType = DocumentType.IDENTITY_CARD.getValue();
    public static Integer cameraForPortrait = CameraFacing.FRONT.getValue();
    public static int detectionMode = ProcessMode.STANDARD.getValue();
    public static int cameraType;
    public static int multiFaceMode;
    public static int enableScanQrCcgc;
    public static int typeIdentity;
    public static int passedChecks;
    /**
     * ViewUtils.areScoresValid fails a list when any score is below this. For example, [0.95,
     * 0.92] fails on 0.92, while [0.95, 0.93] passes.
     */
    public static double matchThreshold = 0.93;
    public static boolean showResult;
    public static boolean callAddFace;
    public static boolean showValidation;
    public static boolean downSizeImage;
    /**
     * One of the two flags that start true; the other is showDialogSupport.
     */
    public static boolean trackingFace = true;
    public static boolean selectDocument;
    public static boolean showSwitch;
    public static boolean verifyFaceFlow;
    public static boolean addFaceFlow;
    public static boolean compareFlow;
    public static boolean livenessStandard;
    public static boolean livenessAdvanced;
    public static boolean livenessFace;
    public static boolean checkMaskedFace;
    public static boolean checkLivenessCard;
    public static boolean showDialogSupport = true;
    public static boolean enableGotIt;
    public static boolean onlyCheckLiveness;
    public static boolean uploadFullImage;
    public static boolean allowRetake;
    public static String qrCodeResult;
    public static String addFaceTitle;
    public static String guidePortraitPro;

    // Look
    public static String titleSelect = "";
    public static String subtitleSelect = "";
    public static String languageCode = Language.VIETNAMESE.getCode();
    public static boolean hideTradeMark;
    public static boolean changeTheme;
    public static String logo;
    public static int changeColor;
    public static int changeTextColor;
    public static int changeColorHelp;
    public static int widthLogo;
    public static int heightLogo;
}
