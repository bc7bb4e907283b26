/*
 * Drives a portrait capture screen with an oval face frame: it sizes three layout bands, shows
 * hints about face position, and moves a scan animation through its stages. The scan animation
 * pauses itself in two frame windows, 19–24 and 112–117. setMode(1) and setMode(2) resume it by
 * jumping to frame 26 or 119, so modes run in the order 0, 1, 2, and mode 2 is ignored while mode
 * is still 0. setFeedbackText, setMode and showFeedback first check that the fragment tagged
 * "UIFragment" is of this class. If that lookup itself throws, the error is printed and the method
 * carries on. The support button sets AppConfig.enableGotIt and calls supportListener with an
 * empty message.
 */
package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Utils;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.ekyc.res.DimenIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.BaseFragment;
import app.face.callback.ErrorListener;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class OvalPortraitFragment extends BaseFragment {

    public LottieAnimationView scanAnimation;
    public LottieAnimationView successAnimation;

    public RelativeLayout topLayout;
    public RelativeLayout middleLayout;
    public RelativeLayout bottomLayout;
    public FrameLayout feedbackLayout;

    public View coverView;
    public TextView feedbackText;
    public TextView supportButton;

    /**
     * Stage of the scan: 0 scanning, 1 past the first hold, 2 success; only setMode changes it.
     */
    public int mode = 0;

    public ImageView logoView;
    public ImageView closeButton;
    /**
     * Supplied by the host; while it is null, the support button does nothing.
     */
    public ErrorListener supportListener;

    public static OvalPortraitFragment newInstance() {
        Bundle args = new Bundle();

        OvalPortraitFragment fragment = new OvalPortraitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_ekyc_portrait_oval, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanAnimation = (LottieAnimationView) view.findViewById(ResourceIds.animationScan);
        successAnimation = (LottieAnimationView) view.findViewById(ResourceIds.animationSuccessBigOval);
        // bringToFront moves each view to the top of its own parent, so later calls end up above
        // earlier ones in the same parent.
        successAnimation.bringToFront();

        topLayout = (RelativeLayout) view.findViewById(ResourceIds.rlTop);
        middleLayout = (RelativeLayout) view.findViewById(ResourceIds.rlMiddle);
        bottomLayout = (RelativeLayout) view.findViewById(ResourceIds.rlBottom);
        feedbackLayout = (FrameLayout) view.findViewById(ResourceIds.rlFeedback);
        coverView = view.findViewById(ResourceIds.viewCover);
        feedbackText = (TextView) view.findViewById(ResourceIds.txtFeedback);

        supportButton = (TextView) view.findViewById(ResourceIds.tvShowDialogSupport);

        // The overload that takes a flag exists only from API 24, so older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            supportButton.setText(Html.fromHtml(getString(StringIds.ekyc_support),
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            supportButton.setText(Html.fromHtml(getString(StringIds.ekyc_support)));
        }

        coverView.bringToFront();
        // The cover starts fully opaque and hides what lies beneath until applyLayoutHeights fades
        // it out.
        coverView.setAlpha(1f);

        feedbackLayout.bringToFront();
        feedbackText.bringToFront();

        // Stop the scan animation at its two hold points
        scanAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentFrame = scanAnimation.getFrame();

                // A six-frame window is used because update callbacks follow elapsed time and can
                // skip single frames; frames 19 to 24 all trigger the first hold.
                if (currentFrame >= 19 && currentFrame < 25) {
                    Log.d("devuser", "pause");
                    scanAnimation.pauseAnimation();
                }

                if (currentFrame >= 112 && currentFrame < 118) {
                    Log.d("devuser", "pause");
                    scanAnimation.pauseAnimation();
                }
            }
        });

        TextView labelView = (TextView) view.findViewById(ResourceIds.tvGuideTop);
        // HtmlCompat picks the right fromHtml call for the running API level itself.
        labelView.setText(androidx.core.text.HtmlCompat.fromHtml(getString(StringIds.str_anh_chan_dung), Html.FROM_HTML_MODE_COMPACT));

        logoView = (ImageView) view.findViewById(ResourceIds.imgLogo);
        // When trackingFace is set, INVISIBLE hides the logo but keeps its space. Otherwise a
        // themed logo replaces the layout's image only when changeTheme is set and the logo value
        // is not empty.
        if (AppConfig.trackingFace) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme) {
                if (!ViewUtils.isEmpty(AppConfig.logo)) {
                    ViewUtils.loadImage(logoView, getActivity(), AppConfig.logo);
                }
            }
        }

        closeButton = (ImageView) view.findViewById(ResourceIds.btnExit);
        closeButton.bringToFront();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's normal back handling.
                requireActivity().onBackPressed();
            }
        });

        supportButton.bringToFront();

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportListener != null) {
                    // Set before the callback so that SkippableHelpVideoFragment, which reads this
                    // flag in initViews, shows its skip control.
                    AppConfig.enableGotIt = true;
                    supportListener.onError("");
                }
            }
        });
    }

    /**
     * Writes the text only when the fragment tagged "UIFragment" is this class. The check runs
     * again just before the write.
     */
    public final void setFeedbackText(String feedback) {
        try {
            if (getActivity() == null) {
                return;
            }

            String fragmentName = OvalPortraitFragment.class.getName();

            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(fragmentName)) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String fragmentName = OvalPortraitFragment.class.getName();

            if (getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(fragmentName)) {
                feedbackText.setText(feedback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMode(int value) {
        try {
            if (getActivity() == null) {
                return;
            }

            String fragmentName = OvalPortraitFragment.class.getName();

            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(fragmentName)) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d("devuser", "mode: " + value);

        // Mode 0 plays from the current frame until the first pause window stops it.
        if (value == 0) {
            mode = value;
            scanAnimation.playAnimation();
            return;
        } else if (value == 1) {
            mode = value;
            feedbackLayout.setAlpha(0);
            // Frame 26 lies past the first pause window (19–24), so resuming does not stop again
            // at once; the animation then runs on to the second window at 112. Feedback is hidden
            // for 2 seconds meanwhile.
            scanAnimation.setFrame(26);

            scanAnimation.resumeAnimation();

            feedbackLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedbackLayout.setAlpha(1.0f);
                }
            }, 2000);
            return;
        } else if (value == 2) {
            // Success is accepted only after the first stage; a call while mode is still 0 changes
            // nothing.
            if (mode == 0) return;

            mode = value;
            feedbackLayout.setAlpha(0);
            // Frame 119 lies past the second pause window (112–117), so the scan animation can run
            // to its end.
            scanAnimation.setFrame(119);

            scanAnimation.resumeAnimation();

            successAnimation.setVisibility(View.VISIBLE);
            successAnimation.playAnimation();
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one. The success overlay is hidden again after 1.5 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    successAnimation.setVisibility(View.GONE);
                }
            }, 1500);
        }
    }

    public void showFeedback(Utils.FaceStatus status) {
        try {
            if (getActivity() == null) {
                return;
            }

            String fragmentName = OvalPortraitFragment.class.getName();

            if (!getActivity().getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getName().equals(fragmentName)) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any unlisted status asks the user to frame their face.
        switch (status) {
            case FIT:
                feedbackLayout.setVisibility(View.VISIBLE);
                setFeedbackText(getResources().getString(StringIds.ekyc_feedback_hold_steady));
                break;
            case TOO_FAR:
                feedbackLayout.setVisibility(View.VISIBLE);
                setFeedbackText(getResources().getString(StringIds.ekyc_feedback_move_phone_closer));

                break;
            case TOO_NEAR:
                feedbackLayout.setVisibility(View.VISIBLE);
                setFeedbackText(getResources().getString(StringIds.ekyc_feedback_move_phone_away));
                break;
            default:
                feedbackLayout.setVisibility(View.VISIBLE);
                setFeedbackText(getResources().getString(StringIds.ekyc_feedback_frame_your_face));
        }
    }

    /**
     * Takes pixel heights for the top band, camera band and bottom band. The bands must sit in a
     * LinearLayout; otherwise the cast fails and the exception is only printed.
     */
    public void applyLayoutHeights(LayoutHeights heights) {
        try {
            LinearLayout.LayoutParams params;
            params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            params.height = heights.topMargin;
            topLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            params.height = heights.cameraHeight;
            middleLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.height = heights.bottomMargin;
            bottomLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            // The logo's bottom margin comes from the _44sdp dimension resource, converted to
            // pixels.
            logoParams.bottomMargin = getResources().getDimensionPixelSize(DimenIds._44sdp);
            logoView.setLayoutParams(logoParams);

            // Once the bands are sized, the opaque cover fades out over 3 seconds and reveals the
            // view beneath it.
            coverView.animate().alpha(0.0f).setDuration(3000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
