package app.ekyc.ui;

import android.view.View;

/**
 * Starts a capture through the presenter of the host PortraitFragment.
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
