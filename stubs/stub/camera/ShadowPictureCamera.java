/*
 * Camera stand-in (see CameraStandIn): Camera1 takePicture hands the JPEG callback the bytes of the file the run names;
 * a running preview hands a one-shot preview callback the named picture as an NV21 frame of the preview size (every
 * 100 ms while one is set, as frames come on a device); with no camera registered the device has one back camera.
 */
package stub.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback oneShot;

    @Implementation
    protected static int getNumberOfCameras() {
        return Math.max(1, ShadowCamera.getNumberOfCameras());
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        if (ShadowCamera.getNumberOfCameras() > 0) {
            ShadowCamera.getCameraInfo(cameraId, info);
        } else {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        oneShot = callback;
        if (callback != null && isPreviewing()) {
            frameLater();
        }
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (oneShot != null) {
            frameLater();
        }
    }

    private void frameLater() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Camera.PreviewCallback callback = oneShot;
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = callback == null || !isPreviewing() ? null : CameraStandIn.nv21(size.width, size.height);
            if (frame != null) {
                oneShot = null;
                callback.onPreviewFrame(frame, camera);
            }
        }, 100);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Unlike Android, the callbacks run inside this call and the preview keeps running
        // afterwards.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(CameraStandIn.bytes(CameraStandIn.PICTURE), camera);
        }
    }
}
