/*
 * Any touch on the video shows the full seek bar and hides the thin one; returning false leaves
 * the event unconsumed for the view.
 */
package app.ekyc.camera;

import android.view.MotionEvent;
import android.view.View;

public class VideoTouchListener implements View.OnTouchListener {

    public final HelpVideoFragment fragment;

    public VideoTouchListener(HelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.seekBarLayout.setVisibility(View.VISIBLE);
        fragment.autoProgressBar.setVisibility(View.GONE);
        return false;
    }
}
