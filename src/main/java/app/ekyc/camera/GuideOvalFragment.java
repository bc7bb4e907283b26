/*
 * Shows a two-step oval-capture guide. The first button press swaps the guide image to a second
 * picture and relabels the button, and the second press hands control to the navigator. Guide
 * images are picked by language code, and AppConfig theme settings can restyle the button and the
 * brand logo.
 */
package app.ekyc.camera;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import com.telviren.innovation.sample.common.Language;
import app.ekyc.ui.BaseFragment;
import app.ekyc.ui.callback.CompleteListener;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class GuideOvalFragment extends BaseFragment {
    public CompleteListener navigator;
    public AppCompatButton nextButton;
    public AppCompatImageView guideImage;
    public AppCompatImageView brandImage;
    /**
     * Step alternates between 1 and 2: each click maps it through 3 - step, so 1 becomes 2 and 2
     * becomes 1.
     */
    public int step = 1;

    public static GuideOvalFragment newInstance() {
        Bundle args = new Bundle();
        GuideOvalFragment fragment = new GuideOvalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton = (AppCompatButton) view.findViewById(ResourceIds.btnNext);
        brandImage = (AppCompatImageView) view.findViewById(ResourceIds.imgVnptTM);

        // guideImage is found further down this method; the listener reads it only on a click, by
        // which point it has been assigned.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 1) {
                    AppCompatButton btn = (AppCompatButton) v;
                    btn.setText(getString(StringIds.str_understand));
                    // Fades the current image out over 100 ms, swaps the drawable after the same
                    // 100 ms delay, then fades the new image in over 300 ms.
                    guideImage.animate().alpha(0.0F).setDuration(100L);
                    guideImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideImage.animate().alpha(1.0F).setDuration(300L);
                            if (AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
                                guideImage.setBackgroundResource(DrawableIds.ic_huong_dan_b2_en);
                            } else {
                                guideImage.setBackgroundResource(DrawableIds.ic_huong_dan_b2);
                            }

                        }
                    }, 100L);
                } else {
                    // navigator must be set before the second press, since it is called without a
                    // null check; step then goes back to 1.
                    navigator.onComplete();
                }

                step = 3 - step;
            }
        });

        // Theme colors apply only when changeTheme is on and both color values are negative. The
        // button background must be a GradientDrawable for the cast to succeed.
        if (AppConfig.changeTheme && AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0) {
            ((GradientDrawable) nextButton.getBackground()).setColor(AppConfig.changeColor);
            nextButton.setTextColor(AppConfig.changeTextColor);
            brandImage.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
            brandImage.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
        }

        // The brand image shows only when the trademark is not hidden; when hideTradeMark is set it is
        // hidden but still keeps its space in the layout.
        if (!AppConfig.hideTradeMark) {
            brandImage.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(brandImage, getActivity(), AppConfig.logo);
                ViewUtils.loadImage(brandImage, getActivity(), AppConfig.logo);
            }

        } else {
            brandImage.setVisibility(View.INVISIBLE);
        }

        guideImage = (AppCompatImageView) view.findViewById(ResourceIds.imgGuide);
        // languageCode must be non-null here. Every code other than the English one gets the
        // default image.
        if (AppConfig.languageCode.equals(Language.ENGLISH.getCode())) {
            guideImage.setBackgroundResource(DrawableIds.ic_huong_dan_b1_en);
        } else {
            guideImage.setBackgroundResource(DrawableIds.ic_huong_dan_b1);
        }

        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_ekyc_guide_oval, container, false);
    }
}
