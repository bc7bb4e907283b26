package app.face.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Dialogs of the SDK screens, built with the platform AlertDialog so they work under any theme.
 */
public class DialogUtils {

    /**
     * Only showConfirmDialog ever calls onCancel; callers of showResultDialog can leave it empty.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Yes/no question: OK calls onConfirm, Cancel calls onCancel.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, final DialogCallback callback) {
        // Not cancelable: back and outside taps do nothing, so the dialog closes only through a
        // button, and each button runs its callback.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first, then the callback runs, so a callback that opens
                        // another dialog or finishes the activity finds this one already closed.
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * A result message with a single OK button, which calls onConfirm.
     */
    public static void showResultDialog(Activity activity, String message, final DialogCallback callback) {
        // No title and no cancel button, and not cancelable, so onCancel is never called from this
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Shows the message and finishes the activity; may be called from any thread.
     */
    public static void showFinishMessage(Activity activity, String message) {
        // Returns at once; the toast and finish happen later on the UI thread.
        activity.runOnUiThread(new FinishToastRunnable(activity, message));
    }

    /**
     * Shows the message as a toast and finishes the activity; run it on the UI thread.
     */
    public static class FinishToastRunnable implements Runnable {
        private final Activity activity;
        private final String message;

        public FinishToastRunnable(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            // Finishes immediately; it does not wait for the toast to disappear.
            activity.finish();
        }
    }
}
