/*
 * Writes the card-authenticity outcome into EkycValidationFragment.validCardText; since it sets
 * view text and color, it must be run on the UI thread.
 */
package app.ekyc.ui;

import app.face.config.AppConfig;
import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;

/**
 * Shows whether the card is real; only a real card increments AppConfig.passedChecks.
 */
public class CardAuthenticityUpdater implements Runnable {

    public final EkycValidationFragment fragment;
    public final boolean real;

    public CardAuthenticityUpdater(EkycValidationFragment fragment, boolean real) {
        this.fragment = fragment;
        this.real = real;
    }

    @Override
    public void run() {
        // False shows rs_card_fake in red and true shows rs_card_real in green; each run with true
        // adds one more to passedChecks.
        if (!real) {
            fragment.validCardText.setText(StringIds.rs_card_fake);
            fragment.validCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
        } else {
            AppConfig.passedChecks++;
            fragment.validCardText.setText(StringIds.rs_card_real);
            fragment.validCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
        }
    }
}
