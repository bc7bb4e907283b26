package app.ekyc.enums;

/**
 * Yes/no flag sent as an int extra (ENABLE_SCAN_QR_CCGC); the extra defaults to 0, which is NO.
 */
public enum YesNo {
    /**
     * NO must stay 0 so it keeps matching the extra's default value.
     */
    NO(0),
    YES(1);

    private final int value;

    YesNo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
