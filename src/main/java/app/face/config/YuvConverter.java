package app.face.config;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

/**
 * Buffers and RenderScript objects that turn one NV21 frame into an ARGB bitmap. The byte array
 * and the allocations are made on the first frame and reused for every later frame.
 */
public class YuvConverter {
    public byte[] yuvBytes;
    /**
     * yuvBytes and pixelCount fit the first frame; later frames reuse them only while the size
     * stays the same.
     */
    public int pixelCount;
    public final RenderScript renderScript;
    public final ScriptIntrinsicYuvToRGB yuvToRgb;
    public Allocation inputAlloc;
    public Allocation outputAlloc;

    public YuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        // U8_4 gives four bytes per pixel, the layout an ARGB_8888 bitmap is copied from.
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }
}
