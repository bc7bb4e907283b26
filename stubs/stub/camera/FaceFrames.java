/*
 * Stand-in for the front camera that the Camera2 face capture (app.ekyc.camera.FaceCaptureScreen) reads through
 * ImageReaders, and for the RenderScript YUV-to-RGB renderer its FrameAnalyzer uses; Robolectric gives neither
 * frames nor a renderer. A run names an image file in the system property camera.face (show(File)), and
 * attach(Activity) does what the device does for the face screen: a front camera in the CameraManager and the
 * preview surface ready. Robolectric shadows, registered in src/test/resources/robolectric.properties:
 * Reader (ImageReader): while a YUV reader has a listener, every ~20 ms a frame of the named picture (scaled to the
 *   reader's size, as YUV_420_888 planes) is handed to it on its handler; a JPEG reader gets one still of the
 *   picture per capture request aimed at its surface.
 * Session (CameraCaptureSessionImpl): capture() also delivers those stills.
 * YuvToRgb / YuvAllocation (ScriptIntrinsicYuvToRGB, Allocation): the NV21 bytes copied in are turned into ARGB
 *   pixels by forEach and written to the bitmap by copyTo.
 */
package stub.camera;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CameraCaptureSession;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public final class FaceFrames {

    /** System property naming the image file the front (face) camera sees. */
    public static final String FACE = "camera.face";

    private static final Map<Surface, Reader> readers = new ConcurrentHashMap<>();

    private FaceFrames() {
    }

    /** Names the image file the face camera sees from now on. */
    public static void show(File picture) {
        System.setProperty(FACE, picture.getAbsolutePath());
    }

    /** A front camera in the CameraManager (once) and the face screen's preview surface ready, as on a device. */
    public static void attach(Activity activity) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (manager.getCameraIdList().length == 0) {
                CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics shadow = Shadow.extract(front);
                shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
                shadowOf(manager).addCamera("1", front);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View view = activity.findViewById(app.ekyc.res.ResourceIds.cameraTextureView);
        if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture texture = new SurfaceTexture(false);
            textureView.setSurfaceTexture(texture);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        }
    }

    /** The named picture filling width x height (centre-cropped), or null when none is named or readable. */
    static Bitmap picture(int width, int height) {
        return CameraStandIn.picture(FACE, width, height);
    }

    /** An Image of a reader: YUV_420_888 planes (Y, U, V, pixel stride 1) or one JPEG plane. */
    static final class Frame extends Image {
        final int format, width, height;
        final Plane[] planes;

        Frame(int format, int width, int height, ByteBuffer... buffers) {
            this.format = format;
            this.width = width;
            this.height = height;
            mIsImageValid = true;
            planes = new Plane[buffers.length];
            for (int i = 0; i < buffers.length; i++) {
                final ByteBuffer buffer = buffers[i];
                final int rowStride = format == ImageFormat.JPEG ? 0 : (i == 0 ? width : width / 2);
                planes[i] = new Plane() {
                    public int getRowStride() { return rowStride; }
                    public int getPixelStride() { return format == ImageFormat.JPEG ? 0 : 1; }
                    public ByteBuffer getBuffer() { return buffer; }
                };
            }
        }

        static Frame yuv(Bitmap picture) {
            int w = picture.getWidth(), h = picture.getHeight();
            int[] argb = new int[w * h];
            picture.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] y = new byte[w * h], u = new byte[(w / 2) * (h / 2)], v = new byte[(w / 2) * (h / 2)];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int p = argb[j * w + i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                    y[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if (j % 2 == 0 && i % 2 == 0) {
                        u[(j / 2) * (w / 2) + i / 2] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        v[(j / 2) * (w / 2) + i / 2] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            // The planes wrap heap arrays, so hasArray() is true, unlike the direct buffers of an
            // Android Image.
            return new Frame(ImageFormat.YUV_420_888, w, h, ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v));
        }

        public int getFormat() { return format; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        /**
         * A new value at each call; an Android Image keeps one capture timestamp.
         */
        public long getTimestamp() { return System.nanoTime(); }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return planes; }
        /**
         * Closing frees nothing and leaves the planes readable; an Android Image throws
         * IllegalStateException when used after close.
         */
        public void close() { }
    }

    static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @RealObject ImageReader reader;
        volatile boolean closed;
        volatile Image next;
        ImageReader.OnImageAvailableListener listener;
        Handler handler;

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            reflector(ReaderReflector.class, reader).setOnImageAvailableListener(listener, handler);
            this.listener = listener;
            this.handler = handler;
            readers.put(reader.getSurface(), this);
            if (listener != null && handler != null && reader.getImageFormat() == ImageFormat.YUV_420_888) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (closed || Reader.this.listener == null) {
                            return;
                        }
                        Bitmap picture = picture(reader.getWidth(), reader.getHeight());
                        if (picture != null) {
                            next = Frame.yuv(picture);
                            Reader.this.listener.onImageAvailable(reader);
                        }
                        // The pause holds the handler's thread for 20 ms at every frame, which a
                        // device's frame delivery does not do.
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (!closed) {
                            Reader.this.handler.post(this);
                        }
                    }
                });
            }
        }

        /** One still of the named picture, as a JPEG of the reader's size, to the reader's listener. */
        void deliverStill() {
            if (handler == null || listener == null) {
                return;
            }
            handler.post(() -> {
                Bitmap picture = picture(reader.getWidth(), reader.getHeight());
                if (closed || picture == null) {
                    return;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Quality is fixed at 90, the request's JPEG_QUALITY and JPEG_ORIENTATION are
                // ignored, and the JPEG has no EXIF.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                next = new Frame(ImageFormat.JPEG, reader.getWidth(), reader.getHeight(), ByteBuffer.wrap(jpeg.toByteArray()));
                listener.onImageAvailable(reader);
            });
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image image = next;
            next = null;
            return image;
        }

        @Implementation
        protected Image acquireNextImage() {
            return acquireLatestImage();
        }

        @Override
        @Implementation
        protected void close() {
            closed = true;
            readers.values().remove(this);
            super.close();
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Override
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            int id = super.capture(request, callback, handler);
            for (Surface target : request.getTargets()) {
                Reader reader = readers.get(target);
                // Only JPEG readers get a still; a YUV target of the request gets no image, while
                // a device fills every target.
                if (reader != null && reader.reader.getImageFormat() == ImageFormat.JPEG) {
                    reader.deliverStill();
                }
            }
            return id;
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class YuvToRgb {
        Allocation input;

        @Implementation
        protected void setInput(Allocation ain) {
            input = ain;
        }

        /** NV21 (all Y, then interleaved V/U) of the input into ARGB pixels of the output's size. */
        @Implementation
        protected void forEach(Allocation aout) {
            YuvAllocation in = Shadow.extract(input);
            YuvAllocation out = Shadow.extract(aout);
            int w = aout.getType().getX(), h = aout.getType().getY();
            byte[] nv21 = in.bytes;
            if (nv21 == null || nv21.length < w * h * 3 / 2) {
                return;
            }
            int[] argb = new int[w * h];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    int y = (nv21[j * w + i] & 0xff) - 16;
                    int uv = w * h + (j / 2) * w + (i / 2) * 2;
                    int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                    int c = 298 * Math.max(0, y);
                    argb[j * w + i] = 0xff000000 | clamp((c + 409 * v + 128) >> 8) << 16
                            | clamp((c - 100 * u - 208 * v + 128) >> 8) << 8 | clamp((c + 516 * u + 128) >> 8);
                }
            }
            out.pixels = argb;
            out.width = w;
            out.height = h;
        }
    }

    @Implements(Allocation.class)
    public static class YuvAllocation {
        byte[] bytes;
        int[] pixels;
        int width, height;

        @Implementation
        protected void copyFrom(byte[] d) {
            bytes = d.clone();
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            // A bitmap of another size is left unchanged, where Android's Allocation throws
            // RSIllegalArgumentException.
            if (pixels != null && b.getWidth() == width && b.getHeight() == height) {
                b.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        }
    }

    @ForType(ImageReader.class)
    interface ReaderReflector {
        @Direct
        void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler);
    }
}
