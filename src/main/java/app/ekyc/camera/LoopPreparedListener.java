/*
 * On a later prepare of the video, turns looping on and restarts progress tracking for the new
 * duration.
 */
package app.ekyc.camera;

import android.media.MediaPlayer;

public class LoopPreparedListener implements MediaPlayer.OnPreparedListener {

    public final HelpVideoFragment fragment;

    public LoopPreparedListener(HelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        HelpVideoFragment.startProgressTracking(fragment);
    }
}
