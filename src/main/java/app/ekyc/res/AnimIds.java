package app.ekyc.res;

import com.telviren.innovation.sample.R;

/**
 * Id mapping to the fragment transition animations. The values are the generated R's, so they follow the built resource table.
 */
public final class AnimIds {
    /**
     * R ids can change between builds, so these values should not be stored.
     */
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;

    private AnimIds() {
    }
}
