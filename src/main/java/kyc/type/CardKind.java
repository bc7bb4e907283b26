package kyc.type;

/**
 * Card sub type as the OCR reply gives it in type_id.
 */
public enum CardKind {
    /**
     * type_id carries these values, 1 to 3, not the ordinals.
     */
    CMT(1),
    CCCD(2),
    CCGC(3);

    private final int value;

    CardKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
