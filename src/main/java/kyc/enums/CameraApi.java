package kyc.enums;

/**
 * Camera API the document camera uses (AppConfig.cameraType).
 */
public enum CameraApi {
    /**
     * getValue gives 1 and 2; the ordinals are 0 and 1.
     */
    CAMERA1(1),
    CAMERA2(2);

    private final int value;

    CameraApi(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
