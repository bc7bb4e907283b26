/*
 * Sets the document-photo string in red on three error labels of a ResultFragment. It changes
 * views directly, so it has to run on the UI thread.
 */
package app.ekyc.ui;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;

public class    DocumentLabelUpdater implements Runnable {
    public final ResultFragment fragment;

    public DocumentLabelUpdater(ResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.errorText.setText(fragment.getResources().getString(StringIds.document_photo));
        fragment.errorText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
        fragment.passportErrorText.setText(fragment.getString(StringIds.document_photo));
        fragment.passportErrorText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
        fragment.driverErrorText.setText(fragment.getString(StringIds.document_photo));
        fragment.driverErrorText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
    }
}
