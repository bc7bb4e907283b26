/*
 * Stand-in for the device camera: Robolectric's camera shadows give no picture, so a run names an image file and the
 * shadows beside this class (ShadowPicturePreview for the TextureView preview the Camera2 and Camera1 card cameras
 * read, ShadowPictureCamera for Camera1 takePicture) hand it to the app's own capture code. The file is read anew at
 * every capture, so a run can name another file between captures (front, rear, portrait). cameras(Activity) gives the
 * Camera2 document camera a back and a front camera and its preview surface, so that it opens the camera it asks for.
 */
package stub.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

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

    /** The picture named by {@link #PICTURE} filling width x height as an NV21 frame (a Camera1 preview frame), or null. */
    public static byte[] nv21(int width, int height) {
        Bitmap frame = picture(width, height);
        if (frame == null) {
            return null;
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = frame.getPixel(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                nv21[y * width + x] = (byte) Math.min(255, Math.max(0, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) Math.min(255, Math.max(0, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                    nv21[uv + 1] = (byte) Math.min(255, Math.max(0, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                }
            }
        }
        return nv21;
    }

    /**
     * Tells every SurfaceView under root with surface callbacks that its surface exists and has the view's size, as a
     * device does once the view is on screen (Robolectric's holder has no surface), so a Camera1 preview that waits for
     * it (the ZXing scanner view's) starts. Gives the number of views told.
     */
    public static int showSurfaces(View root) {
        int told = 0;
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder();
            Surface surface;
            try {
                surface = Surface.class.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            SurfaceHolder shown = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(shown);
                callback.surfaceChanged(shown, PixelFormat.OPAQUE, root.getWidth(), root.getHeight());
                told = 1;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                told += showSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
        return told;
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

    /**
     * What a device gives the Camera2 document camera (app.ekyc.ui.Camera2Fragment): a back camera "0" and a front
     * camera "1" in the CameraManager (when it has none yet), and the preview surface of the activity's document
     * camera ready, so that the camera asked for opens.
     */
    public static void cameras(Activity activity) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (manager.getCameraIdList().length == 0) {
                shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
                shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        View view = activity.findViewById(app.ekyc.res.ResourceIds.texture);
        if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
            TextureView preview = (TextureView) view;
            SurfaceTexture texture = new SurfaceTexture(false);
            preview.setSurfaceTexture(texture);
            if (preview.getSurfaceTextureListener() != null) {
                preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    private static CameraCharacteristics camera(int lensFacing) {
        // Only the lens facing is set: keys such as SCALER_STREAM_CONFIGURATION_MAP and
        // SENSOR_ORIENTATION give null, while a device always reports them.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, lensFacing);
        return characteristics;
    }
}
