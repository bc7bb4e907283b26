package kyc.enums;

/**
 * Camera sent as CAMERA_FOR_PORTRAIT; FRONT equals Camera.CameraInfo.CAMERA_FACING_FRONT.
 */
public enum CameraFacing {
    /**
     * The only constant; getValue is 1 while the ordinal is 0.
     */
    FRONT(1);

    private final int value;

    CameraFacing(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
