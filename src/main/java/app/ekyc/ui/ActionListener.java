/*
 * Callback interface with one no-argument method, onAction, for a single action.
 */
package app.ekyc.ui;

public interface ActionListener {

    void onAction();
}
