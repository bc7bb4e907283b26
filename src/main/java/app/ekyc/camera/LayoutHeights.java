package app.ekyc.camera;

/**
 * Heights in pixels of the three stacked sections of the oval screen: above the camera, the
 * camera itself and below it.
 */
public class LayoutHeights {
    public int topMargin;
    public int cameraHeight;
    public int bottomMargin;

    /**
     * Values are stored unchecked; applyLayoutHeights copies each one straight into a section's
     * layout height in pixels.
     */
    public LayoutHeights(int topMargin, int cameraHeight, int bottomMargin) {
        this.topMargin = topMargin;
        this.cameraHeight = cameraHeight;
        this.bottomMargin = bottomMargin;
    }
}
