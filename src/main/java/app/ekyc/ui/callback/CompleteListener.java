/*
 * Callback with a single no-argument method that signals completion.
 */
package app.ekyc.ui.callback;

public interface CompleteListener {
    void onComplete();
}
