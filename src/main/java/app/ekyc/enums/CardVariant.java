package app.ekyc.enums;

/**
 * Identity card variant sent as TYPE_IDENTITY; the extra defaults to 0, which is CMT_CCCD.
 */
public enum CardVariant {
    /**
     * CMT_CCCD must stay 0 so it keeps matching the extra's default value.
     */
    CMT_CCCD(0),
    CCGC(1);

    private final int value;

    CardVariant(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
