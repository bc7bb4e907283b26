/*
 * Holds the drawable ids of the eKYC screens as static constants under fixed names. Each value is
 * the generated R id, read when the class loads. Most guide and step images come in pairs: a base
 * name and an _en variant.
 */
package app.ekyc.res;

import com.telviren.innovation.sample.R;

/**
 * Id mapping to the drawables of the eKYC screens (guide images, icons, button backgrounds). The values are the generated R's, so they follow the built resource table.
 */
public final class DrawableIds {
    /**
     * Status icons for success and warning.
     */
    public static final int ekyc_ic_status_success = R.drawable.ekyc_ic_status_success;
    public static final int ekyc_ic_warning = R.drawable.ekyc_ic_warning;
    /**
     * Document guide images, each followed by its _en variant.
     */
    public static final int guide_bang_lai_xe = R.drawable.guide_bang_lai_xe;
    public static final int guide_bang_lai_xe_en = R.drawable.guide_bang_lai_xe_en;
    public static final int guide_ccgc = R.drawable.guide_ccgc;
    public static final int guide_ccgc_en = R.drawable.guide_ccgc_en;
    public static final int guide_ccgc_qr = R.drawable.guide_ccgc_qr;
    public static final int guide_ccgc_qr_en = R.drawable.guide_ccgc_qr_en;
    public static final int guide_cmt = R.drawable.guide_cmt;
    public static final int guide_cmt_en = R.drawable.guide_cmt_en;
    /**
     * Guide image for the face step, with its _en variant.
     */
    public static final int guide_face_standard = R.drawable.guide_face_standard;
    public static final int guide_face_standard_en = R.drawable.guide_face_standard_en;
    public static final int guide_hochieu = R.drawable.guide_hochieu;
    public static final int guide_hochieu_en = R.drawable.guide_hochieu_en;
    public static final int guide_military = R.drawable.guide_military;
    public static final int guide_military_en = R.drawable.guide_military_en;
    /**
     * Step images as named, each with an _en variant.
     */
    public static final int ic_huong_dan_b1 = R.drawable.ic_huong_dan_b1;
    public static final int ic_huong_dan_b1_en = R.drawable.ic_huong_dan_b1_en;
    public static final int ic_huong_dan_b2 = R.drawable.ic_huong_dan_b2;
    public static final int ic_huong_dan_b2_en = R.drawable.ic_huong_dan_b2_en;
    /**
     * Sound icon pair, named as they stand.
     */
    public static final int ic_mute = R.drawable.ic_mute;
    public static final int ic_volumn = R.drawable.ic_volumn;
    /**
     * Rounded green button background.
     */
    public static final int rounded_background_green_btn = R.drawable.rounded_background_green_btn;

    /**
     * Private constructor: the class only carries constants and has no instances.
     */
    private DrawableIds() {
    }
}
