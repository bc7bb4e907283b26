package app.ekyc.ui;

import android.view.View;

import app.face.config.ViewUtils;

/**
 * Capture button on the portrait screen. It picks the camera fragment by the ViewUtils flag and
 * captures with true, where the document listeners pass false.
 */
public class PortraitCaptureClickListener implements View.OnClickListener {
    public final PortraitFragment fragment;

    public PortraitCaptureClickListener(PortraitFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        // Ignores quick repeat taps so the picture is not taken twice.
        if (fragment.isDoubleClick()) {
            return;
        }
        if (fragment.getHostActivity() != null) {
            // Picks which camera fragment takes the picture. Both are assumed to be non-null while
            // the host exists.
            if (ViewUtils.isCamera2Supported()) {
                fragment.getHostActivity().camera2Fragment.captureImage(true);
            } else {
                fragment.getHostActivity().documentCameraFragment.captureImage(true);
            }
        }
    }
}
