/*
 * Click listener that finishes the host fragment's activity, which closes the whole screen rather
 * than only the portrait fragment.
 */
package app.ekyc.ui;

import android.view.View;

public class PortraitExitClickListener implements View.OnClickListener {
    public final PortraitFragment host;

    public PortraitExitClickListener(PortraitFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.getActivity().finish();
    }
}
