/*
 * Plays the face-oval guide video with touch-revealed controls and an understand button that
 * advances the host to its next step. If an audio player is set before the view is created, the
 * audio plays first behind a placeholder and AudioEndListener starts the video when the audio
 * ends; otherwise the video starts at once. The video first plays without looping, and its first
 * completion enables the button and replays it. Two Runnables on one Handler refresh both seek
 * bars every 100 ms and hide the full controls every 4 s; both are removed in onDestroyView.
 */
package app.ekyc.camera;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import app.ekyc.res.ColorIds;
import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import com.telviren.innovation.sample.common.Language;
import app.ekyc.ui.BaseFragment;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class HelpVideoFragment extends BaseFragment {
    public VideoView videoView;
    public FrameLayout placeholder;
    public MediaPlayer player;
    public TextView messageText;
    public LinearLayout understandLayout;
    public LinearLayout seekBarLayout;
    public SeekBar progressBar;
    public SeekBar autoProgressBar;
    public ImageView pauseButton;
    public ImageView volumeButton;
    public ImageView resumeButton;
    public LinearLayout tradeMarkLayout;

    /**
     * When set, host must be an instance of the identity activity class, because the understand
     * click casts it to that class.
     */
    public IdentityHost host;
    public Handler handler = new Handler();
    public AudioManager audioManager;
    /**
     * The parity of this count decides what the next volume press does: odd mutes and even
     * restores. It starts at 1, so the first press mutes.
     */
    public int volumeToggleCount = 1;
    /**
     * Holds the music-stream volume read when muting; 0 means no level was saved.
     */
    public int savedVolume = 0;

    public View.OnClickListener understandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps reported by isDoubleClick are ignored.
            if (isDoubleClick()) return;
            if (v.getId() == ResourceIds.btnUnderstand) {
                if (host != null) ((VnptIdentityActivity) host).showNextStep();
                // The player is released only if it is still held, because releasePlayer needs a
                // non-null player.
                if (player != null) releasePlayer();
                if (videoView != null) videoView.stopPlayback();
            }
        }
    };

    public View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ResourceIds.imgPause) {
                pauseButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
            } else if (viewId == ResourceIds.imgVolumn) {
                // Example: on count 1 (odd), a current volume of 7 is saved and the stream is set
                // to 0; on count 2 (even), 7 is set back. If the saved value was 0, 12 is used
                // instead.
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // bật tắt tiếng
                if (volumeToggleCount % 2 == 0) {
                    if (savedVolume == 0) {
                        savedVolume = 12;
                    }
                    volumeButton.setImageResource(DrawableIds.ic_volumn);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeButton.setImageResource(DrawableIds.ic_mute);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                volumeToggleCount++;
            } else if (viewId == ResourceIds.imgResume) {
                // Resume continues playback from the paused position and swaps the two buttons
                // back.
                videoView.start();
                pauseButton.setVisibility(View.VISIBLE);
                resumeButton.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Reposts itself every 4000 ms, so once it starts it keeps hiding the full seek bar and
     * showing the thin one every 4 s until removed. Touches reveal the full bar in between.
     */
    public Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBarLayout.setVisibility(View.GONE);
                    autoProgressBar.setVisibility(View.VISIBLE);
                }
            });


            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Copies the video position into both bars every 100 ms; their maximum is the duration set in
     * startProgressTracking.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long currentPosition = videoView.getCurrentPosition();
            progressBar.setProgress((int) currentPosition);
            autoProgressBar.setProgress((int) currentPosition);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Needs the video to be prepared so that getDuration is known, which is why both prepared
     * listeners call it. Schedules the first progress update after 100 ms and the first auto-hide
     * after 4 s.
     */
    public static void startProgressTracking(HelpVideoFragment fragment) {
        fragment.progressBar.setProgress(0);
        fragment.progressBar.setMax(fragment.videoView.getDuration());
        fragment.autoProgressBar.setProgress(0);
        fragment.autoProgressBar.setMax(fragment.videoView.getDuration());
        fragment.handler.postDelayed(fragment.progressRunnable, 100);
        fragment.handler.postDelayed(fragment.autoHideRunnable, 4000);
    }

    public static HelpVideoFragment newInstance() {
        Bundle args = new Bundle();
        HelpVideoFragment fragment = new HelpVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_help_oval, container, false);
        bindViews(root);

        // The English video is chosen only when languageCode is non-empty, equals the English
        // code, and is not the Vietnamese code; every other value, including empty, gets the
        // default video.
        String videoName = (ViewUtils.isEmpty(AppConfig.languageCode)
                || !AppConfig.languageCode.equals(Language.VIETNAMESE.getCode()))
                && !ViewUtils.isEmpty(AppConfig.languageCode)
                && AppConfig.languageCode.equals(Language.ENGLISH.getCode())
                ? "guide_video_face_oval_en" : "guide_video_face_oval";

        try {
            String path = "android.resource://" + getActivity().getPackageName() + "/raw/" + videoName;
            videoView.setVideoURI(Uri.parse(path));
            videoView.setDrawingCacheEnabled(true);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new VideoStartListener(this));
            videoView.setOnCompletionListener(new VideoLoopListener(this));
            videoView.setOnTouchListener(new VideoTouchListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no audio player set, the video starts at once, as it does when the audio ends.
        if (player == null) {
            placeholder.setVisibility(View.GONE);
            videoView.start();
            return root;
        }
        // A failure to start the audio is swallowed, and the completion listener is still
        // attached.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.start();
        } catch (Exception ex) {
        }

        player.setOnCompletionListener(new AudioEndListener(this));
        return root;
    }

    public final void bindViews(View v) {
        videoView = (VideoView) v.findViewById(ResourceIds.videoView);
        understandLayout = (LinearLayout) v.findViewById(ResourceIds.btnUnderstand);
        // The understand button stays disabled until showUnderstandState runs.
        understandLayout.setEnabled(false);
        placeholder = (FrameLayout) v.findViewById(ResourceIds.placeholder);
        messageText = (TextView) v.findViewById(ResourceIds.text);

        seekBarLayout = (LinearLayout) v.findViewById(ResourceIds.llSeekBarProgress);
        seekBarLayout.setVisibility(View.GONE);

        pauseButton = (ImageView) v.findViewById(ResourceIds.imgPause);
        volumeButton = (ImageView) v.findViewById(ResourceIds.imgVolumn);
        resumeButton = (ImageView) v.findViewById(ResourceIds.imgResume);

        progressBar = (SeekBar) v.findViewById(ResourceIds.seekbar);
        autoProgressBar = (SeekBar) v.findViewById(ResourceIds.seekbarAuto);
        // Multiplying by white and then adding white saturates every channel, so both bars draw
        // white. The auto bar loses its thumb and serves as a thin indicator.
        LightingColorFilter filter = new LightingColorFilter(getResources().getColor(ColorIds.md_white), getResources().getColor(ColorIds.md_white));
        progressBar.getProgressDrawable().setColorFilter(filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            progressBar.getThumb().setColorFilter(filter);
        }
        autoProgressBar.getProgressDrawable().setColorFilter(filter);
        autoProgressBar.setThumb(null);

        understandLayout.setOnClickListener(understandClickListener);
        pauseButton.setOnClickListener(controlClickListener);
        volumeButton.setOnClickListener(controlClickListener);
        resumeButton.setOnClickListener(controlClickListener);

        tradeMarkLayout = (LinearLayout) v.findViewById(ResourceIds.llTradeMarkStop);
        if (AppConfig.changeTheme) {
            tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
            tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
        }

        if (AppConfig.enableGotIt) {
            showUnderstandState();
        }
        if (!AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(tradeMarkLayout, getActivity(), AppConfig.logo);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }

        // Raises the button above its siblings so it draws over the video.
        understandLayout.bringToFront();
    }

    /**
     * Enables the understand button and restyles it; it runs on enableGotIt or when the video first
     * completes.
     */
    public final void showUnderstandState() {// show button understand
        understandLayout.setEnabled(true);
        messageText.setText(getResources().getString(StringIds.str_understand));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            understandLayout.setBackground(getResources().getDrawable(DrawableIds.rounded_background_green_btn));
        }
        messageText.setTextColor(getResources().getColor(ColorIds.md_blue));
        if (AppConfig.changeTheme && AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0) {
            messageText.setTextColor(AppConfig.changeTextColor);
            GradientDrawable drawable = (GradientDrawable) understandLayout.getBackground();
            drawable.setColor(AppConfig.changeColor);
            messageText.setTextColor(AppConfig.changeTextColor);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the audio, the video and both repeating Runnables. Without the removal, the
        // Runnables would keep reposting and touching views after they are destroyed.
        if (player != null) releasePlayer();
        if (videoView != null) videoView.stopPlayback();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
            handler.removeCallbacks(autoHideRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing releases the audio for good, and onResume resumes only the video, so the audio
        // does not restart.
        if (player != null) releasePlayer();
        if (videoView != null) videoView.suspend();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) videoView.resume();
    }

    /**
     * Requires a non-null player. It stops, resets and releases the player, then clears the field
     * so later null checks skip it.
     */
    public final void releasePlayer() {
        player.stop();
        player.reset();
        player.release();
        player = null;
    }

    /**
     * Marker type with no methods, used as the type of host.
     */
    public interface IdentityHost {
    }
}
