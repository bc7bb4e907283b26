/*
 * When the non-looping video completes, enables the understand button, replays the video, and
 * installs a prepared listener that loops from the next prepare on.
 */
package app.ekyc.camera;

import android.media.MediaPlayer;

public class VideoLoopListener implements MediaPlayer.OnCompletionListener {
    public final HelpVideoFragment fragment;

    public VideoLoopListener(HelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        fragment.showUnderstandState();
        fragment.videoView.start();
        fragment.videoView.setOnPreparedListener(new LoopPreparedListener(fragment));
    }
}
