/*
 * Plays a bundled help video with an optional skip control. The video ends when playback
 * completes, through VideoCompletionListener, or when the user taps skip; both call
 * finishListener.onFinish. AppConfig.languageCode selects the video: the English code gets the _en
 * resource, and every other value, including null or empty, gets the default one. Playback starts
 * in onCreateView, is suspended in onPause, resumed in onResume and stopped when the view is
 * destroyed.
 */
package app.ekyc.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import com.telviren.innovation.sample.common.Language;
import app.ekyc.ui.BaseFragment;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class SkippableHelpVideoFragment extends BaseFragment {

    public VideoView videoView;

    /**
     * Set by the host; while it is null, finishing or skipping the video does nothing.
     */
    public OnVideoFinishListener finishListener;

    public LinearLayout skipLayout;

    public interface OnVideoFinishListener {
        void onFinish();
    }

    public static SkippableHelpVideoFragment newInstance() {
        Bundle args = new Bundle();

        SkippableHelpVideoFragment fragment = new SkippableHelpVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView, before the video is chosen, so skipLayout's visibility reflects
     * AppConfig.enableGotIt at that moment.
     */
    public final void initViews(View view) {
        videoView = (VideoView) view.findViewById(ResourceIds.videoView);

        skipLayout = (LinearLayout) view.findViewById(ResourceIds.llSkipVideo);
        skipLayout.bringToFront();

        // The skip control only shows when AppConfig.enableGotIt is set, which the portrait screen's
        // support button turns on.
        skipLayout.setVisibility(AppConfig.enableGotIt ? View.VISIBLE : View.GONE);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_help_video_oval, container, false);

        initViews(view);

        // Starts as "vi", so a null, empty or unrecognised language code keeps the default video.
        String lang = "vi";

        if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.VIETNAMESE.getCode())) {
            lang = "vi";
        } else if (!ViewUtils.isEmpty(AppConfig.languageCode) && AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
            lang = "en";
        }

        boolean isEnglish = lang.equals("en");

        String videoName;

        if (isEnglish) {
            videoName = "guide_video_help_oval_en";
        } else {
            videoName = "guide_video_help_oval";
        }

        try {
            // The android.resource URI refers to a raw resource by name in the app's own package.
            // Any exception while building it or starting playback is printed, and the view is
            // still returned.
            Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/" + videoName);
            videoView.setVideoURI(videoUri);
            videoView.setDrawingCacheEnabled(true);
            videoView.requestFocus();
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // suspend releases the player while the fragment is paused; the resume call in
            // onResume restores playback.
            videoView.suspend();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }
}
