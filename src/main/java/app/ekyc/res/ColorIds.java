package app.ekyc.res;

import com.telviren.innovation.sample.R;

/**
 * Id mapping to colors.xml in values. The values are the generated R's, so they follow the built resource table.
 */
public final class ColorIds {
    /**
     * These are resource ids, not ARGB values. Resolve them through getResources().getColor, as
     * AddFaceResultRunnable does, before setting a color.
     */
    public static final int md_black = R.color.md_black;
    public static final int md_blue = R.color.md_blue;
    public static final int md_green_600 = R.color.md_green_600;
    public static final int md_red_600 = R.color.md_red_600;
    public static final int md_white = R.color.md_white;
    public static final int md_yellow_600 = R.color.md_yellow_600;
    public static final int transparent = R.color.transparent;

    private ColorIds() {
    }
}
