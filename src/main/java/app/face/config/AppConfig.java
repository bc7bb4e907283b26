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
    public static String accessToken;
    public static String tokenId;
    public static String tokenKey;
    public static String deviceId;
    public static String apiKey;
    public static String secretKey;
    public static String platform = "ANDROID";
    public static String sessionToken;
    public static String requestType;
    public static String customerName;
    public static String environmentName;
    public static boolean torchOn;
    public static boolean strictMode;
    public static boolean debugOverlay;

    // Auto-test hashes (IS_TEST_AUTO)
    public static boolean faceDetected;
    public static String lastResult;
    public static String lastImagePath;
    public static String lastFaceHash;

    // Flow
    public static Integer documentType = DocumentType.IDENTITY_CARD.getValue();
    public static Integer frontCardType = CameraFacing.FRONT.getValue();
    public static int detectionMode = ProcessMode.STANDARD.getValue();
    public static int cameraType;
    public static int bitmapQuality;
    public static int attemptCount;
    public static int maxAttempts;
    public static int captureIndex;
    public static double matchThreshold = 0.93;
    public static boolean livenessEnabled;
    public static boolean showLiveness;
    public static boolean verifyEnabled;
    public static boolean faceMatchEnabled;
    public static boolean debugMode = true;
    public static boolean autoCapture;
    public static boolean useFrontCamera;
    public static boolean cropEnabled;
    public static boolean blurCheck;
    public static boolean glareCheck;
    public static boolean flashEnabled;
    public static boolean showGuide;
    public static boolean playSound;
    public static boolean recordVideo;
    public static boolean showTutorial;
    public static boolean showResult = true;
    public static boolean skipIntro;
    public static boolean finishOnExit;
    public static boolean enableOcr;
    public static boolean allowRetake;
    public static String statusMessage;
    public static String localeTag;
    public static String licenseKey;

    // Look
    public static String customerId = "";
    public static String customerPhone = "";
    public static String languageCode = Language.VIETNAMESE.getCode();
    public static boolean forceUpload;
    public static boolean useCustomColor;
    public static String outputPath;
    public static int dialogButtonColor;
    public static int retryCount;
    public static int timeoutSeconds;
    public static int jpegQuality;
    public static int tradeMarkHeight;
}
