/*
 * Handles each camera preview frame. It converts the raw frame to a bitmap through JPEG, rotates
 * and mirrors it, crops the box for the owner's capture mode and runs the native detector on the
 * result. The status updates the owner's fit counter. On the UI thread it then either submits
 * results on timeout, or forwards guidance and starts a capture after four fits in a row, or
 * re-enables preview.
 */
package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Face3DWrapper;
import ai.icenter.face3d.native_lib.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class PreviewFrameCallback implements Camera.PreviewCallback {
    public final FaceCameraFragment owner;

    public PreviewFrameCallback(FaceCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters param = camera.getParameters();
        final int width = param.getPreviewSize().width, height = param.getPreviewSize().height;
        Log.d(this.owner.logTag, "onPreviewFrame: " + width + "x" + height);
        // The YUV data is compressed to JPEG at quality 50 and decoded back, giving a bitmap of
        // the full preview size.
        YuvImage image = new YuvImage(data, param.getPreviewFormat(), width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 50, stream);
        byte[] dataArray = stream.toByteArray();
        Bitmap frameBitmap = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length);
        Matrix matrix = new Matrix();
        // Rotation is applied first and then the horizontal flip, both about the origin;
        // createBitmap with a matrix shifts the transformed result back into positive coordinates.
        matrix.postRotate(this.owner.rotation);
        matrix.postScale(this.owner.mirrorScale, 1.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(),
                matrix, true);
        Bitmap faceBitmap;
        // The crops use the owner's rectangles in unrotated frame coordinates and then apply the
        // same rotation and mirror. Any mode other than 0 or 1 runs detection on the whole rotated
        // frame.
        switch (this.owner.captureMode) {
            case 0:
                faceBitmap = Bitmap.createBitmap(frameBitmap, this.owner.faceRect.left, this.owner.faceRect.top,
                        this.owner.faceRect.width(), this.owner.faceRect.height(), matrix, true);
                break;
            case 1:
                faceBitmap = Bitmap.createBitmap(frameBitmap, this.owner.ovalRect.left, this.owner.ovalRect.top,
                        this.owner.ovalRect.width(), this.owner.ovalRect.height(), matrix, true);
                break;
            default:
                faceBitmap = rotatedBitmap;
        }

        final Utils.FaceStatus status = Face3DWrapper.detect(faceBitmap);
        if (status == Utils.FaceStatus.FIT) {
            this.owner.consecutiveFitFrames++;
        } else {
            this.owner.consecutiveFitFrames = 0;
        }
        // Cleared before handing off to the UI thread. Only the branch that keeps waiting for
        // fitted frames sets it back to true.
        FaceCameraFragment.setPreviewActive(this.owner, false);
        this.owner.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == Utils.FaceStatus.TIME_EXCEED) {
                    FaceCameraFragment.submitCaptures(PreviewFrameCallback.this.owner);
                } else {
                    if (PreviewFrameCallback.this.owner.guidanceListener != null)
                        PreviewFrameCallback.this.owner.guidanceListener.onFaceDetected(status);
                    // For example, four FIT results in a row raise the counter to 4 and start a
                    // capture; a non-FIT status in between resets it to 0.
                    if (PreviewFrameCallback.this.owner.consecutiveFitFrames >= 4) {
                        Face3DWrapper.notifyCapture(Face3DWrapper.nativeHandle);
                        PreviewFrameCallback.this.owner.consecutiveFitFrames = 0;
                        new Thread(new CaptureTask(PreviewFrameCallback.this.owner)).start();
                    } else {
                        FaceCameraFragment.setPreviewActive(PreviewFrameCallback.this.owner, true);
                    }
                }
            }
        });

        // The bitmaps are recycled right after detection, because the UI-thread runnable uses only
        // status.
        faceBitmap.recycle();
        rotatedBitmap.recycle();
    }
}
