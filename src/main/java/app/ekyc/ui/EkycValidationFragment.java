/*
 * Fragment that lays out one result line per eKYC check and fills the lines in as results arrive.
 * onCreateView inflates the layout, and bindViews caches every line and shows or hides the
 * trademark and the front/rear-card row from static AppConfig settings. showFaceMatchResult parses
 * a JSON liveness response and showMaskedFaceResult takes a flag; both post their work to the host
 * activity's UI thread and do nothing when there is no host activity. Card authenticity is written
 * from outside by CardAuthenticityUpdater through the public validCardText. Because every green
 * result bumps the shared static AppConfig.passedChecks, the total depends on which methods run
 * and how often.
 */
package app.ekyc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import app.face.service.FaceApi;
import app.ekyc.res.ColorIds;
import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import com.telviren.innovation.sample.common.DocumentType;
import kyc.model.ApiResponse;
import kyc.model.LivenessResult;

/**
 * Shows the pass or fail outcome of each eKYC check on its own line; each passing check adds one
 * to AppConfig.passedChecks.
 */
public class EkycValidationFragment extends BaseFragment {

    public enum ValidationResult {GOOD, BAD, NONE}

    /**
     * The result lines are public so outside Runnables can set them; they stay null until
     * bindViews runs.
     */
    public TextView frontRearCardText;
    public TextView moNhoeText;
    public TextView qualityIdCardText;
    public TextView qualityIssueDateText;
    public TextView expireCardText;
    public TextView validCardText;
    public TextView validCardNumberText;
    public TextView livenessFaceText;
    public TextView maskedFaceText;
    public TextView eyeOpenText;
    public TextView blurFaceText;
    public LinearLayout frontRearCardLayout;

    public LinearLayout tradeMarkLayout;

    public Gson gson = new Gson();

    public View rootView;

