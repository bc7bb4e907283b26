/*
 * Holds integer mipmap resource ids as public static final fields that other code reads directly;
 * the class has no methods or other state.
 */
package app.ekyc.res;

/**
 * Mipmap resource id constants.
 */
public final class MipmapIds {

    public static final int group_1_3x = 2131623936;
    public static final int group_3x = 2131623937;
    public static final int group_bang_lai_xe = 2131623938;
    public static final int group_capture__3x = 2131623939;
    public static final int group_cmt = 2131623940;
    public static final int group_ho_chieu = 2131623942;
    public static final int ic_back = 2131623943;
    public static final int ic_cancel_black = 2131623944;
    public static final int ic_cancel_white = 2131623945;
    /**
     * Assigned in the static block below, so unlike the inline ids this is not a compile-time
     * constant and cannot serve as a switch case label.
     */
    public static final int ic_correct;
    public static final int ic_not_correct;
    public static final int left_arrow_3x = 2131623950;
    static {
        ic_correct = 2131623946;
        ic_not_correct = 2131623949;
    }
}
