/*
 * Stand-in for the native face library face3d-native behind ai.icenter.face3d.native_lib.Face3DWrapper, which can't be
 * had here: a Robolectric shadow of its native methods, registered for AppHost and the tests in
 * src/test/resources/robolectric.properties (with the package among the instrumented ones). System.loadLibrary has
 * nothing to load, so the shadow counts the library as loaded and lets the wrapper's own loadNative run init.
 * init gives a non-zero handle. Per frame, process works the state out from the frame it is given: NO_FACE on a blank
 * frame (no contrast), FIT on any other, and TIME_EXCEED once the far and near captures are in (two notifyCapture
 * calls) or the scan has taken more frames than the config's value. get3DScan gives the mean brightness of a 4x4 grid
 * of the last frame; deInit takes any handle.
 */
package stub.face3d;

import static org.robolectric.util.reflector.Reflector.reflector;

import ai.icenter.face3d.native_lib.Face3DConfig;
import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(value = Face3DWrapper.class, isInAndroidSdk = false)
public class ShadowFace3DWrapper {

    /** Below this spread of brightness (0-255) a frame is taken as blank. */
    private static final double BLANK_SPREAD = 8.0;

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Scan> scans = new ConcurrentHashMap<>();

    private static final class Scan {
        final int frameLimit;
        int frames;
        int captures;
        float[] grid = new float[16];

        Scan(int frameLimit) {
            this.frameLimit = frameLimit;
        }
    }

    @Implementation
    protected static void loadNative() {
        Face3DWrapper.libraryLoaded = true;
        reflector(WrapperReflector.class).loadNative();
    }

    @Implementation
    protected static long init(Context ctx, Face3DConfig config) {
        long handle = handles.incrementAndGet();
        scans.put(handle, new Scan(config != null && config.value > 0 ? config.value : 120));
        return handle;
    }

    @Implementation
    protected static int process(long ptr, Bitmap bitmap) {
        Scan scan = scans.get(ptr);
        if (scan == null || bitmap == null || bitmap.isRecycled()) {
            return Utils.FaceStatus.INVALID.code;
        }
        synchronized (scan) {
            scan.frames++;
            if (scan.captures >= 2 || scan.frames > scan.frameLimit) {
                return Utils.FaceStatus.TIME_EXCEED.code;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            double sum = 0, sumSq = 0;
            float[] grid = new float[16];
            int[] counts = new int[16];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = pixels[y * w + x];
                    double lum = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
                    sum += lum;
                    sumSq += lum * lum;
                    int cell = (y * 4 / h) * 4 + x * 4 / w;
                    grid[cell] += lum;
                    counts[cell]++;
                }
            }
            int n = Math.max(1, w * h);
            double spread = Math.sqrt(Math.max(0, sumSq / n - (sum / n) * (sum / n)));
            if (spread < BLANK_SPREAD) {
                return Utils.FaceStatus.NO_FACE.code;
            }
            for (int i = 0; i < 16; i++) {
                grid[i] = counts[i] == 0 ? 0 : grid[i] / counts[i];
            }
            scan.grid = grid;
            return Utils.FaceStatus.FIT.code;
        }
    }

    @Implementation
    protected static void notifyCapture(long ptr) {
        Scan scan = scans.get(ptr);
        if (scan != null) {
            synchronized (scan) {
                scan.captures++;
            }
        }
    }

    @Implementation
    protected static float[] get3DScan(long ptr) {
        Scan scan = scans.get(ptr);
        return scan == null ? new float[0] : scan.grid.clone();
    }

    @Implementation
    protected static void deInit(long ptr) {
        scans.remove(ptr);
    }

    @Resetter
    public static void reset() {
        scans.clear();
    }

    @ForType(Face3DWrapper.class)
    interface WrapperReflector {
        @Static
        @Direct
        void loadNative();
    }
}
