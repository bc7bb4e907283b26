/*
 * Shows an EkycValidationFragment's card-expiry result, in red when expired and in green when not,
 * as chosen when the runnable is built. It changes views directly, so it has to run on the UI
 * thread.
 */
package app.ekyc.ui;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;
import app.face.config.AppConfig;

public class ExpiryStatusUpdater implements Runnable {
    public final EkycValidationFragment fragment;
    public final boolean expired;

    public ExpiryStatusUpdater(EkycValidationFragment fragment, boolean expired) {
        this.fragment = fragment;
        this.expired = expired;
    }

    @Override
    public void run() {
        // Nothing guards repeated runs, so a not-expired instance that runs twice adds two to
        // passedChecks.
        if (expired) {
            fragment.expireCardText.setText(StringIds.rs_het_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
        } else {
            // Only the not-expired path advances the shared passedChecks count.
            ++AppConfig.passedChecks;
            fragment.expireCardText.setText(StringIds.rs_con_han);
            fragment.expireCardText.setTextColor(fragment.getResources().getColor(ColorIds.md_green_600));
        }
    }
}
