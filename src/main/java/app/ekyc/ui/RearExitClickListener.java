/*
 * Closes the screen that hosts the rear capture fragment when the view it is attached to is
 * clicked.
 */
package app.ekyc.ui;

import android.view.View;

public class RearExitClickListener implements View.OnClickListener {
    public final RearCaptureFragment fragment;

    public RearExitClickListener(RearCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
