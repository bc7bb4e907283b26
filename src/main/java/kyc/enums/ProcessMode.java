package kyc.enums;

/**
 * SDK flavour sent as the VERSION_SDK extra; STANDARD is the default.
 */
public enum ProcessMode {
    /**
     * The extra carries the number: STANDARD 1, ADVANCED 2, not the ordinals.
     */
    STANDARD(1),
    ADVANCED(2);

    private final int value;

    ProcessMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
