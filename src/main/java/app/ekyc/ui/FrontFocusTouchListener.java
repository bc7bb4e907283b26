/*
 * Turns a finger-down touch on the front capture screen into a tap-to-focus request at the touch
 * point. The request goes to the host activity's Camera2 fragment when Camera2 is supported.
 */
package app.ekyc.ui;

import android.view.MotionEvent;
import android.view.View;

import app.face.config.ViewUtils;

public class FrontFocusTouchListener implements View.OnTouchListener {

    public final EkycFrontFragment fragment;

    public FrontFocusTouchListener(EkycFrontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Actions other than ACTION_DOWN return false so they are not consumed.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // ACTION_DOWN is consumed by returning true even when no focus request is made or the
        // request throws. Errors are only printed.
        try {
            if (this.fragment.getHostActivity() != null && ViewUtils.isCamera2Supported()) {
                fragment.getHostActivity().camera2Fragment.onTouchFocus(event.getX(), event.getY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
