/*
 * Closes the front capture fragment's host activity by finishing it when the exit view is clicked.
 */
package app.ekyc.ui;

import android.view.View;

public class FrontExitClickListener implements View.OnClickListener {

    public final EkycFrontFragment fragment;

    public FrontExitClickListener(EkycFrontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
