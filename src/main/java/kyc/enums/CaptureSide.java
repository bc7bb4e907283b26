package kyc.enums;

/**
 * Screen the capture flow is on (BaseFragment.captureSide); INIT is the start state.
 */
public enum CaptureSide {
    /**
     * getValue equals the ordinal, 0 to 4; reordering would break that.
     */
    INIT(0),
    FRONT(1),
    REAR(2),
    PORTRAIT(3),
    RESULT(4);

    private final int value;

    CaptureSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
