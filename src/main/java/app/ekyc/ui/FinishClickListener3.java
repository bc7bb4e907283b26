package app.ekyc.ui;

import android.view.View;

public class FinishClickListener3 implements View.OnClickListener {
    public final RearCaptureFragment activity;

    public FinishClickListener3(RearCaptureFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This closes the host activity of the rear-capture fragment; it needs that fragment to be
        // attached.
        activity.getActivity().finish();
    }
}
