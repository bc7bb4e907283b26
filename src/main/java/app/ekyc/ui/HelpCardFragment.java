/*
 * Shows a help screen with an image chosen by the caller and an understand button that reports to
 * understandListener. newInstance stores the image resource in the arguments, and onCreateView
 * inflates the layout and calls bindViews. bindViews wires the button, picks the help text from
 * the static AppConfig document type, applies optional theme colours and logo size, and shows or
 * hides the trademark area. AppConfig is read only when the view is bound, so later changes take
 * effect only when the view is rebuilt.
 */
package app.ekyc.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import app.ekyc.enums.YesNo;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class HelpCardFragment extends BaseFragment {

    public ImageView helpImage;
    public LinearLayout understandButton;
    public LinearLayout bottomLayout;
    public TextView helpText;

    /**
     * Set by the host; while it is null, taps on the understand button do nothing.
     */
    public OnUnderstandListener understandListener;

    public static HelpCardFragment newInstance(int imageRes) {
        Bundle args = new Bundle();
        HelpCardFragment fragment = new HelpCardFragment();
        // Kept in the arguments, so each instance, also a restored one, shows its own image.
        args.putInt("helpImageRes", imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnUnderstandListener {
        void onUnderstand();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A quick second tap is dropped by the BaseFragment double-click guard, so it does not
            // fire onUnderstand again.
            if (isDoubleClick()) { return; }
            if (view.getId() == ResourceIds.btnUnderstand && understandListener != null) {
                understandListener.onUnderstand();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_help_card, container, false);
        bindViews(root);
        return root;
    }

    public final void bindViews(View root) {
        helpImage = root.findViewById(ResourceIds.bgHelp);
        understandButton = root.findViewById(ResourceIds.btnUnderstand);
        helpText = root.findViewById(ResourceIds.text);
        understandButton.setOnClickListener(clickListener);

        bottomLayout = root.findViewById(ResourceIds.llTradeMarkStop);

        // Identity cards get one text, which is replaced by the QR scan text when the card variant
        // is CCGC and QR scanning for it is enabled. Passport and driver licence share the
        // understand text, and any other type keeps the text from the layout.
        if (AppConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
            helpText.setText(getString(StringIds.str_mat_truoc));
            if (AppConfig.typeIdentity == CardVariant.CCGC.getValue() &&
                    AppConfig.enableScanQrCcgc == YesNo.YES.getValue()) {
                helpText.setText(getString(StringIds.qr_code_scan));
            }
        }else if (AppConfig.documentType.intValue() == DocumentType.PASSPORT.getValue()
                || AppConfig.documentType.intValue() == DocumentType.DRIVER_LICENSE.getValue()) {
            helpText.setText(getString(StringIds.str_understand));
        }

        // Below API 16 the image from the arguments is never set, so the layout's own image stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpImage.setImageResource(getArguments().getInt("helpImageRes"));
        }

        if (AppConfig.changeTheme) {
            // Theme values are applied only when all three are negative; an opaque ARGB colour has
            // its top bit set and so is a negative int. The button background must be a
            // GradientDrawable for the cast to succeed.
            if (AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0 && AppConfig.changeColorHelp < 0) {
                GradientDrawable buttonBackground = (GradientDrawable) understandButton.getBackground();
                buttonBackground.setColor(AppConfig.changeColor);
                helpText.setTextColor(AppConfig.changeTextColor);
                bottomLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                bottomLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
                helpImage.setBackgroundColor(AppConfig.changeColorHelp);
            }
        }

        // INVISIBLE rather than GONE keeps the trademark area's space. A custom logo is loaded
        // only when theming is on and the logo is not empty.
        if (!AppConfig.hideTradeMark) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(bottomLayout, getActivity(), AppConfig.logo);
            }
        } else {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        // The button is raised after the image so that it ends up drawn above it.
        helpImage.bringToFront();
        understandButton.bringToFront();
    }

}
