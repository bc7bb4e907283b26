package app.ui.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Runnable dùng để ẩn loading dialog và hoàn tất hoạt động
 */
public class PortraitDismissRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitDismissRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the loading dialog first, then finishes the activity through finishWithResult.
        this.activity.dismissLoading();
        VnptPortraitActivity.finishWithResult(this.activity);
    }
}
