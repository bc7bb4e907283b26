package app.ekyc.ui;

import android.view.View;

/**
 * Closes the host activity of the given PortraitFragment.
 */
public class FinishClickListener implements View.OnClickListener {
    public final PortraitFragment host;

    public FinishClickListener(PortraitFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.getActivity().finish();
    }
}
