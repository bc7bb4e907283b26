/*
 * Runs the rear-side capture screen as two states of one layout. REAR shows guidance and the
 * capture button. setCapturedBitmaps stores copies of the captured and preview images and switches
 * to REAR_STOP on the main thread, which shows the preview with next and repeat. Next saves the
 * preview to a file and hands both bitmaps to captureListener; repeat recycles them and returns to
 * REAR. Focus, capture and exit taps go to separate listener classes that receive this fragment
 * and reach its public views and fields.
 */
package app.ekyc.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.enums.CaptureSide;
import com.telviren.innovation.sample.common.DocumentType;
import app.ekyc.enums.CardVariant;
import app.util.FileUtils;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

/**
 * Rear side document capture: shows the capture guidance first, then the
 * captured preview with next / repeat actions.
 */
public class RearCaptureFragment extends BaseFragment {
    /**
     * Made visible in REAR_STOP together with the guide area.
     */
    public LinearLayout blendLayout;
    public LinearLayout cameraFocusLayout;
    public TextView guideImageText;
    public LinearLayout guideLayout;
    public TextView guideTopText;
    public Button forceExitButton;
    public TextView guideBottomText;
    public ImageButton captureButton;
    public ImageButton switchCameraButton;
    public LinearLayout tradeMarkLayout;

    /**
     * Views of the result state: hidden by REAR, shown by REAR_STOP.
     */
    public LinearLayout listButtonLayout;
    public LottieAnimationView documentResultAnimation;
    public RelativeLayout cameraResultLayout;
    public TextView topResultText;
    public LinearLayout repeatLayout;
    public ImageView capturedImage;
    public TextView descriptionText;
    public LinearLayout nextLayout;
    public TextView repeatText;
    public TextView titleText;

    public LinearLayout tradeMarkStopLayout;

    /**
     * Copies owned by this fragment, made in setCapturedBitmaps. They are null before any capture
     * and again after releaseBitmaps recycles them.
     */
    public Bitmap capturedBitmap;
    public Bitmap previewBitmap;

    /**
     * Called on next without a null check, so the host must set it before a capture can be
     * confirmed.
     */
    public OnCaptureListener captureListener;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Quick repeat taps are dropped before either button is handled.
            if (isDoubleClick()) return;