    /**
     * Attaches an empty argument Bundle; the fragment takes its settings from AppConfig, not from
     * arguments.
     */
    public static EkycValidationFragment newInstance() {
        Bundle args = new Bundle();
        EkycValidationFragment fragment = new EkycValidationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run on the inflated root before either show method, because those write to the views
     * cached here.
     */
    public final void bindViews(View view) {
        frontRearCardText = view.findViewById(ResourceIds.tv_front_rear_card);
        moNhoeText = view.findViewById(ResourceIds.tv_mo_nhoe);
        qualityIdCardText = view.findViewById(ResourceIds.tv_quality_id_card);
        qualityIssueDateText = view.findViewById(ResourceIds.tv_quality_issue_date);
        expireCardText = view.findViewById(ResourceIds.tv_expire_card);
        validCardText = view.findViewById(ResourceIds.tv_valid_card);
        validCardNumberText = view.findViewById(ResourceIds.tv_valid_card_number);

        livenessFaceText = view.findViewById(ResourceIds.tv_liveness_face);
        maskedFaceText = view.findViewById(ResourceIds.tv_masked_face);
        eyeOpenText = view.findViewById(ResourceIds.tv_eye_open);
        blurFaceText = view.findViewById(ResourceIds.tv_blur_face);

        tradeMarkLayout = view.findViewById(ResourceIds.llTradeMark);
        frontRearCardLayout = view.findViewById(ResourceIds.llFrontRearCard);

        // With hideTradeMark the trademark keeps its layout space but is hidden (INVISIBLE, not
        // GONE).
        if (!AppConfig.hideTradeMark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            // A custom logo replaces the trademark only when changeTheme is on and a logo is set;
            // otherwise the layout keeps its inflated content and size.
            if (AppConfig.changeTheme &&
                    !ViewUtils.isEmpty(AppConfig.logo)) {
                ViewUtils.loadImage(tradeMarkLayout,
                        getActivity(), AppConfig.logo);
                // The width is taken from AppConfig.widthLogo in dp, so changing that value also
                // resizes the trademark.
                tradeMarkLayout.getLayoutParams().width
                        = ViewUtils.dpToPx(AppConfig.widthLogo);
                tradeMarkLayout.getLayoutParams().height
                        = ViewUtils.dpToPx(AppConfig.heightLogo);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }

        // Passports and driver licenses drop the front/rear row with GONE, and identity and
        // military cards show it; any other document type leaves the row at its inflated
        // visibility.
        if (AppConfig.documentType == DocumentType.PASSPORT.getValue() ||
                AppConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            frontRearCardLayout.setVisibility(View.GONE);
        } else if (AppConfig.documentType == DocumentType.IDENTITY_CARD.getValue() ||
                AppConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            frontRearCardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the raw JSON of a liveness call plus the mask outcome; the JSON is parsed on the UI
     * thread inside the posted Runnable.
     */
    public void showFaceMatchResult(final String json, final boolean maskedResult) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Everything starts as a failure with empty text, so any path that sets
                    // nothing ends with red liveness and eye lines and blank eye and blur texts.
                    boolean result = false, eyeOpenBool = false;
                    String eyeOpenResult = "";
                    String blurFaceResult = "";

                    try {
                        ApiResponse<LivenessResult> faceDetectRes
                                = gson.fromJson(json, new TypeToken<ApiResponse<LivenessResult>>() {}.getType());

                        if (faceDetectRes != null) {
                            // The IDG-00000000 message marks a successful response, and only then
                            // are liveness, eye and blur read.
                            if (faceDetectRes.getMessage() != null && faceDetectRes.getMessage().equals("IDG-00000000")) {
                                try {
                                    // The returned value is unused; the call throws when data is
                                    // null, which sends control to the catch that puts
                                    // cannot_connect_server on the eye and blur lines.
                                    faceDetectRes.getData().getLivenessMsg();
                                    if (faceDetectRes.getData().getLiveness() != null &&
                                            faceDetectRes.getData().getLiveness().equals("success")) {
                                        result = true;
                                    } else {
                                        result = false;
                                    }
                                    // Only the exact values yes and no are mapped; any other eye
                                    // or blur value leaves that text empty, and for the eyes the
                                    // check counts as failed.
                                    if (faceDetectRes.getData().getEyeOpen() != null &&
                                            faceDetectRes.getData().getEyeOpen().equals("yes")) {
                                        eyeOpenBool = true;
                                        eyeOpenResult = getString(StringIds.text_eye_open);
                                    } else if (faceDetectRes.getData().getEyeOpen() != null &&
                                            faceDetectRes.getData().getEyeOpen().equals("no")) {
                                        eyeOpenBool = false;
                                        eyeOpenResult = getString(StringIds.text_eye_close);
                                    }
                                    if (faceDetectRes.getData().getBlurFace() != null &&
                                            faceDetectRes.getData().getBlurFace().equals("yes")) {
                                        blurFaceResult = getString(StringIds.ekyc_rs_yes);
                                    } else if (faceDetectRes.getData().getBlurFace() != null &&
                                            faceDetectRes.getData().getBlurFace().equals("no")) {
                                        blurFaceResult = getString(StringIds.ekyc_rs_no);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    eyeOpenResult = getResources().getString(StringIds.cannot_connect_server);
                                    blurFaceResult = getResources().getString(StringIds.cannot_connect_server);
                                }
                            } else if (faceDetectRes.getMessage() != null) {
                                result = false;
                                try {
                                    // An error code that comes with data shows the server's
                                    // livenessMsg on both the eye and blur lines.
                                    faceDetectRes.getData().getLivenessMsg();
                                    eyeOpenResult = faceDetectRes.getData().getLivenessMsg();
                                    blurFaceResult = faceDetectRes.getData().getLivenessMsg();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Without data, FaceApi.getServerErrorMessage turns the error
                                    // code into text instead.
                                    eyeOpenResult = FaceApi.getServerErrorMessage(getHostActivity(), faceDetectRes.getMessage());
                                    blurFaceResult = eyeOpenResult;
                                }
                            } else {
                                // A response with no message, like a null response below, leaves
                                // every text empty.
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {
                        // A JSON parse failure lands here and shows cannot_connect_server on the
                        // eye and blur lines.
                        e.printStackTrace();
                        eyeOpenResult = getResources().getString(StringIds.cannot_connect_server);
                        blurFaceResult = eyeOpenResult;
                    } finally {
                        // The results are shown on every path, also after a failure
                        if (result && !maskedResult) {
                            // Example: with liveness success, eyes no and maskedResult false, the
                            // liveness line turns green and adds 1, while the eye line turns red
                            // with text_eye_close. With maskedResult true, the liveness line is
                            // red even though the server said success, but eyes yes would still
                            // add 1.
                            livenessFaceText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                            // passedChecks is bumped once for liveness and once more for open
                            // eyes, so a fully passing response adds 2.
                            AppConfig.passedChecks++;
                            livenessFaceText.setText(StringIds.str_hop_le);
                        } else {
                            livenessFaceText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                            livenessFaceText.setText(getResources().getString(StringIds.str_errorCode));
                        }
                        if (eyeOpenBool) {
                            eyeOpenText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                            AppConfig.passedChecks++;
                        } else {
                            eyeOpenText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                        }
                        eyeOpenText.setText(eyeOpenResult);
                        // The blur line gets text only; its color is never set here.
                        blurFaceText.setText(blurFaceResult);
                    }
                }
            });
        }
    }

    /**
     * A false flag shows ekyc_rs_yes in red; true shows ekyc_rs_no in green and adds one to
     * passedChecks.
     */
    public void showMaskedFaceResult(final boolean masked) {
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!masked) {
                        maskedFaceText.setText(StringIds.ekyc_rs_yes);
                        maskedFaceText.setTextColor(getResources().getColor(ColorIds.md_red_600));
                    } else {
                        AppConfig.passedChecks++;
                        maskedFaceText.setText(StringIds.ekyc_rs_no);
                        maskedFaceText.setTextColor(getResources().getColor(ColorIds.md_green_600));
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.fragment_ekyc_validation, container, false);
        bindViews(rootView);
        return rootView;
    }
}
