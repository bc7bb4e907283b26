package app.ekyc.ui.callback;

public interface CancelListener {
    /**
     * Called when a step is cancelled.
     */
    void onCancel();
}
