package app.ui.activity;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Runnable dùng để ẩn loading dialog và hoàn tất hoạt động với kết quả
 */
public class PortraitFinishRunnable implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitFinishRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loading dialog is hidden before finishing, so it is not left showing when the
        // activity closes.
        this.activity.dismissLoading();
        VnptPortraitActivity.finishWithResult(this.activity);
    }
}