            int id = view.getId();
            if (id == ResourceIds.btnNext) {
                // Disabling next first stops a second tap from delivering the same capture twice;
                // REAR_STOP enables it again for the next stored capture.
                nextLayout.setEnabled(false);
                FileUtils.saveBitmap(getContext(), previewBitmap, "rear_preview");
                // The bitmaps passed on are still this fragment's fields, so they are recycled
                // later by releaseBitmaps on repeat or in onDestroyView.
                captureListener.onCapture(capturedBitmap, previewBitmap);
            } else if (id == ResourceIds.btnRepeat) {
                // The old copies are recycled before returning to REAR; the next
                // setCapturedBitmaps makes new ones.
                releaseBitmaps();
                applyState(CaptureState.REAR);
            }
        }
    };


    /**
     * No arguments are stored; all setup comes from AppConfig when the view is bound.
     */
    public static RearCaptureFragment newInstance() {
        Bundle args = new Bundle();
        RearCaptureFragment fragment = new RearCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void bindViews(View view) {
        // Records in the shared static BaseFragment.captureSide that the rear side is being
        // captured, each time the view is bound.
        BaseFragment.captureSide = CaptureSide.REAR.getValue();

        blendLayout = view.findViewById(ResourceIds.blendedLayout);
        cameraFocusLayout = view.findViewById(ResourceIds.viewCameraFocus);
        guideImageText = view.findViewById(ResourceIds.tvGuildImage);
        guideLayout = view.findViewById(ResourceIds.guideLayout);
        guideTopText = view.findViewById(ResourceIds.tvGuideTop);
        forceExitButton = view.findViewById(ResourceIds.btnForceExit);
        guideBottomText = view.findViewById(ResourceIds.tvGuideBottom);
        captureButton = view.findViewById(ResourceIds.btnCapture);
        switchCameraButton = view.findViewById(ResourceIds.btnSwitchCamera);
        tradeMarkLayout = view.findViewById(ResourceIds.llTradeMark);

        listButtonLayout = view.findViewById(ResourceIds.btnList);
        documentResultAnimation = view.findViewById(ResourceIds.animationDocumentResult);
        // Raised so the result animation draws above its sibling views.
        documentResultAnimation.bringToFront();
        cameraResultLayout = view.findViewById(ResourceIds.viewCameraResult);
        topResultText = view.findViewById(ResourceIds.tvTopResult);
        // Hidden until REAR_STOP makes it visible.
        topResultText.setVisibility(View.GONE);
        repeatLayout = view.findViewById(ResourceIds.btnRepeat);
        capturedImage = view.findViewById(ResourceIds.imgCaptured);
        descriptionText = view.findViewById(ResourceIds.tv_description);
        nextLayout = view.findViewById(ResourceIds.btnNext);
        repeatText = view.findViewById(ResourceIds.textRepeat);
        titleText = view.findViewById(ResourceIds.text);
        tradeMarkStopLayout = view.findViewById(ResourceIds.llTradeMarkStop);

        if (AppConfig.changeTheme) {
            // Applied only when both colours are negative ints, as opaque ARGB colours are. Next's
            // background must be a GradientDrawable for the cast, and both trademark areas get the
            // configured logo size, converted from dp to pixels.
            if (AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0) {
                GradientDrawable buttonBackground = (GradientDrawable) nextLayout.getBackground();
                buttonBackground.setColor(AppConfig.changeColor);
                titleText.setTextColor(AppConfig.changeTextColor);
                repeatText.setTextColor(AppConfig.changeTextColor);

                tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);

                tradeMarkStopLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                tradeMarkStopLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
            }
        }

        // When hideTradeMark is set the trademark areas become INVISIBLE, not GONE, so the layout
        // keeps its spacing.
        if (!AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            // The same logo goes into both the capture and result trademark areas.
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(tradeMarkLayout, getActivity(), AppConfig.logo);
                ViewUtils.loadImage(tradeMarkStopLayout, getActivity(), AppConfig.logo);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }

        // The screen always starts in REAR, with next disabled and the result views hidden.
        applyState(CaptureState.REAR);

        cameraFocusLayout.setOnTouchListener(new RearFocusTouchListener(this));
        captureButton.setOnClickListener(new RearCaptureClickListener(this));
        forceExitButton.setOnClickListener(new RearExitClickListener(this));
        // Next and repeat share clickListener, which tells them apart by view id.
        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);
    }

    /**
     * Switches the shared layout between guidance and result. It reads static AppConfig on each
     * call and touches views, so it must run on the main thread after bindViews.
     */
    public final void applyState(CaptureState state) {
        switch (state) {
            case REAR:
                nextLayout.setEnabled(false);

                guideImageText.setText(getString(StringIds.str_mat_sau));

                // Cleared here so that document types other than identity and military card show
                // no top guide; their bottom guide keeps what it held before.
                guideTopText.setText("");

                forceExitButton.setVisibility(View.VISIBLE);
                // Identity and military cards get HTML guide texts, and for identity cards the
                // CCGC variant replaces the top text.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    // The one-argument Html.fromHtml is used below API 24 (N), where the overload
                    // with a flag does not exist.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card)));
                    else
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_sau_cmt)));
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc)));
                        }
                    }
                    else {
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_sau_cmt), Html.FROM_HTML_MODE_COMPACT));
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                        }
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card)));
                    else
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_sau_cmt_quandoi)));
                    else
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_sau_cmt_quandoi), Html.FROM_HTML_MODE_COMPACT));
                }

                // Capture is offered again; the bitmaps themselves are released by the caller, as
                // repeat does before calling this.
                captureButton.setVisibility(View.VISIBLE);

                listButtonLayout.setVisibility(View.GONE);
                cameraResultLayout.setVisibility(View.GONE);
                break;
            case REAR_STOP:
                // Enabling next here is what lets a stored capture be confirmed.
                nextLayout.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                else
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat)));

                topResultText.setVisibility(View.VISIBLE);
                capturedImage.setVisibility(View.VISIBLE);

                // The result animation plays each time this state is entered.
                documentResultAnimation.playAnimation();

                cameraResultLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.GONE);
                // The guides are cleared, and the exit and switch-camera buttons hidden, while the
                // preview is shown.
                guideTopText.setText("");
                guideBottomText.setText("");
                forceExitButton.setVisibility(View.GONE);


                // The description formats a document-specific string with the rear-side text as
                // its argument, for example description_capturing_id_card with ekyc_rear inserted.
                // Other document types keep the previous description.
                if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(
                                getString(
                                        StringIds.description_capturing_id_card,
                                        getString(StringIds.ekyc_rear)
                                )
                        ));
                    } else {
                        descriptionText.setText(
                                Html.fromHtml(
                                        getString(
                                                StringIds.description_capturing_id_card,
                                                getString(StringIds.ekyc_rear)
                                        ),
                                        Html.FROM_HTML_MODE_COMPACT
                                )
                        );
                    }
                } else if (AppConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(
                                getString(
                                        StringIds.description_capturing_military_card,
                                        getString(StringIds.ekyc_rear)
                                )
                        ));
                    } else {
                        descriptionText.setText(
                                Html.fromHtml(
                                        getString(
                                        StringIds.description_capturing_military_card,
                                                getString(StringIds.ekyc_rear)
                                        ),
                                        Html.FROM_HTML_MODE_COMPACT
                                )
                        );
                    }
                }


                // Next and repeat replace the capture button.
                listButtonLayout.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Recycles each owned copy unless ViewUtils.isNullOrRecycled reports it as null or already
     * recycled. A field set to null here is skipped on a later call.
     */
    public final void releaseBitmaps() {
        if (!ViewUtils.isNullOrRecycled(capturedBitmap)) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
        if (!ViewUtils.isNullOrRecycled(previewBitmap)) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * Takes over raw and preview: ARGB_8888 copies are stored and the inputs are recycled, so
     * callers must not use them afterwards. If either input is null or recycled, nothing changes.
     */
    public void setCapturedBitmaps(Bitmap raw, Bitmap preview) {
        if (ViewUtils.isAnyNullOrRecycled(raw, preview)) return;
        previewBitmap = preview.copy(Bitmap.Config.ARGB_8888, false);
        capturedBitmap = raw.copy(Bitmap.Config.ARGB_8888, false);
        // The state switch and preview display are posted to the main thread, so this can be
        // called from any thread. Without an activity the copies are still stored, but the screen
        // stays in REAR.
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyState(CaptureState.REAR_STOP);
                    capturedImage.setImageBitmap(previewBitmap);
                }
        });
        // Recycling the inputs does not affect the display, because the posted Runnable shows the
        // copy held in previewBitmap.
        raw.recycle();
        preview.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_ekyc_rear, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Recycle the copied bitmaps together with the view.
        releaseBitmaps();
        super.onDestroyView();
    }

    /**
     * REAR shows guidance and the capture button; REAR_STOP shows the captured preview with next
     * and repeat.
     */
    public enum CaptureState {
        REAR, REAR_STOP
    }

    /**
     * Receives the raw capture and its preview when the user confirms with next.
     */
    public interface OnCaptureListener {
        void onCapture(Bitmap rawBitmap, Bitmap previewBitmap);
    }
}
