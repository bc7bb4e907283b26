package app.ekyc.ui;

import android.view.View;

import app.face.config.ViewUtils;
import app.ui.activity.BaseDocumentActivity;

/**
 * Click handler whose action depends on the ViewUtils flag: it takes the cropped picture through
 * the Camera2 document camera fragment or through the Camera1 document camera fragment.
 */
public class FrontCaptureClickListener implements View.OnClickListener {

    public final EkycFrontFragment fragment;

    public FrontCaptureClickListener(EkycFrontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks in quick succession are ignored, which stops the action from firing
        // twice.
        if (fragment.isDoubleClick()) {
            return;
        }

        // Nothing happens once the fragment is detached from its host.
        if (fragment.getHostActivity() != null) {
            // The flag is read on every click, so the camera choice follows its current value and
            // is not fixed when the listener is built.
            boolean isEnable = ViewUtils.isCamera2Supported();
            BaseDocumentActivity activity = fragment.getHostActivity();
            if (isEnable) {
                // Document capture passes false; only the portrait listener passes true.
                activity.camera2Fragment.captureImage(false);
            } else {
                activity.documentCameraFragment.captureImage(false);
            }
        }
    }
}
