package app.ekyc.sdk.core.types;

/**
 * Location fields of an OCR reply, by JSON key.
 */
public enum LocationType {
    /**
     * The strings must match the OCR JSON keys exactly; the constant names may change freely.
     */
    ISSUE_PLACE("issue_place"),
    ORIGIN_LOCATION("origin_location"),
    RECENT_LOCATION("recent_location"),
    BIRTH_PLACE("birth_place");

    private final String value;

    LocationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
