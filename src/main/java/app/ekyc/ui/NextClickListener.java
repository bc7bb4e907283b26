package app.ekyc.ui;

import android.view.View;

import app.face.config.ViewUtils;

public class NextClickListener implements View.OnClickListener {
    public final PortraitFragment fragment;

    public NextClickListener(PortraitFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        // Ignores quick repeat taps so the next flow is not shown twice.
        if (fragment.isDoubleClick()) {
            return;
        }
        if (fragment.getHostActivity() != null) {
            // Picks which host fragment is shown. Both are assumed to be non-null while the host
            // exists.
            if (ViewUtils.isCamera2Supported()) {
                fragment.getHostActivity().stateHolder.captureImage(true);
            } else {
                fragment.getHostActivity().documentCameraFragment.captureImage(true);
            }
        }
    }
}
