/*
 * Drives a portrait capture screen through two states. PORTRAIT shows the live guide, capture,
 * switch-camera and exit controls and raises window brightness to 0.8. PORTRAIT_STOP hides those
 * controls, shows the captured image with repeat and next buttons, and restores the brightness
 * read earlier. onCreateView inflates the layout, and bindViews looks up the views, applies theme
 * and trademark settings from AppConfig, enters PORTRAIT and wires the listeners.
 * showCapturedImage keeps a copy of a delivered bitmap and switches to PORTRAIT_STOP on the UI
 * thread. The next button saves that copy and hands previewBitmap to the PortraitCallback, while
 * repeat recycles both bitmaps and returns to PORTRAIT.
 */
package app.ekyc.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kyc.enums.CaptureSide;
import app.ekyc.res.ColorIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.callback.SwitchCameraListener;
import app.face.config.ViewUtils;
import app.util.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The view fields are public and are set by bindViews, so any method that touches them needs
 * onCreateView to have run first.
 */
public class PortraitFragment extends BaseFragment {
    /**
     * When true, entering PORTRAIT blanks the top guide text right after setting it.
     */
    public boolean guideTextCleared = false;
    /**
     * capturedBitmap is this fragment's own copy, made in showCapturedImage. Both bitmaps are
     * recycled by releaseBitmaps, on repeat and in onDestroyView.
     */
    public Bitmap previewBitmap, capturedBitmap;
    public LinearLayout blendedLayout, repeatButtonLayout, listButtonLayout, guideLayout, nextButtonLayout;
    public LinearLayout tradeMarkLayout, tradeMarkStopLayout;
    public RelativeLayout bottomBackgroundLayout, cameraResultLayout;
    public TextView guideTopText, guideBottomText, titleText, repeatText, descriptionText, supportText;
    public Button forceExitButton;
    public ImageButton captureButton, switchCameraButton;
    public CircleImageView capturedImageView;
    public PortraitCallback callback;
    public SwitchCameraListener switchCameraListener;
    public ImageView bottomBackgroundImage;
    /**
     * The system brightness on its 0 to 255 scale. It is read on each entry to PORTRAIT and turned
     * back into the window's 0 to 1 scale in PORTRAIT_STOP.
     */
    public int savedBrightness;

