package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.telviren.innovation.sample.R;

public class MaterialThemeOverlay {
    /**
     * Index order matters: slot 0 reads android:theme and slot 1 reads the app theme attribute,
     * and obtainAndroidThemeOverlayId relies on these positions.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
        int themeResAttr = array.getResourceId(0, 0);
        int theme = array.getResourceId(1, 0);
        array.recycle();
        // A resource id of 0 means the attribute was not set, so android:theme wins whenever both
        // are present.
        return themeResAttr != 0 ? themeResAttr : theme;
    }

    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int materialThemeOverlay = array.getResourceId(0, 0);
        array.recycle();
        return materialThemeOverlay;
    }

    // Wraps the context in the material theme overlay unless it already carries that overlay.
    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        // True only when the context is already a ContextThemeWrapper carrying this same overlay id; in that case
        // the context is returned unwrapped.
        boolean contextHasOverlay = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        if (themeOverlayId != 0) {
            if (!contextHasOverlay) {
                Context wrappedContext = new ContextThemeWrapper(context, themeOverlayId);
                int themeResId = obtainAndroidThemeOverlayId(context, attrs);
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
