package app.face.config;

/**
 * Per-endpoint URLs set from the URL_* extras; FaceApi uses one instead of baseUrl + path when
 * AppConfig.useDifferentServer is set and the URL is not empty.
 */
public class ApiUrls {
    /**
     * Static and mutable: a value stays set for the whole process until the next flow overwrites
     * it.
     */
    public static String uploadImageUrl;
    public static String ocrUrl;
    public static String ocrFrontUrl;
    public static String compareUrl;
    public static String livenessUrl;
    public static String addFaceUrl;
    public static String checkMaskedFaceUrl;
    public static String livenessCardUrl;
    public static String verifyFaceUrl;
}
