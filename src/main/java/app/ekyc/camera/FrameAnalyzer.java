/*
 * Turns each camera preview frame into an upright RGB bitmap, runs face detection on it, and
 * counts consecutive good fits on the shared host screen. The YUV_420_888 planes are packed into
 * an NV21 byte array, which the converter's RenderScript intrinsic renders into
 * host.previewBitmap. That bitmap is then rotated, mirrored and cropped according to the capture
 * mode. Analysis is switched off on the host while each result is handled on the UI thread, and
 * that handler either submits captures, starts a still capture, or turns analysis back on. Frames
 * that arrive while analysis is off are closed unused.
 */
package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Type;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.face.config.YuvConverter;

public class FrameAnalyzer implements ImageReader.OnImageAvailableListener {
    public final FaceCaptureScreen host;
    public final YuvConverter yuvConverter;

    public FrameAnalyzer(FaceCaptureScreen host, YuvConverter yuvConverter) {
        this.host = host;
        this.yuvConverter = yuvConverter;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {

        Image image = reader.acquireLatestImage();
        if (image == null) return;
        long timestamp = image.getTimestamp();
        Log.d(host.logTag, "Preview image available: " + timestamp);

        // Every acquired image must be closed to free its slot in the reader, including when
        // analysis is off.
        if (!host.analysisEnabled) {
            image.close();
            return;
        }

        image.setCropRect(host.cropRect);

        // The bitmap here and the NV21 buffer below are sized from the first analyzed frame's crop
        // and then reused, so later frames are expected to keep that crop size.
        if (host.previewBitmap == null || host.previewBitmap.isRecycled()) {
            host.previewBitmap = Bitmap.createBitmap(
                    image.getCropRect().width(), image.getCropRect().height(), Bitmap.Config.ARGB_8888);
        }

        YuvConverter yuv = yuvConverter;
        Bitmap output = host.previewBitmap;
        byte[] bytes = yuv.yuvBytes;
        // NV21 takes 12 bits per pixel: a full Y plane plus quarter-size interleaved chroma. For
        // example, a 640x480 crop gives 307200 pixels and 460800 bytes.
        if (bytes == null || bytes.length == 0) {
            yuv.pixelCount = image.getCropRect().width() * image.getCropRect().height();
            int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888);
            yuv.yuvBytes = new byte[(yuv.pixelCount * bitsPerPixel) / 8];
        }

        bytes = yuv.yuvBytes;
        assert image.getFormat() == ImageFormat.YUV_420_888;
        int offset = 0;
        int outputStride = 1;
        Rect crop = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();

        // The Y plane is copied from offset 0. NV21 stores chroma as V,U pairs after the luma, so
        // U (plane 1) fills odd slots from pixelCount+1 and V (plane 2) fills even slots from
        // pixelCount, each 2 apart.
        for (int i = 0; i < planes.length; ++i) {
            Image.Plane plane = planes[i];
            if (i == 0) {
                outputStride = 1;
                offset = 0;
            } else {
                if (i == 1) {
                    outputStride = 2;
                    offset = yuv.pixelCount + 1;
                } else if (i == 2) {
                    outputStride = 2;
                    offset = yuv.pixelCount;
                } else {
                    break;
                }
            }

            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            Rect planeCrop = null;
            if (i == 0) {
                planeCrop = crop;
            } else {
                // Chroma is subsampled by two in both directions, so a 640x480 crop at (0,0) reads
                // a 320x240 region here.
                planeCrop = new Rect(crop.left / 2, crop.top / 2, crop.right / 2, crop.bottom / 2);
            }

            int planeWidth = planeCrop.width();
            int planeHeight = planeCrop.height();
            byte[] rowData = new byte[plane.getRowStride()];

            int rowLength;
            // This is the bytes one row spans in the buffer: e.g. planeWidth=320 with pixelStride 2
            // spans 639 bytes, so reading never runs past the last sample of the final row.
            if (pixelStride == 1 && outputStride == 1) {
                rowLength = planeWidth;
            } else {
                rowLength = (planeWidth - 1) * pixelStride + 1;
            }

            // Each row starts at its own rowStride multiple, because padding may follow a row's
            // samples; rows are therefore addressed by stride and not read back to back.
            for (int row = 0; row < planeHeight; ++row) {
                ((Buffer) buffer).position((planeCrop.top + row) * rowStride + planeCrop.left * pixelStride);
                // The direct copy serves only a packed Y plane. Any other plane is read into
                // rowData, and every pixelStride-th byte is spread out by outputStride.
                if (pixelStride == 1 && outputStride == 1) {
                    buffer.get(bytes, offset, rowLength);
                    offset += rowLength;
                } else {
                    buffer.get(rowData, 0, rowLength);

                    for (int col = 0; col < planeWidth; ++col) {
                        bytes[offset] = rowData[col * pixelStride];
                        offset += outputStride;
                    }
                }
            }
        }

        // Both allocations are created lazily once. outputAlloc stays bound to the first output
        // bitmap, so it relies on host.previewBitmap remaining that same object.
        if (yuv.inputAlloc == null) {
            Type.Builder yuvType = new Type.Builder(yuv.renderScript,
                    Element.YUV(yuv.renderScript))
                    .setYuvFormat(ImageFormat.NV21);
            yuv.inputAlloc = Allocation.createSized(yuv.renderScript,
                    yuvType.create().getElement(), yuv.yuvBytes.length);
        }

        if (yuv.outputAlloc == null) {
            yuv.outputAlloc = Allocation.createFromBitmap(yuv.renderScript, output);
        }

        // Copies the NV21 bytes in, runs the YUV-to-RGB intrinsic over the output, and copies the
        // RGB back into previewBitmap; the image can be closed after this because its planes are
        // no longer read.
        yuv.inputAlloc.copyFrom(yuv.yuvBytes);
        yuv.yuvToRgb.setInput(yuv.inputAlloc);
        yuv.yuvToRgb.forEach(yuv.outputAlloc);
        yuv.outputAlloc.copyTo(output);
        image.close();
        // Rotation is applied first and x is then scaled by mirrorScale, so a value of -1 mirrors
        // the already rotated frame left to right.
        Matrix matrix = new Matrix();
        matrix.postRotate(host.rotationDegrees);
        matrix.postScale(host.mirrorScale, 1);
        Bitmap original = Bitmap.createBitmap(
                host.previewBitmap, 0, 0,
                host.previewBitmap.getWidth(), host.previewBitmap.getHeight(),
                matrix, true
        );

        Bitmap cropped;
        // Mode 0 crops to faceCrop and mode 1 to ovalCrop, both in unrotated bitmap coordinates
        // before the rotate/mirror matrix is applied; any other mode uses the whole rotated frame.
        switch (host.captureMode) {
            case 0:
                cropped = Bitmap.createBitmap(host.previewBitmap,
                        host.faceCrop.left, host.faceCrop.top,
                        host.faceCrop.width(), host.faceCrop.height(),
                        matrix, true);
                break;
            case 1:
                cropped = Bitmap.createBitmap(host.previewBitmap,
                        host.ovalCrop.left, host.ovalCrop.top,
                        host.ovalCrop.width(), host.ovalCrop.height(),
                        matrix, true);
                break;
            default:
                cropped = original;
                break;
        }

        // Only FIT advances the counter; any other status resets it to 0, so it counts consecutive
        // fitting frames.
        Utils.FaceStatus status = Face3DWrapper.detect(cropped);

        if (status == Utils.FaceStatus.FIT) {
            host.fitCount++;
        } else {
            host.fitCount = 0;
        }
        FaceCaptureScreen.setAnalyzing(host, false);

        host.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TIME_EXCEED ends the session: captures are submitted, the listener is not told,
                // and analysis is left off.
                if (status == Utils.FaceStatus.TIME_EXCEED) {
                    FaceCaptureScreen.submitCaptures(host);
                    return;
                }
                if (host.faceListener != null) {
                    host.faceListener.onFaceDetected(status);
                }
                // At four consecutive fits capture is triggered and analysis stays off; the
                // still is taken on a separate thread. Otherwise analysis is re-enabled for the next
                // frame.
                if (host.fitCount >= 4) {
                    Face3DWrapper.notifyCapture(Face3DWrapper.nativeHandle);
                    host.fitCount = 0;
                    new Thread(new StillCaptureTask(host)).start();
                } else {
                    FaceCaptureScreen.setAnalyzing(host, true);
                }
            }
        });

        // Both bitmaps are freed right after posting, since the posted callback uses only status
        // and the host. In the default mode both names point to the same bitmap.
        cropped.recycle();
        original.recycle();
    }
}
