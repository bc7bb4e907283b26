package app.resources.dimen;

import com.telviren.innovation.sample.R;

/**
 * Theme attributes read by com.google.android.material.theme.a.a; the values are the app's
 * generated R.attr ones.
 */
public final class b {
    public static final int theme = R.attr.theme;
    public static final int materialThemeOverlay = R.attr.materialThemeOverlay;
}
