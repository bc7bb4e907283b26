/*
 * Scans a QR code with the camera and shows its text in a dialog. onCreateView inflates the
 * layout, and setupViews binds the views, stacks the overlays above the scanner, sets the guide
 * text and trademark from AppConfig, and wires the exit button. onResume registers this fragment
 * as the result handler and starts the camera; onPause stops it. handleResult takes one result at
 * a time through the readyToScan flag, stores non-empty text in qrContent and
 * AppConfig.qrCodeResult, and opens the result dialog. The dialog's OK button reopens scanning
 * and, after a successful read, calls QrDialogListener.onAccept.
 */
package app.ekyc.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.google.zxing.Result;

import app.ekyc.enums.CardVariant;
import com.telviren.innovation.sample.common.DocumentType;
import app.ekyc.res.DrawableIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.res.StyleIds;
import app.face.config.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.telviren.idg.sdk.view.MyZXingScannerView;

public class QrCodeFragment extends BaseFragment implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {
    /**
     * Stays empty until a scan yields non-empty text.
     */
    public String qrContent = "";
    public MyZXingScannerView scannerView;
    public LinearLayout tradeMarkLayout;
    public TextView guideImageText, guideTopText, descriptionText;
    public LottieAnimationView scanAnimation;
    /**
     * Cleared when a result is taken and set again only by the dialog's OK button.
     */
    public boolean readyToScan = true;
    public Button forceExitButton;
    public AlertDialog resultDialog;
    public QrDialogListener listener;

    public static QrCodeFragment newInstance() {

        Bundle args = new Bundle();
        QrCodeFragment fragment = new QrCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera when the fragment leaves the foreground; onResume starts it again, so
        // the two calls stay paired.
        scannerView.stopCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_ekyc_qr_code, container, false);
        setupViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so the first decoded frame has a
        // receiver.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }


    public final void setupViews(View rootView) {
        forceExitButton = rootView.findViewById(ResourceIds.btnForceExit);

        scannerView = rootView.findViewById(ResourceIds.viewBarcodeScanner);

        guideTopText = rootView.findViewById(ResourceIds.tvGuideTop);

        guideImageText = rootView.findViewById(ResourceIds.tvGuildImage);

        descriptionText = rootView.findViewById(ResourceIds.tvDescription);

        tradeMarkLayout = rootView.findViewById(ResourceIds.llTradeMark);

        scanAnimation = rootView.findViewById(ResourceIds.animationScan);

        // Raises the overlay views so they draw over the camera preview.
        forceExitButton.bringToFront();
        guideTopText.bringToFront();
        guideImageText.bringToFront();
        descriptionText.bringToFront();
        tradeMarkLayout.bringToFront();
        scanAnimation.bringToFront();

        // Only an identity card of the CCGC variant replaces the top guide text; in every other
        // case the layout's own text stays.
        if (app.face.config.AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (app.face.config.AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                    guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                }
            } else {
                if (app.face.config.AppConfig.typeIdentity == CardVariant.CCGC.getValue()) {
                    guideTopText.setText(Html.fromHtml(getString(StringIds.str_ccgc)));
                }
            }
        }

        forceExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Exit closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            }
        });
        scannerView.setAutoFocus(true);

        if (!app.face.config.AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);

            if (app.face.config.AppConfig.changeTheme && !ViewUtils.isEmpty(app.face.config.AppConfig.logo)) {
                tradeMarkLayout.getLayoutParams().width = ViewUtils.dpToPx(app.face.config.AppConfig.widthLogo);
                tradeMarkLayout.getLayoutParams().height = ViewUtils.dpToPx(app.face.config.AppConfig.heightLogo);
                ViewUtils.loadImage(tradeMarkLayout, getActivity(), app.face.config.AppConfig.logo);
            }
        } else {
            // INVISIBLE keeps the trademark's space in the layout.
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the scanner with a decoded code: the text is kept as the QR content and shown in
     * the result dialog. An empty text shows the warning and the scan goes on. While a dialog is
     * open further results are ignored.
     */
    @Override
    public void handleResult(Result rawResult) {
        if (!readyToScan) {
            return;
        }
        readyToScan = false;
        String text = rawResult.getText();
        // Only the warning path calls resumeCameraPreview here.
        if (ViewUtils.isEmpty(text)) {
            showResultDialog(true);
            scannerView.resumeCameraPreview(this);
        } else {
            qrContent = text;
            // The text also goes into the shared AppConfig, which the dialog reads back for
            // display.
            app.face.config.AppConfig.qrCodeResult = text;
            showResultDialog(false);
        }
    }

    public final void showResultDialog(final boolean warning) {
        // Without a host activity no dialog is built and nothing is shown.
        if (getHostActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), StyleIds.AlertDialogCustom);
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        // Inflated with a null parent because the dialog supplies the container through setView.
        View dialogView = inflater.inflate(LayoutIds.dialog_show_alert_qrcode, null);
        TextView okButton = dialogView.findViewById(ResourceIds.btnAccept);
        TextView titleText = dialogView.findViewById(ResourceIds.tvTitle);
        ImageView iconImage = dialogView.findViewById(ResourceIds.imgStatus);
        TextView contentText = dialogView.findViewById(ResourceIds.tvContent);

        // Uses the same sign test as the other theme colors: opaque ARGB ints are negative.
        if (app.face.config.AppConfig.changeTheme && app.face.config.AppConfig.changeColor < 0) {
            ((GradientDrawable) okButton.getBackground()).setColor(app.face.config.AppConfig.changeColor);
        }

        if (!warning) {

            iconImage.setImageResource(DrawableIds.ekyc_ic_status_success);
            titleText.setText(StringIds.txt_data);
            contentText.setText(app.face.config.AppConfig.qrCodeResult);
        } else {
            iconImage.setImageResource(DrawableIds.ekyc_ic_warning);
            titleText.setText(StringIds.str_thongBao);
            contentText.setText(StringIds.show_warning_qrcode);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens scanning after both outcomes; onAccept is called only after a successful
                // read.
                readyToScan = true;
                if (!warning) {
                    if (listener != null) {
                        listener.onAccept();
                    }
                }
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        // Not cancelable, so the user has to press OK, which always sets readyToScan again.
        builder.setCancelable(false);
        // Kept in a field so the OK handler can dismiss it.
        resultDialog = builder.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultDialog.show();
    }

    public interface QrDialogListener {
        void onAccept();
    }
}
