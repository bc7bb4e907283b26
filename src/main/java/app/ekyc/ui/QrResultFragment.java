/*
 * Shows the QR scan result. onCreateView inflates the result layout and passes its root to
 * bindViews. bindViews looks up the text and image views, writes AppConfig.qrCodeResult into the
 * result label and sets up the trademark area from AppConfig. The view fields stay null until
 * onCreateView has run, so BirthdayMatchIconUpdater must not run before then.
 */
package app.ekyc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;

public class QrResultFragment extends BaseFragment {

    public Gson gson = new Gson();

    public TextView idText;
    public TextView nameText;
    public TextView birthDayText;
    public ImageView idProbImage;
    public ImageView nameProbImage;
    public ImageView birthDayProbImage;
    public TextView resultQrText;

    public LinearLayout trademarkLayout;
    public View rootView;

    /**
     * Creates the fragment with an empty argument bundle; this class reads nothing from it.
     */
    public static QrResultFragment newInstance() {
        Bundle args = new Bundle();
        QrResultFragment fragment = new QrResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the container only supplies layout parameters and the returned
        // view is attached by the fragment framework.
        rootView = inflater.inflate(LayoutIds.fragment_result_qrcode, container, false);

        bindViews(rootView);

        return rootView;
    }

    public final void bindViews(View rootView) {
        resultQrText = rootView.findViewById(ResourceIds.tv_result_qr);
        idText = rootView.findViewById(ResourceIds.tv_id);
        nameText = rootView.findViewById(ResourceIds.tv_name);
        birthDayText = rootView.findViewById(ResourceIds.tv_birth_day);
        idProbImage = rootView.findViewById(ResourceIds.img_id_prob);
        nameProbImage = rootView.findViewById(ResourceIds.img_name_prob);
        birthDayProbImage = rootView.findViewById(ResourceIds.img_birth_day_prob);
        trademarkLayout = rootView.findViewById(ResourceIds.llTradeMark);

        // The result text is read from the static AppConfig at bind time, so it must be set before
        // the view is created.
        resultQrText.setText(AppConfig.qrCodeResult);
        if (!AppConfig.hideTradeMark) {
            trademarkLayout.setVisibility(View.VISIBLE);
            if (AppConfig.changeTheme) {
                // Custom sizing and background apply only when changeTheme is on and
                // logo is non-empty. Otherwise the layout defaults remain.
                if (!ViewUtils.isEmpty(AppConfig.logo)) {
                    // The AppConfig values are converted through ViewUtils.dpToPx before being
                    // used as the width and height.
                    trademarkLayout.getLayoutParams().width = ViewUtils.dpToPx(AppConfig.widthLogo);
                    trademarkLayout.getLayoutParams().height = ViewUtils.dpToPx(AppConfig.heightLogo);
                    ViewUtils.loadImage(trademarkLayout, getActivity(), AppConfig.logo);
                }
            }
        } else {
            // INVISIBLE hides the trademark area but keeps its space in the layout, unlike GONE.
            trademarkLayout.setVisibility(View.INVISIBLE);
        }

    }
}
