/*
 * On the first prepare, starts progress tracking and turns looping off, so completion reaches the
 * listener that enables the understand button.
 */
package app.ekyc.camera;

import android.media.MediaPlayer;

public class VideoStartListener implements MediaPlayer.OnPreparedListener {
    public final HelpVideoFragment fragment;

    public VideoStartListener(HelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        HelpVideoFragment.startProgressTracking(fragment);
        mediaPlayer.setLooping(false);
    }
}
