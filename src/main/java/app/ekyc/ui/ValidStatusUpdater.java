/*
 * Marks the card number as valid on the validation fragment. When the flag is true, it adds one to
 * AppConfig.passedChecks and shows the valid string in green.
 */
package app.ekyc.ui;

import app.ekyc.res.StringIds;
import app.ekyc.res.ColorIds;
import app.face.config.AppConfig;

public class ValidStatusUpdater implements Runnable {

    public final EkycValidationFragment fragment;
    public final boolean valid;

    public ValidStatusUpdater(EkycValidationFragment fragment, boolean valid) {
        this.fragment = fragment;
        this.valid = valid;
    }

    @Override
    public void run() {
        // A false flag leaves both the label and the count as they are.
        if (valid) {
            AppConfig.passedChecks++;
            fragment.validCardNumberText.setText(StringIds.str_hop_le);
            fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
        }
    }
}