    /**
     * PORTRAIT is the live capture view and PORTRAIT_STOP the review of a captured image;
     * applyState switches between them.
     */
    public enum PortraitState {
        PORTRAIT,
        PORTRAIT_STOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.fragment_ekyc_portrait_basic, container, false);
        bindViews(view);
        return view;
    }


    /**
     * The arguments bundle is empty; attaching it still makes getArguments() return non-null.
     */
    public static PortraitFragment newInstance() {
        Bundle args = new Bundle();
        PortraitFragment fragment = new PortraitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showCapturedImage(Bitmap bitmap) {
        // Null or recycled input is ignored and, unlike the normal path, is not recycled here.
        if (ViewUtils.isNullOrRecycled(bitmap)) {
            return;
        }
        // An immutable ARGB_8888 copy is kept because the input is recycled at the end of this
        // method, possibly before the posted UI task runs.
        capturedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

        if (getActivity() != null) {
            // Views may only be changed on the UI thread. runOnUiThread runs the task at once when
            // already on that thread and posts it otherwise. With no activity the copy is kept but
            // not shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    nextButtonLayout.setEnabled(true);
                    applyState(PortraitState.PORTRAIT_STOP);
                    capturedImageView.setImageBitmap(capturedBitmap);
                }
            });

        }
        // On every path past the early return the caller's bitmap is recycled, so callers must not
        // use it after this call.
        bitmap.recycle();

    }

    public final void bindViews(View rootView) {
        // Marks the base class's captureSide as portrait.
        captureSide = CaptureSide.PORTRAIT.getValue();

        blendedLayout = rootView.findViewById(ResourceIds.blendedLayoutForPortrait);

        guideTopText = rootView.findViewById(ResourceIds.tvGuideTop);

        forceExitButton = rootView.findViewById(ResourceIds.btnForceExit);

        guideBottomText = rootView.findViewById(ResourceIds.tvGuideBottom);

        captureButton = rootView.findViewById(ResourceIds.btnCapture);
        // bringToFront lifts the capture button above its siblings so it draws and receives
        // touches over overlapping views; the next button gets the same treatment below.
        captureButton.bringToFront();

        switchCameraButton = rootView.findViewById(ResourceIds.btnSwitchCamera);

        tradeMarkLayout = (LinearLayout) rootView.findViewById(ResourceIds.llTradeMark);

        listButtonLayout = rootView.findViewById(ResourceIds.btnList);

        guideLayout = rootView.findViewById(ResourceIds.guideLayout);

        cameraResultLayout = rootView.findViewById(ResourceIds.viewCameraResult);

        repeatButtonLayout = rootView.findViewById(ResourceIds.btnRepeat);

        capturedImageView = rootView.findViewById(ResourceIds.imgCapturedCircle);

        descriptionText = rootView.findViewById(ResourceIds.tv_description);

        nextButtonLayout = rootView.findViewById(ResourceIds.btnNext);
        nextButtonLayout.bringToFront();

        titleText = rootView.findViewById(ResourceIds.text);

        repeatText = rootView.findViewById(ResourceIds.textRepeat);

        tradeMarkStopLayout = (LinearLayout) rootView.findViewById(ResourceIds.llTradeMarkStop);

        supportText = rootView.findViewById(ResourceIds.tvShowDialogSupport);

        bottomBackgroundImage = rootView.findViewById(ResourceIds.imgBottomBackground);

        bottomBackgroundLayout = rootView.findViewById(ResourceIds.rlBottomBackground);

        // The bottom background image is kept only on API 24 and up. Older versions hide it and
        // use a transparent background instead.
        boolean needApplyBlurEffect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        if (!needApplyBlurEffect) {
            bottomBackgroundImage.setVisibility(View.GONE);
            bottomBackgroundLayout.setBackgroundResource(ColorIds.transparent);
        }

        // Colors are ARGB ints, so an opaque color such as 0xFF2196F3 is negative. The < 0 tests
        // accept colors with alpha of 0x80 or more and reject 0. The cast requires the next
        // button's background to be a GradientDrawable.
        if (app.face.config.AppConfig.changeTheme && app.face.config.AppConfig.changeColor < 0 && app.face.config.AppConfig.changeTextColor < 0) {
            ((GradientDrawable) nextButtonLayout.getBackground()).setColor(app.face.config.AppConfig.changeColor);
            titleText.setTextColor(app.face.config.AppConfig.changeTextColor);
            repeatText.setTextColor(app.face.config.AppConfig.changeTextColor);
            tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(app.face.config.AppConfig.widthLogo);
            tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(app.face.config.AppConfig.heightLogo);
            tradeMarkStopLayout.getLayoutParams().width = ViewUtils.dpToPx(app.face.config.AppConfig.widthLogo);
            tradeMarkStopLayout.getLayoutParams().height = ViewUtils.dpToPx(app.face.config.AppConfig.heightLogo);
        }

        // With hideTradeMark set the trademark views become INVISIBLE rather than GONE, so they
        // still take up their layout space.
        if (!app.face.config.AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            // A custom logo replaces the default only when changeTheme is on and the logo value is
            // non-empty.
            if (app.face.config.AppConfig.changeTheme && !ViewUtils.isEmpty(app.face.config.AppConfig.logo)) {
                ViewUtils.loadImage(tradeMarkLayout, getActivity(), app.face.config.AppConfig.logo);
                ViewUtils.loadImage(tradeMarkStopLayout, getActivity(), app.face.config.AppConfig.logo);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }

        // Enters the live state before the listeners are attached, so the next button starts
        // disabled.
        applyState(PortraitState.PORTRAIT);

        captureButton.setOnClickListener(new PortraitCaptureClickListener(this));

        supportText.setOnClickListener(new SupportClickListener(this));

        forceExitButton.setOnClickListener(new PortraitExitClickListener(this));

        switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));

        // Next and repeat share clickListener, which dispatches on the view id. The field
        // initializer has already run, so clickListener is non-null here.
        nextButtonLayout.setOnClickListener(clickListener);

        repeatButtonLayout.setOnClickListener(clickListener);
    }

    /**
     * Every branch touches the bound views, so bindViews must have run first.
     */
    public final void applyState(PortraitState state) {
        switch (state) {
            case PORTRAIT:
                nextButtonLayout.setEnabled(false);

                // The two-argument Html.fromHtml exists only from API 24; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    guideBottomText.setText(Html.fromHtml(getString(StringIds.portrait_guide_bottom_manual), Html.FROM_HTML_MODE_COMPACT));

                    guideTopText.setText(Html.fromHtml(getString(StringIds.str_anh_chan_dung), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    guideBottomText.setText(Html.fromHtml(getString(StringIds.portrait_guide_bottom_manual)));

                    guideTopText.setText(Html.fromHtml(getString(StringIds.str_anh_chan_dung)));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    supportText.setText(Html.fromHtml(getString(StringIds.ekyc_support), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    supportText.setText(Html.fromHtml(getString(StringIds.ekyc_support)));
                }
                if (!app.face.config.AppConfig.showDialogSupport) {
                    supportText.setVisibility(View.GONE);
                } else {
                    supportText.setVisibility(View.VISIBLE);
                }

                if (guideTextCleared) {
                    guideTopText.setText("");
                }

                forceExitButton.setVisibility(View.VISIBLE);

                blendedLayout.setVisibility(View.VISIBLE);

                guideLayout.setVisibility(View.VISIBLE);

                if (!app.face.config.AppConfig.showSwitch) {
                    switchCameraButton.setVisibility(View.GONE);
                } else {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                captureButton.setVisibility(View.VISIBLE);

                listButtonLayout.setVisibility(View.GONE);
                cameraResultLayout.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);


                // remember the system brightness, then brighten the window for capturing
                if (getActivity() != null) {
                    // If the setting can't be read, the exception is logged and 0 is stored, so
                    // the later restore sets the window brightness to 0f.
                    int brightness = 0;
                    try {
                        if (getActivity() != null) {
                            brightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                        }
                    } catch (android.provider.Settings.SettingNotFoundException exception) {
                        exception.printStackTrace();
                    }
                    savedBrightness = brightness;
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Window brightness is a 0 to 1 fraction that overrides the system value for
                    // this window only, for as long as it is set.
                    lp.screenBrightness = (0.8f);
                    getActivity().getWindow().setAttributes(lp);
                }

                break;

            case PORTRAIT_STOP:

                // Enabled here as well as in showCapturedImage, so entering PORTRAIT_STOP by any
                // path allows the user to move on.
                nextButtonLayout.setEnabled(true);

                // restore the remembered brightness
                if (getActivity() != null) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Maps the saved 0 to 255 value back to a fraction, for example 128 / 255 =
                    // about 0.502.
                    lp.screenBrightness = (savedBrightness / 255.0f);
                    getActivity().getWindow().setAttributes(lp);
                }

                guideBottomText.setText("");

                switchCameraButton.setVisibility(View.GONE);

                captureButton.setVisibility(View.GONE);
                forceExitButton.setVisibility(View.GONE);
                blendedLayout.setVisibility(View.GONE);

                supportText.setVisibility(View.GONE);

                // Looks up the label inside the next button itself. The local name shadows the
                // titleText field, which was found by the same id from the root view.
                TextView titleText = nextButtonLayout.findViewById(ResourceIds.text);
                titleText.setText(StringIds.ekyc_complete);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descriptionText.setText(Html.fromHtml(getString(StringIds.portrait_description), Html.FROM_HTML_MODE_COMPACT));
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    descriptionText.setText(Html.fromHtml(getString(StringIds.portrait_description)));
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat)));
                }

                listButtonLayout.setVisibility(View.VISIBLE);
                capturedImageView.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Built in the field initializer, so it exists before bindViews assigns it to the buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps for which isDoubleClick() returns true are dropped.
            if (isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == ResourceIds.btnNext) {
                // The button is disabled before saving and calling back, so it takes no further
                // clicks; only PORTRAIT_STOP enables it again.
                nextButtonLayout.setEnabled(false);
                // Saves the captured copy; the callback below receives previewBitmap, which
                // the camera's capture callback assigns when the picture is taken.
                FileUtils.saveBitmap(getContext(), capturedBitmap, "portrait_preview");
                nextButtonLayout.setEnabled(false);
                if (callback != null) {
                    callback.onCaptured(previewBitmap, null, null);
                }
            } else if (id == ResourceIds.btnRepeat) {
                // Recycles both bitmaps before returning to the live state. The fields keep their
                // references, which the checks in releaseBitmaps then skip as recycled.
                releaseBitmaps();
                applyState(PortraitState.PORTRAIT);
            }
        }
    };

    public final void releaseBitmaps() {
        // Each bitmap is recycled only if it is present and not yet recycled, so a second call, as
        // repeat followed by onDestroyView can make, does nothing.
        if (!ViewUtils.isNullOrRecycled(previewBitmap)) {
            previewBitmap.recycle();
        }
        if (!ViewUtils.isNullOrRecycled(capturedBitmap)) {
            capturedBitmap.recycle();
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the bitmap memory before the base class tears down the view.
        releaseBitmaps();
        super.onDestroyView();
    }

    public interface PortraitCallback {
        /**
         * portraitBitmap carries the picture; the next button in this fragment passes null for the
         * other two arguments.
         */
        void onCaptured(Bitmap portraitBitmap, Bitmap imageBitmap, Bitmap avatarBitmap);

        void onFinish();

        void onShowUi();
    }
}
