/*
 * Gathers input checks and small helpers for the sample screens. Text, network and OCR-reply
 * checks pass straight to ViewUtils, so the sample and the SDK judge inputs the same way, and a
 * change there changes both. The email, phone, keyboard and field-list helpers work on their own.
 * The class keeps no state.
 */
package com.telviren.innovation.sample.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;

import app.face.config.ViewUtils;
import com.telviren.innovation.sample.R;

/**
 * Input checks and small helpers of the sample screens. The checks it shares with the SDK are the
 * SDK's ViewUtils ones.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return ViewUtils.isEmpty(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ViewUtils.isNetworkAvailable(context);
    }

    public static boolean isKitkatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token that
            // hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A Vietnamese phone number: 0 or +84, then 9 or 10 digits.
     */
    public static boolean isValidPhone(String phone) {
        // For example, 0912345678 and +84912345678 pass. 84912345678 fails because it lacks the
        // leading 0 or +84, and 091234567 fails with only 8 digits after the 0.
        return !isEmpty(phone) && phone.matches("^(\\+84|0)\\d{9,10}$");
    }

    /**
     * Fields of work offered at registration; item 0 is the "nothing chosen" entry.
     */
    public static ArrayList<String> getFieldList(Context context) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list; callers can then
        // add or remove items.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.field_list)));
    }

    /**
     * Each OCR check parses the JSON again on every call. A null, empty or unparsable reply yields
     * no codes, so isSkipCheck gives true and every other check gives false.
     */
    public static boolean checkWarning(String ocrJson) {
        return ViewUtils.checkWarning(ocrJson);
    }

    public static boolean isSkipCheck(String ocrJson) {
        return ViewUtils.isSkipCheck(ocrJson);
    }

    public static boolean isIdEditRequired(String ocrJson) {
        return ViewUtils.isIdEditRequired(ocrJson);
    }

    public static boolean isIdNotValid(String ocrJson) {
        return ViewUtils.isIdNotValid(ocrJson);
    }

    public static boolean isDobMismatch(String ocrJson) {
        return ViewUtils.isDobMismatch(ocrJson);
    }

    public static boolean isGenderMismatch(String ocrJson) {
        return ViewUtils.isGenderMismatch(ocrJson);
    }

    public static boolean isPostCodeMismatch(String ocrJson) {
        return ViewUtils.isPostCodeMismatch(ocrJson);
    }

    public static boolean isInvalidDob(String ocrJson) {
        return ViewUtils.isInvalidDob(ocrJson);
    }
}
