package kyc.enums;

/**
 * Face capture mode sent as VERSION_MULTI_FACE.
 */
public enum MultiFaceMode {
    /**
     * The only constant; getValue is 3 while the ordinal is 0.
     */
    THREE_ANGLES(3);

    private final int value;

    MultiFaceMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
