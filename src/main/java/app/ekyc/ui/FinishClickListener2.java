package app.ekyc.ui;

import android.view.View;

/**
 * Closes the hosting activity. getActivity() must be non-null when this is clicked.
 */
public class FinishClickListener2 implements View.OnClickListener {

    public final EkycFrontFragment fragment;

    public FinishClickListener2(EkycFrontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
