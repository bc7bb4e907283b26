/*
 * Callback through which a failure is reported as a text message.
 */
package app.face.callback;

public interface ErrorListener {
    void onError(String message);
}
