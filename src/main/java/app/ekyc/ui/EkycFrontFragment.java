/*
 * Runs the front-side document capture screen. bindViews finds the views, applies optional theme
 * colours and trademark settings, sets listeners and opens the FRONT stage, which shows guide text
 * for the configured document type. Another component hands in the captured bitmaps through
 * setCapturedImages. The fragment keeps copies in frontImage and previewImage and switches to
 * FRONT_STOP to show the preview. Next saves the preview and passes both copies to
 * captureCallback, while Repeat recycles them and returns to FRONT. bindViews must run before
 * updateUiForStage, because every view field is null until it does.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import kyc.enums.CaptureSide;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import app.util.FileUtils;

public class EkycFrontFragment extends BaseFragment {

    /**
     * Receives the two bitmaps when Next is tapped. It is called without a null check, so it has
     * to be assigned before the user can reach FRONT_STOP.
     */
    public CaptureCallback captureCallback;

    /**
     * These are the fragment's own copies, made in setCapturedImages. releaseBitmaps recycles them
     * and sets them to null on Repeat and in onDestroy.
     */
    public Bitmap frontImage;
    public Bitmap previewImage;

    public TextView descriptionText;
    public LinearLayout nextButton;
    public LinearLayout repeatButton;
    public RelativeLayout resultLayout;
    public TextView topResultText;
    public ImageView capturedImage;
    public TextView nextText;
    public TextView repeatText;
    public LinearLayout listButton;
    public LinearLayout blendLayout;
    public LinearLayout focusView;
    public LinearLayout tradeMarkStopLayout;
    public LinearLayout tradeMarkLayout;
    public LottieAnimationView documentAnimation;
    public TextView chooseNextText;
    public TextView guideImageText;
    public LinearLayout guideLayout;
    public TextView guideTopText;
    public Button forceExitButton;
    public TextView guideBottomText;
    public ImageView captureButton;

    /**
     * FRONT shows the camera guide and capture button. FRONT_STOP shows the captured preview with
     * the Next and Repeat buttons.
     */
    public enum CaptureStage {
        FRONT,
        FRONT_STOP
    }

    // Xử lý callback khi chụp xong ảnh mặt trước
    public interface CaptureCallback {
        /**
         * The arguments are the same objects held in frontImage and previewImage. They are
         * recycled if the user taps Repeat or the fragment is destroyed, so a receiver that keeps
         * them longer should copy them.
         */
        void onImagesCaptured(Bitmap frontImage, Bitmap previewImage);
    }

    // Set ảnh chụp mặt trước
    public void setCapturedImages(Bitmap frontBitmap, Bitmap previewBitmap) {
        // Check if need to process image
        if (ViewUtils.isAnyNullOrRecycled(frontBitmap, previewBitmap))
            return;

        // Copies are taken first because both inputs are recycled at the end of this method. A
        // caller must not use its bitmaps after passing them in. The copies are ARGB_8888 and
        // immutable.
        previewImage = previewBitmap.copy(Bitmap.Config.ARGB_8888, false);
        frontImage = frontBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // When the fragment is detached, getActivity is null. The copies are still stored, but the
        // screen stays in its current stage.
        if (getActivity() != null) {
            // View changes are routed through the activity's UI thread. runOnUiThread runs the
            // block at once when already on that thread and posts it otherwise.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Update UI
                updateUiForStage(EkycFrontFragment.CaptureStage.FRONT_STOP);
                // This reads the field when the runnable runs, not when it was posted.
                capturedImage.setImageBitmap(previewImage);
                }
            });
        }

        // Giải phóng bộ nhớ
        frontBitmap.recycle();
        // Recycling the inputs here is possible only because the copies above no longer depend on
        // them.
        previewBitmap.recycle();
    }


    // Hàm khởi tạo Fragment
    public static EkycFrontFragment newInstance() {
        // The bundle is empty, and nothing in this class reads arguments back.
        Bundle args = new Bundle();
        EkycFrontFragment fragment = new EkycFrontFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Ánh xạ các view và cấu hình UI
    public final void bindViews(View view) {
        // Marks this screen as the front side through the inherited captureSide field.
        captureSide = CaptureSide.FRONT.getValue();

        blendLayout = view.findViewById(ResourceIds.blendedLayout);
        focusView = view.findViewById(ResourceIds.viewCameraFocus);
        guideImageText = view.findViewById(ResourceIds.tvGuildImage);
        guideLayout = view.findViewById(ResourceIds.guideLayout);
        guideTopText = view.findViewById(ResourceIds.tvGuideTop);
        forceExitButton = view.findViewById(ResourceIds.btnForceExit);
        guideBottomText = view.findViewById(ResourceIds.tvGuideBottom);
        captureButton = view.findViewById(ResourceIds.btnCapture);
        ImageView switchCameraButton = view.findViewById(ResourceIds.btnSwitchCamera);
        tradeMarkLayout = view.findViewById(ResourceIds.llTradeMark);
        listButton = view.findViewById(ResourceIds.btnList);
        documentAnimation = view.findViewById(ResourceIds.animationDocumentResult);
        // Raises the result animation above its sibling views so that later layers do not cover
        // it.
        documentAnimation.bringToFront();
        resultLayout = view.findViewById(ResourceIds.viewCameraResult);
        topResultText = view.findViewById(ResourceIds.tvTopResult);
        // Hidden at start. Only the identity and military card branches of FRONT_STOP show it
        // again.
        topResultText.setVisibility(View.GONE);
        repeatButton = view.findViewById(ResourceIds.btnRepeat);
        capturedImage = view.findViewById(ResourceIds.imgCaptured);
        descriptionText = view.findViewById(ResourceIds.tv_description);
        nextButton = view.findViewById(ResourceIds.btnNext);
        nextText = view.findViewById(ResourceIds.text);
        repeatText = view.findViewById(ResourceIds.textRepeat);
        tradeMarkStopLayout = view.findViewById(ResourceIds.llTradeMarkStop);
        chooseNextText = view.findViewById(ResourceIds.txtChooseNext);

        // Custom styling applies only when changeTheme is set and both color values are
        // negative. Packed ARGB colors with a high alpha byte are negative as ints, for example
        // 0xFF2196F3.
        if (AppConfig.changeTheme && AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0) {
            // Chỉnh giao diện nút next
            GradientDrawable shape = (GradientDrawable)nextButton.getBackground();
            // The cast assumes the Next button background is a GradientDrawable. Any other
            // drawable type throws ClassCastException here.
            shape.setColor(AppConfig.changeColor);
            nextText.setTextColor(AppConfig.changeTextColor);
            repeatText.setTextColor(AppConfig.changeTextColor);
            // Logo sizes from AppConfig are given in dp and converted to pixels for both the live
            // and the stopped trademark layouts.
            tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
            tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
            tradeMarkStopLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
            tradeMarkStopLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
        }
        // With hideTradeMark set, the trademark views stay INVISIBLE rather than GONE, so they still
        // reserve their layout space.
        if (!AppConfig.hideTradeMark) {
            this.tradeMarkLayout.setVisibility(View.VISIBLE);
            this.tradeMarkStopLayout.setVisibility(View.VISIBLE);
            // A custom logo is loaded only when the theme switch is on and the logo value is
            // non-empty. Otherwise the layouts keep their default content.
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(tradeMarkLayout, getActivity(), AppConfig.logo);
                ViewUtils.loadImage(tradeMarkStopLayout, getActivity(), AppConfig.logo);
            }
        } else {
            this.tradeMarkLayout.setVisibility(View.INVISIBLE);
            this.tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }
        // Every fresh view starts in the capture stage, with Next disabled and the result layout
        // hidden.
        updateUiForStage(EkycFrontFragment.CaptureStage.FRONT);

        // Xử lý sự kiện touch vào camera
        focusView.setOnTouchListener(new FrontFocusTouchListener(this));
        // These listeners receive the fragment itself so they can reach its fields and methods.
        captureButton.setOnClickListener(new FrontCaptureClickListener(this));
        forceExitButton.setOnClickListener(new FrontExitClickListener(this));
        // Next and Repeat share one listener, which dispatches on the clicked view's id.
        nextButton.setOnClickListener(buttonClickListener);
        repeatButton.setOnClickListener(buttonClickListener);
    }

    // Cập nhật UI theo từng trạng thái
    public final void updateUiForStage(CaptureStage stage) {
        // Each stage sets its own visibility and text. A documentType that matches none of the
        // four branches leaves the type-specific text as it was before.
        switch (stage) {
            case FRONT:
                nextButton.setEnabled(false);
                blendLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.VISIBLE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    guideImageText.setText(getString(StringIds.str_mat_truoc));
                    // FROM_HTML_MODE_COMPACT and the two-argument fromHtml exist only from API 24
                    // (N). Older devices use the one-argument form, and every Html call in this
                    // method follows the same pattern.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_truoc_cmt)));
                        // For the CCGC variant, the top text set on the line above is replaced.
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc)));
                        }
                    }else {
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_truoc_cmt), Html.FROM_HTML_MODE_COMPACT));
                        if (AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                        }
                    }
                    chooseNextText.setText(getString(StringIds.txt_choose_next_front));
                }else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    guideImageText.setText(getString(StringIds.str_mat_truoc));
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_truoc_cmt_quandoi)));
                    }else {
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_mat_truoc_cmt_quandoi), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(StringIds.txt_choose_next_front));
                }
                else if(AppConfig.documentType == DocumentType.PASSPORT.getValue()){
                    // Passport and driver licence screens show no side label, so the guide image
                    // text is cleared.
                    guideImageText.setText("");
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_passport)));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_thong_tin_ho_chieu)));
                    }else {
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_thong_tin_ho_chieu), Html.FROM_HTML_MODE_COMPACT));
                    }
                    // Passport and driver licence use choose_next_rear, while both card types use
                    // txt_choose_next_front.
                    chooseNextText.setText(getString(StringIds.choose_next_rear));
                }
                else if (AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    guideImageText.setText("");
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_thong_tin_driver)));
                    }else {
                        guideBottomText.setText(Html.fromHtml(getString(StringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(StringIds.str_thong_tin_driver), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(StringIds.choose_next_rear));
                }
                captureButton.setVisibility(View.VISIBLE);
                listButton.setVisibility(View.GONE);

                // This looks up the same id that nextText was bound to, but searches only inside
                // nextButton. setText is given a string resource id here.
                TextView nextTextView = nextButton.findViewById(ResourceIds.text);
                nextTextView.setText(StringIds.ekyc_next);

                resultLayout.setVisibility(View.GONE);

                break;
            case FRONT_STOP:
                // Next is enabled only in this stage, so it can be tapped only after an image is
                // shown.
                nextButton.setEnabled(true);
                documentAnimation.playAnimation();

                guideTopText.setText("");
                guideBottomText.setText("");
                captureButton.setVisibility(View.GONE);
                listButton.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.GONE);
                if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        // The card and driver descriptions take getString(StringIds.ekyc_front) as
                        // a format argument. The passport description is used without one.
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_id_card, getString(StringIds.ekyc_front))));
                    }else {
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_id_card, getString(StringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    // Identity and military cards show topResultText and label Next with
                    // str_mat_sau. Passport and driver licence hide it and use ekyc_next.
                    topResultText.setVisibility(View.VISIBLE);
                    nextText.setText(getResources().getString(StringIds.str_mat_sau));
                } else if (AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_military_card, getString(StringIds.ekyc_front))));
                    }else {
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_military_card, getString(StringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    topResultText.setVisibility(View.VISIBLE);
                    nextText.setText(getResources().getString(StringIds.str_mat_sau));
                }
                else if(AppConfig.documentType == DocumentType.PASSPORT.getValue())
                {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_passport)));
                    }else {
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                    }
                    topResultText.setVisibility(View.GONE);
                    nextText.setText(getResources().getString(StringIds.ekyc_next));
                }
                else if(AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_driver, getString(StringIds.ekyc_front))));
                    }else {
                        descriptionText.setText(Html.fromHtml(getString(StringIds.description_capturing_driver, getString(StringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    topResultText.setVisibility(View.GONE);
                    nextText.setText(getResources().getString(StringIds.ekyc_next));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(StringIds.ekyc_repeat)));
                }
                // Both result views become visible here. FRONT hides resultLayout again, but it
                // never hides capturedImage.
                capturedImage.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // Xử lý sự kiện click nút
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that isDoubleClick, from the base class, rejects are ignored.
            if (isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == ResourceIds.btnNext) {
                // Next is disabled before delivery so a second tap cannot send the images twice.
                // Only FRONT_STOP enables it again.
                nextButton.setEnabled(false);
                // The preview is written under the name front_preview before the callback runs.
                // The front image itself is not saved here.
                FileUtils.saveBitmap(getActivity(), previewImage, "front_preview");

                // Trả về ảnh mặt trước và preview bằng callback
                captureCallback.onImagesCaptured(frontImage, previewImage);

            } else if (id == ResourceIds.btnRepeat) {
                // Xóa ảnh cũ và cho phép chụp lại
                releaseBitmaps();
                // The stored copies are gone at this point, so the screen goes back to capture
                // with Next disabled until setCapturedImages runs again.
                updateUiForStage(CaptureStage.FRONT);
            }
        }
    };

    // Giải phóng bộ nhớ Bitmap
    public final void releaseBitmaps() {
        // The check skips fields that are already null or recycled, so repeated calls do nothing.
        // Setting each field to null makes later calls skip it.
        if (!ViewUtils.isNullOrRecycled(frontImage)) {
            frontImage.recycle();
            frontImage = null;
        }
        if (!ViewUtils.isNullOrRecycled(previewImage)) {
            previewImage.recycle();
            previewImage = null;
        }
    }


    // Callback khi view được tạo
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.fragment_ekyc_front, container, false);
        bindViews(view);
        return view;
    }

    // Giải phóng ảnh trước khi gọi lớp cha
    @Override
    public void onDestroy() {
        // Bitmaps are released before the superclass teardown. Any object that received them
        // through the callback then holds recycled bitmaps.
        releaseBitmaps();
        super.onDestroy();
    }

}
