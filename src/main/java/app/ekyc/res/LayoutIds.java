/*
 * Holds the layout ids of the eKYC screens as static constants under fixed names, so screens
 * inflate through LayoutIds rather than through R directly. Each value is the generated R id, read
 * when the class loads.
 */
package app.ekyc.res;

import com.telviren.innovation.sample.R;

/**
 * Id mapping to the layouts of the eKYC screens. The values are the generated R's, so they follow the built resource table.
 */
public final class LayoutIds {
    /**
     * Activity layout as named.
     */
    public static final int activity_vnpt_identity = R.layout.activity_vnpt_identity;
    /**
     * Layouts for dialogs: toast, loading and QR code alert.
     */
    public static final int custom_dialog_show_toast = R.layout.custom_dialog_show_toast;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int dialog_show_alert_qrcode = R.layout.dialog_show_alert_qrcode;
    /**
     * Inflated by Camera2Fragment; it holds the TextureView found by ResourceIds.texture.
     */
    public static final int fragment_ekyc_camera = R.layout.fragment_ekyc_camera;
    /**
     * Inflated by FaceCaptureScreen; it holds the texture view found by
     * ResourceIds.cameraTextureView.
     */
    public static final int fragment_ekyc_camera1_v2 = R.layout.fragment_ekyc_camera1_v2;
    /**
     * Front, rear and portrait capture screens, in basic and oval variants.
     */
    public static final int fragment_ekyc_front = R.layout.fragment_ekyc_front;
    public static final int fragment_ekyc_guide_oval = R.layout.fragment_ekyc_guide_oval;
    public static final int fragment_ekyc_loading = R.layout.fragment_ekyc_loading;
    public static final int fragment_ekyc_main_result = R.layout.fragment_ekyc_main_result;
    public static final int fragment_ekyc_portrait_basic = R.layout.fragment_ekyc_portrait_basic;
    public static final int fragment_ekyc_portrait_oval = R.layout.fragment_ekyc_portrait_oval;
    public static final int fragment_ekyc_qr_code = R.layout.fragment_ekyc_qr_code;
    public static final int fragment_ekyc_rear = R.layout.fragment_ekyc_rear;
    public static final int fragment_ekyc_result = R.layout.fragment_ekyc_result;
    public static final int fragment_ekyc_select = R.layout.fragment_ekyc_select;
    public static final int fragment_ekyc_validation = R.layout.fragment_ekyc_validation;
    /**
     * Help screens for the card, oval, basic portrait and oval video steps.
     */
    public static final int fragment_help_card = R.layout.fragment_help_card;
    public static final int fragment_help_oval = R.layout.fragment_help_oval;
    public static final int fragment_help_portrait_basic = R.layout.fragment_help_portrait_basic;
    public static final int fragment_help_video_oval = R.layout.fragment_help_video_oval;
    /**
     * Screen that shows a QR code result.
     */
    public static final int fragment_result_qrcode = R.layout.fragment_result_qrcode;

    /**
     * Private constructor: the class only carries constants and has no instances.
     */
    private LayoutIds() {
    }
}
