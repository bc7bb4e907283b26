package app.ui.activity;

import app.face.config.DialogUtils;
import com.telviren.idg.sdk.activity.VnptPortraitActivity;

/**
 * Runnable hiển thị dialog trên UI thread; khi xác nhận thì kết thúc activity
 */
public class PortraitResultDialogRunnable implements Runnable {
    /**
     * The activity is held for the whole life of this Runnable; post it only while that activity
     * is still running.
     */
    public final VnptPortraitActivity activity;

    public PortraitResultDialogRunnable(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs may come from a background thread, so the dialog is posted to the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message comes from customerInfo at the moment the dialog is built, not when
                // the Runnable was created.
                DialogUtils.showResultDialog(
                        PortraitResultDialogRunnable.this.activity,
                        PortraitResultDialogRunnable.this.activity.customerInfo.getMessage(),
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // OK is the only button, so confirming is the only way this dialog
                                // finishes the activity.
                                VnptPortraitActivity.finishWithResult(PortraitResultDialogRunnable.this.activity);
                            }

                            // Never called, because showResultDialog has no cancel button and
                            // cannot be cancelled.
                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }
}
