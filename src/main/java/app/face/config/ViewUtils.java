package app.face.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Small static helpers of the SDK screens: text and bitmap checks, sizes, the trademark logo, the
 * camera choice, and the checks on an OCR reply.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    // Warning codes of an OCR reply, one per check below.
    static final String CODE_ID_EDIT = "id_edit";
    static final String CODE_ID_NOT_VALID = "id_not_valid";
    static final String CODE_DOB_MISMATCH = "id_not_match_dob";
    static final String CODE_GENDER_MISMATCH = "id_not_match_gender";
    static final String CODE_POST_CODE_MISMATCH = "id_not_match_post_code";
    static final String CODE_INVALID_DOB = "invalid_dob";
    /**
     * Not one of the id-number warnings, so isSkipCheck ignores it; only checkWarning reads it.
     */
    static final String CODE_DOCUMENT_PHOTO = "document_photo";

    /**
     * Null and "" count as empty; whitespace-only text does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The one camera choice of the SDK: true means the Camera2 screens are used, false the
     * Camera1 ones.
     */
    public static boolean isCamera2Supported() {
        // Camera2 arrived with Lollipop (API 21); below it the Camera1 screens run.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can give null; that is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means no active network. Connecting but not yet connected also counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNullOrRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isAnyNullOrRecycled(Bitmap first, Bitmap second) {
        return isNullOrRecycled(first) || isNullOrRecycled(second);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's; e.g. 16 dp at density 2.75 gives 44
        // px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows the image named by path (an app asset such as "logo.png", or a file path) in the
     * view: as its picture for an ImageView, else as its background. An unreadable image leaves
     * the view as it is.
     */
    public static void loadImage(View view, Context context, String path) {
        if (view == null || isEmpty(path)) {
            return;
        }
        Bitmap bitmap = null;
        // A file on disk wins over an asset with the same name.
        if (new File(path).isFile()) {
            // decodeFile gives null rather than throwing on an unreadable file.
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try (InputStream in = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing asset is logged, and then the null bitmap leaves the view unchanged.
                logException(e);
            }
        }
        if (bitmap == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // Any other view gets the bitmap as its background, stretched to the view's bounds.
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into "null" text before it reaches the log.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static boolean isEmulator() {
        // Any one of these build-property matches is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static String formatDate(Date date) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Reads a list of scores written as text, e.g. "[0.99, 0.98]". Gives a mutable ArrayList; an
     * empty or null text gives an empty list.
     */
    public static ArrayList<Float> parseFloatList(String text) {
        ArrayList<Float> scores = new ArrayList<>();
        if (isEmpty(text)) {
            return scores;
        }
        // Brackets anywhere are removed, then the text is split on commas; e.g. "[0.99, ,0.98]"
        // gives [0.99, 0.98].
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            String value = part.trim();
            if (!value.isEmpty()) {
                // A part that is not a number throws NumberFormatException out of this method.
                scores.add(Float.parseFloat(value));
            }
        }
        return scores;
    }

    /**
     * True when every score reaches AppConfig.matchThreshold.
     */
    public static boolean areScoresValid(List<Float> scores) {
        // A null or empty list fails, so having no scores never counts as a match.
        if (scores == null || scores.isEmpty()) {
            return false;
        }
        for (Float score : scores) {
            // The float is widened to double. A score equal to the threshold passes; e.g. 0.93
            // passes at 0.93 and 0.9299 fails.
            if (score == null || score < AppConfig.matchThreshold) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the OCR reply carries none of the id-number warnings, so the id number stands as
     * read and the other id checks are skipped.
     */
    public static boolean isSkipCheck(String ocrJson) {
        Set<String> codes = warningCodes(ocrJson);
        // An empty or unreadable reply yields no codes, so this returns true for it.
        return !codes.contains(CODE_ID_EDIT) && !codes.contains(CODE_ID_NOT_VALID)
                && !codes.contains(CODE_DOB_MISMATCH) && !codes.contains(CODE_GENDER_MISMATCH)
                && !codes.contains(CODE_POST_CODE_MISMATCH) && !codes.contains(CODE_INVALID_DOB);
    }

    public static boolean isIdEditRequired(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_ID_EDIT);
    }

    public static boolean isIdNotValid(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_ID_NOT_VALID);
    }

    public static boolean isDobMismatch(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_DOB_MISMATCH);
    }

    public static boolean isGenderMismatch(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_GENDER_MISMATCH);
    }

    public static boolean isPostCodeMismatch(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_POST_CODE_MISMATCH);
    }

    public static boolean isInvalidDob(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_INVALID_DOB);
    }

    /**
     * True when the OCR reply says the document is a photo of a document.
     */
    public static boolean checkWarning(String ocrJson) {
        return warningCodes(ocrJson).contains(CODE_DOCUMENT_PHOTO);
    }

    /**
     * Codes found in the reply's "errors" and in its object's "warning" and "warning_msg" lists.
     */
    private static Set<String> warningCodes(String ocrJson) {
        Set<String> codes = new HashSet<>();
        // For a null or empty reply every is-check is false and isSkipCheck is true.
        if (isEmpty(ocrJson)) {
            return codes;
        }
        try {
            JSONObject reply = new JSONObject(ocrJson);
            // The top-level "errors" list is read even when "object" is missing.
            addCodes(codes, reply.optJSONArray("errors"));
            JSONObject data = reply.optJSONObject("object");
            if (data != null) {
                addCodes(codes, data.optJSONArray("warning"));
                addCodes(codes, data.optJSONArray("warning_msg"));
            }
        } catch (JSONException e) {
            // Malformed JSON fails in the constructor, before any code is added, so an empty set
            // is returned.
            logException(e);
        }
        return codes;
    }

    private static void addCodes(Set<String> codes, JSONArray list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // Entries with no value are skipped.
            String code = list.optString(i, null);
            if (code != null) {
                // Trimmed and lowercased so " ID_Edit " matches "id_edit"; Locale.US avoids locale
                // case rules such as the Turkish dotless i.
                codes.add(code.trim().toLowerCase(Locale.US));
            }
        }
    }
}
