/*
 * Orders camera sizes by ascending height; the constructor ignores its screen argument.
 */
package app.ekyc.camera;

import android.util.Size;

import java.util.Comparator;

public class SizeHeightComparator implements Comparator<Size> {
    @Override
    public int compare(Size e1, Size e2) {
        return e1.getHeight() - e2.getHeight();
    }

    public SizeHeightComparator(FaceCaptureScreen host) {
    }
}
