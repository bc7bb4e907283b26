/*
 * Handles a click on the rear capture button by asking the host activity to take a picture. It
 * uses the Camera2 fragment when Camera2 is supported and the document camera fragment otherwise.
 */
package app.ekyc.ui;

import android.view.View;

import app.face.config.ViewUtils;
import app.ui.activity.BaseDocumentActivity;

/**
 * Same capture click handling as FrontCaptureClickListener, here for the rear-capture fragment.
 */
public class RearCaptureClickListener implements View.OnClickListener {

    public final RearCaptureFragment fragment;

    public RearCaptureClickListener(RearCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Quick repeated clicks are dropped by the fragment's isDoubleClick check. Nothing happens
        // while there is no host activity.
        if (fragment.isDoubleClick()) {
            return;
        }

        if (fragment.getHostActivity() != null) {
            boolean isEnable = ViewUtils.isCamera2Supported();
            BaseDocumentActivity activity = fragment.getHostActivity();
            if (isEnable) {
                activity.camera2Fragment.captureImage(false);
            } else {
                activity.documentCameraFragment.captureImage(false);
            }
        }
    }
}
