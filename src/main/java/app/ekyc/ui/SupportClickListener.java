/*
 * Calls the PortraitFragment's callback.onShowUi on click, but only while the fragment's host is a
 * BaseDocumentActivity and a callback is set; otherwise the click does nothing.
 */
package app.ekyc.ui;

import android.view.View;

public class SupportClickListener implements View.OnClickListener {
    public final PortraitFragment fragment;

    public SupportClickListener(PortraitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getHostActivity() != null && fragment.callback != null) {
            fragment.callback.onShowUi();
        }
    }
}
