package app.ekyc.ui;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final SelectDocumentFragment fragment;

    public CloseClickListener(SelectDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() can be null after the fragment detaches, so the check avoids a crash.
        if (fragment.getActivity() != null) fragment.getActivity().finish();
    }
}
