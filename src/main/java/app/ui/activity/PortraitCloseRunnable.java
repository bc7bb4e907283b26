/*
 * Runnable that hides the held activity's loading dialog, then passes that same activity to the
 * static finishWithResult. dismissLoading posts its own work to the UI thread.
 */
package app.ui.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

public class PortraitCloseRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitCloseRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.dismissLoading();
        VnptPortraitActivity.finishWithResult(this.activity);
    }
}
