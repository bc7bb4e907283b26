/*
 * Fills the card-number label of the validation fragment with the error-code string in red, but
 * only while that label is still empty.
 */
package app.ekyc.ui;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;
import app.face.config.ViewUtils;

public class EmptyCodeChecker implements Runnable {

    public final EkycValidationFragment fragment;

    public EmptyCodeChecker(EkycValidationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The check uses the label's current text, so any text already shown is kept, including
        // messages appended by ErrorMessageUpdater.
        if (ViewUtils.isEmpty(fragment.validCardNumberText.getText().toString())) {
            fragment.validCardNumberText.setText(fragment.getResources().getString(StringIds.str_errorCode));
            fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
        }
    }
}
