/*
 * Holds integer raw resource ids as public static final fields that other code reads directly; the
 * class has no methods or other state.
 */
package app.ekyc.res;

/**
 * Raw resource id constants.
 */
public final class ResourceRaws {

    public static final int ani_success_big_oval = 2131755008;
    public static final int ekyc_arrow_left = 2131755009;
    public static final int ekyc_arrow_right = 2131755010;
    public static final int ekyc_arrow_straight = 2131755011;
    public static final int ekyc_loading = 2131755012;
    public static final int ekyc_scan_left = 2131755013;
    public static final int ekyc_scan_qr_code = 2131755014;
    public static final int ekyc_scan_right = 2131755015;
    public static final int ekyc_success_document = 2131755016;
    public static final int ekyc_success_face = 2131755017;
    public static final int ekyc_success_portrait = 2131755018;
    /**
     * Set in the static block, so this id is not a compile-time constant: referencing classes read
     * it at run time rather than inlining it.
     */
    public static final int fail_liveness;
    public static final int feedback = 2131755020;
    public static final int full_3d = 2131755021;
    public static final int guide_video_help_oval = 2131755022;
    public static final int guide_video_help_oval_en = 2131755023;
    public static final int load_success = 2131755024;
    public static final int success_liveness;
    static {
        fail_liveness = 2131755019;
        success_liveness = 2131755025;
    }
}
