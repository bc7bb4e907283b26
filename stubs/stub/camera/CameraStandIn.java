/*
 * Stand-in for the device camera: Robolectric's camera shadows give no picture, so a run names an image file and the
 * shadows beside this class (ShadowPicturePreview for the TextureView preview the Camera2 and Camera1 card cameras
 * read, ShadowPictureCamera for Camera1 takePicture) hand it to the app's own capture code. The file is read anew at
 * every capture, so a run can name another file between captures (front, rear, portrait).
 */
package stub.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CameraStandIn {

    /** System property naming the image file the document/portrait camera shows. */
    public static final String PICTURE = "camera.picture";

    private CameraStandIn() {
    }

    /** Names the image file the camera shows from now on (sets {@link #PICTURE}). */
    public static void show(File picture) {
        System.setProperty(PICTURE, picture.getAbsolutePath());
    }

    /** The picture named by {@link #PICTURE} filling width x height (centre-cropped, as a preview fills its view), or null. */
    public static Bitmap picture(int width, int height) {
        return picture(PICTURE, width, height);
    }

    /** The picture of the file that the system property {@code property} names, filling width x height, or null. */
    public static Bitmap picture(String property, int width, int height) {
        byte[] bytes = bytes(property);
        Bitmap source = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.round(width / scale);
        int cropHeight = Math.round(height / scale);
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), null);
        return frame;
    }

    /** The bytes of the file that {@code property} names (a JPEG as a camera delivers it), or null. */
    public static byte[] bytes(String property) {
        String path = System.getProperty(property);
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
