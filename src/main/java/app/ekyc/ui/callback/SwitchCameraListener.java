package app.ekyc.ui.callback;

/**
 * SwitchCameraClickListener calls this once per click of the switch button.
 */
public interface SwitchCameraListener {
    /**
     * Called when the user asks to switch between the back and the front camera.
     */
    void onSwitchCamera();
}
