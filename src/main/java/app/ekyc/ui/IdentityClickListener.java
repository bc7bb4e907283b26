/*
 * Click handler that reports DocumentType.IDENTITY_CARD to the owning SelectDocumentFragment's
 * listener, and does nothing when that listener is null.
 */
package app.ekyc.ui;

import android.view.View;

import com.telviren.innovation.sample.common.DocumentType;

public class IdentityClickListener implements View.OnClickListener {
    public final SelectDocumentFragment owner;

    public IdentityClickListener(SelectDocumentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onDocumentSelected(DocumentType.IDENTITY_CARD.getValue());
        }
    }
}
