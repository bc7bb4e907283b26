/*
 * Runnable that writes the same-type check result into the owning EkycValidationFragment's
 * frontRearCardText. A false flag shows the no-match string in red; a true flag counts the pass
 * and shows the match string in green. It changes a view, so it must run on the UI thread.
 */
package app.ekyc.ui;

import android.widget.TextView;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;

public class SameTypeRunnable implements Runnable {
    public final EkycValidationFragment owner;
    public final boolean matched;

    public SameTypeRunnable(EkycValidationFragment owner, boolean matched) {
        this.owner = owner;
        this.matched = matched;
    }

    @Override
    public void run() {
        if (!matched) {
            owner.frontRearCardText.setText(StringIds.rs_no_sametype);
            // getResources() needs the fragment to be attached to a context when this runs.
            owner.frontRearCardText.setTextColor(owner.getResources().getColor(ColorIds.md_red_600));
        } else {
            // Only a match moves the shared passedChecks count forward; a mismatch leaves it as it
            // was.
            app.face.config.AppConfig.passedChecks++;
            owner.frontRearCardText.setText(StringIds.rs_yes_sametype);
            owner.frontRearCardText.setTextColor(owner.getResources().getColor(ColorIds.md_green_600));
        }
    }
}
