package app.face.config;

/**
 * Preview sizes of the face camera. The QVGA pair is rewritten from the measured view (height =
 * view width, width = 4:3 of it); the HD pair is the still size.
 */
public class PreviewSize {
    /**
     * Defaults only. For example, a view 720 px wide gives 960 x 720.
     */
    public static int previewWidthQvga = 320;
    public static int previewHeightQvga = 240;
    public static int previewWidthHd = 1280;
    public static int previewHeightHd = 720;
}
