package app.ekyc.ui;

import android.view.MotionEvent;
import android.view.View;

import app.face.config.ViewUtils;

/**
 * Same tap-to-focus handling as FrontFocusTouchListener, here used for the rear-capture fragment.
 */
public class RearFocusTouchListener implements View.OnTouchListener {
    public final RearCaptureFragment fragment;

    public RearFocusTouchListener(RearCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning false lets other actions pass through.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // A failure inside onTouchFocus is printed and dropped, so the touch still ends consumed.
        try {
            // Without the Camera2 flag no focus call is made, so the Camera1 fragment gets no tap
            // focus from here.
            if (fragment.getHostActivity() != null && ViewUtils.isCamera2Supported()) {
                fragment.getHostActivity().camera2Fragment.onTouchFocus(event.getX(), event.getY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // DOWN is consumed even when focus was skipped or threw an exception.
        return true;
    }
}
