/*
 * Passes the end of help-video playback to the fragment's finishListener when one is set, the same
 * callback the skip control uses.
 */
package app.ekyc.camera;

import android.media.MediaPlayer;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SkippableHelpVideoFragment fragment;

    public VideoCompletionListener(SkippableHelpVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (fragment.finishListener != null) {
            fragment.finishListener.onFinish();
        }
    }
}
