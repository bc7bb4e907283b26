package app.face.callback;

/**
 * Paths of the near, far and 3-D scan files of a finished face capture (null when the capture failed).
 */
public interface ResultListener {
    /**
     * When the capture failed, expect null paths; check each one before opening it.
     */
    void onResult(String near, String far, String scan3d);
}
