package app.ekyc.sdk.core.types;

/**
 * Id types offered for face verification and sent as the ID_TYPE extra (id_type).
 */
public enum IdType {
    /**
     * The strings are the exact id_type values sent. Constant names can change, but the strings
     * must not.
     */
    IDENTITY_CARD("identity_card"),
    PASSPORT("passport"),
    DRIVER_LICENSE("driver_license"),
    MILITARY_CARD("military_card"),
    POLICE_CARD("police_card");

    private final String value;

    IdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
