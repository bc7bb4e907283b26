/*
 * Help screen for the portrait step: shows the image passed to newInstance and a button that, when
 * the device has network access, reports completion to understandListener. bindViews applies theme
 * colours, logo size and trademark visibility from static AppConfig fields, which are read once
 * when the view is built. No text is chosen by document type, so helpText keeps the layout's text.
 */
package app.ekyc.ui;

import app.ekyc.ui.callback.CompleteListener;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class HelpPortraitFragment extends BaseFragment implements View.OnClickListener {

    public ImageView helpImage;
    public LinearLayout understandButton;
    public LinearLayout bottomLayout;
    public TextView helpText;

    /**
     * Set by the host; while it is null, a tap passes the checks but notifies no one.
     */
    public CompleteListener understandListener;

    public static HelpPortraitFragment newInstance(int imageRes) {
        Bundle args = new Bundle();
        HelpPortraitFragment fragment = new HelpPortraitFragment();
        // Kept in the arguments, so each instance, also a restored one, shows its own image.
        args.putInt("helpImageRes", imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_help_portrait_basic, container, false);
        bindViews(root);
        return root;
    }

    public final void bindViews(View root) {
        helpImage = root.findViewById(ResourceIds.bgHelp);
        understandButton = root.findViewById(ResourceIds.btnUnderstand);
        bottomLayout = root.findViewById(ResourceIds.llTradeMarkStop);
        helpText = root.findViewById(ResourceIds.text);
        understandButton.setOnClickListener(this);

        // Below API 16 the image from the arguments is never set, so the layout's own image stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpImage.setImageResource(getArguments().getInt("helpImageRes"));
        }

        if (AppConfig.changeTheme) {
            // Applied only when all three colours are negative ints, as opaque ARGB colours are;
            // the button background must be a GradientDrawable for the cast.
            if (AppConfig.changeColor < 0 && AppConfig.changeTextColor < 0 && AppConfig.changeColorHelp < 0) {
                GradientDrawable buttonBackground = (GradientDrawable) understandButton.getBackground();
                buttonBackground.setColor(AppConfig.changeColor);
                helpText.setTextColor(AppConfig.changeTextColor);
                bottomLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                bottomLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
                helpImage.setBackgroundColor(AppConfig.changeColorHelp);
            }
        }

        // INVISIBLE keeps the trademark area's space; a custom logo is loaded only with theming on
        // and a non-empty logo.
        if (!AppConfig.hideTradeMark) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(bottomLayout, getActivity(), AppConfig.logo);
            }
        } else {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        // The button is raised last so that it stays above the image.
        helpImage.bringToFront();
        understandButton.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // The id is checked first, then the double-click guard, then connectivity. When offline, a
        // short toast is shown and the tap stops there, so onComplete is reached only with network
        // available. If getHostActivity returns null, the network check is skipped and the
        // listener is still called.
        if (v.getId() == ResourceIds.btnUnderstand) {
            if (isDoubleClick()) return;
            if (getHostActivity() != null &&
                    !ViewUtils.isNetworkAvailable(getHostActivity())) {
                Toast.makeText(getActivity(), getString(StringIds.no_connect_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            if (understandListener != null) {
                understandListener.onComplete();
            }
        }
    }

}
