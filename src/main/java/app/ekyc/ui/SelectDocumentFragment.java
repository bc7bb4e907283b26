/*
 * Builds the document-choice screen. bindViews looks up the views, applies the configured title,
 * subtitle and logo from AppConfig, and attaches one click listener per document type plus a close
 * listener, each holding this fragment. The four option listeners are separate classes, and the
 * close one finishes the host activity. The screen content is set once, when the view is created.
 */
package app.ekyc.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class SelectDocumentFragment extends BaseFragment {

    /**
     * Receiver for the chosen document type, passed as an int.
     */
    public DocumentSelectListener listener;
    public ImageView closeButton;
    public ImageView logoImage;

    public View rootView;
    public TextView titleText;
    public TextView subtitleText;

    public LinearLayout identityCardLayout;
    public LinearLayout passportLayout;
    public LinearLayout militaryCardLayout;
    public LinearLayout driverLicenseLayout;



    public SelectDocumentFragment() {
    }

    public static SelectDocumentFragment newInstance() {

        Bundle args = new Bundle();

        SelectDocumentFragment fragment = new SelectDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface DocumentSelectListener {
        void onDocumentSelected(int docType);
    }

    public final void bindViews(View view) {

        RelativeLayout parentContainer = view.findViewById(ResourceIds.rlSelectDocument);
        titleText = view.findViewById(ResourceIds.txtTitleSelect);
        subtitleText = view.findViewById(ResourceIds.txtSubTitleSelect);

        identityCardLayout = view.findViewById(ResourceIds.llSelectIdentityCard);
        passportLayout = view.findViewById(ResourceIds.llSelectPassport);
        militaryCardLayout = view.findViewById(ResourceIds.llSelectMilitaryCard);
        driverLicenseLayout = view.findViewById(ResourceIds.llSelectDriverLicense);
        logoImage = view.findViewById(ResourceIds.imgTradeMark);
        closeButton = view.findViewById(ResourceIds.btnExitSelectDocument);


        // An empty string leaves the layout's own text. On API 24 and later, fromHtml takes the
        // compact-mode flag; older versions use the one-argument form.
        if (!AppConfig.subtitleSelect.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subtitleText.setText(Html.fromHtml(AppConfig.subtitleSelect, Html.FROM_HTML_MODE_COMPACT));
            } else {
                subtitleText.setText(Html.fromHtml(AppConfig.subtitleSelect));
            }
        }
        // The title is trimmed before parsing, while the subtitle is not.
        if (!AppConfig.titleSelect.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleText.setText(Html.fromHtml(AppConfig.titleSelect.trim(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                titleText.setText(Html.fromHtml(AppConfig.titleSelect.trim()));
            }
        }


        // Hiding uses INVISIBLE rather than GONE, so the logo still takes up its space in the
        // layout.
        if (!AppConfig.hideTradeMark) {
            // hiện logo
            logoImage.setVisibility(View.VISIBLE);
            // The logo size comes from AppConfig.widthLogo and heightLogo in dp, and is applied
            // only when a custom image is loaded.
            if (AppConfig.changeTheme && !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(logoImage, getActivity(), AppConfig.logo);
                logoImage.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                logoImage.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
            }
        } else {
            // Set invinsible logo
            logoImage.setVisibility(View.INVISIBLE);
        }

        // All five listeners are attached only here, so the options respond only after
        // onCreateView has run bindViews.
        identityCardLayout.setOnClickListener(new IdentityClickListener(this));
        passportLayout.setOnClickListener(new PassportClickListener(this));
        militaryCardLayout.setOnClickListener(new MilitaryClickListener(this));
        driverLicenseLayout.setOnClickListener(new DriverLicenseClickListener(this));

        closeButton.setOnClickListener(new CloseClickListener(this));


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_ekyc_select, container, false);
        bindViews(rootView);
        return rootView;
    }
}
