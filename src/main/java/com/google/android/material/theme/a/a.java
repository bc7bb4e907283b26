package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.telviren.innovation.sample.R;

public class a {
    /**
     * Index order matters: slot 0 reads android:theme and slot 1 reads the app theme attribute,
     * and method a relies on these positions.
     */
    private static final int[] a = {android.R.attr.theme, R.attr.theme};
    private static final int[] b_3 = {R.attr.materialThemeOverlay};

    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, a);
        int themeResAttr = array.getResourceId(0, 0);
        int theme = array.getResourceId(1, 0);
        array.recycle();
        // A resource id of 0 means the attribute was not set, so android:theme wins whenever both
        // are present.
        return themeResAttr != 0 ? themeResAttr : theme;
    }

    private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, b_3, defStyleAttr, defStyleRes);
        int materialThemeOverlay = a.getResourceId(0, 0);
        a.recycle();
        return materialThemeOverlay;
    }

    // Wraps the context in the material theme overlay unless it already carries that overlay.
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlayId = b(context, attrs, defStyleAttr, defStyleRes);
        // True only when the context is already a ContextThemeWrapper carrying this same overlay id; in that case
        // the context is returned unwrapped.
        boolean createNewContext = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        if (themeOverlayId != 0) {
            if (!createNewContext) {
                Context wrappedContext = new ContextThemeWrapper(context, themeOverlayId);
                int themeResId = a(context, attrs);
                if (themeResId != 0) {
                    // The view's own theme is applied on top of the overlay with force=true, so
                    // its values override the overlay's for the same attributes.
                    wrappedContext.getTheme().applyStyle(themeResId, true);
                }
                return wrappedContext;
            }
        }
        return context;
    }
}
