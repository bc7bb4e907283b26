package app.ekyc.ui;

import android.view.View;

/**
 * Switches the camera through the presenter of the host PortraitFragment (its switch button).
 */
public class CaptureClickListener implements View.OnClickListener {

    public final PortraitFragment host;

    public CaptureClickListener(PortraitFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.presenter.onCancel();
    }
}
