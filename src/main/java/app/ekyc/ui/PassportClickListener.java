/*
 * Click handler that passes the passport document type value to the host fragment's listener, and
 * does nothing while that listener is null.
 */
package app.ekyc.ui;

import android.view.View;

import com.telviren.innovation.sample.common.DocumentType;

public class PassportClickListener implements View.OnClickListener {

    public final SelectDocumentFragment host;

    public PassportClickListener(SelectDocumentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.listener != null) {
            host.listener.onDocumentSelected(DocumentType.PASSPORT.getValue());
        }
    }
}
