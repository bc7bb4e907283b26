/*
 * When the intro audio finishes, hides the placeholder, starts the guide video, frees the audio
 * player, and shows the full seek-bar controls in place of the thin auto bar.
 */
package app.ekyc.camera;

import android.media.MediaPlayer;
import android.view.View;

public class AudioEndListener implements MediaPlayer.OnCompletionListener {

    public final HelpVideoFragment fragment;

    public AudioEndListener(HelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.placeholder.setVisibility(View.GONE);
        fragment.videoView.start();
        fragment.releasePlayer();
        fragment.seekBarLayout.setVisibility(View.VISIBLE);
        fragment.autoProgressBar.setVisibility(View.GONE);
    }
}
