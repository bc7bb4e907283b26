/*
 * Click handler that reports the driver licence document type value to the host fragment's
 * listener; while host.listener is null the click is ignored.
 */
package app.ekyc.ui;

import android.view.View;

import com.telviren.innovation.sample.common.DocumentType;

public class DriverLicenseClickListener implements View.OnClickListener {

    public final SelectDocumentFragment host;

    public DriverLicenseClickListener(SelectDocumentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.listener != null) {
            host.listener.onDocumentSelected(DocumentType.DRIVER_LICENSE.getValue());
        }
    }
}
