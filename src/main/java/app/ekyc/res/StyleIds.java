package app.ekyc.res;

import com.telviren.innovation.sample.R;

/**
 * Id mapping to styles.xml in values. The values are the generated R's, so they follow the built resource table.
 */
public final class StyleIds {
    /**
     * The style must exist in values, or this reference fails at build time.
     */
    public static final int AlertDialogCustom = R.style.AlertDialogCustom;

    private StyleIds() {
    }
}
