package app.ekyc.ui;

import android.view.View;

/**
 * Switches the camera through the switch-camera listener of the host PortraitFragment (its switch
 * button).
 */
public class SwitchCameraClickListener implements View.OnClickListener {

    public final PortraitFragment host;

    public SwitchCameraClickListener(PortraitFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // No null check: switchCameraListener must be set on the host before this button can be
        // clicked.
        host.switchCameraListener.onSwitchCamera();
    }
}
