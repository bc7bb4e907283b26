/*
 * Opens the camera of cameraFacing through Camera2 once the TextureView surface exists, and keeps
 * a continuous-focus preview running on a background handler thread. Callers can switch facing,
 * focus on a tapped point and capture. A capture reads the frame shown in the TextureView instead
 * of taking a camera still, cuts a horizontal band from it, and writes the crop bounds into static
 * arrays of BaseDocumentActivity. deliverImages then passes copies to the screen picked by
 * BaseFragment.captureSide. onResume has to create the handler before the camera opens, and
 * onPause closes the session and device and stops the thread.
 */
package app.ekyc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Collections;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import app.ui.activity.BaseDocumentActivity;
import kyc.enums.CameraFacing;
import kyc.enums.CaptureSide;
import kyc.enums.ProcessMode;

/**
 * Camera2 preview on a TextureView, the twin of the Camera1 {@link CameraFragment}: captures a
 * full frame and a vertical crop and hands them to the screen of the current capture side.
 */
public class Camera2Fragment extends BaseFragment {
    /**
     * Tag for every Log.d call here; this class never reports errors to a listener.
     */
    private static final String TAG = "EKYC_Camera2Fragment";

    /** Camera1 facing constant (Camera.CameraInfo) of the camera to open. */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public TextureView previewView;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Kept after startPreview so that onTouchFocus can change it and send it again.
     */
    public CaptureRequest.Builder previewBuilder;
    /**
     * Active array of the sensor, read in openCamera; touch coordinates are scaled into it for
     * focus regions.
     */
    public Rect sensorArea;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    /**
     * Set by captureImage and recycled by deliverImages once copied.
     */
    public Bitmap fullBitmap;
    public Bitmap croppedBitmap;

    /**
     * Installed only when the surface is not yet available at onResume; it then opens the camera.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The preview starts as soon as the device opens, on the camera thread.
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A disconnect or an error closes the device; onError only logs the code.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            Log.d(TAG, "Camera error " + error);
        }
    };

    public Camera2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_ekyc_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the view is found here; the listener or the open happens in onResume, after the
        // handler exists.
        this.previewView = (TextureView) view.findViewById(ResourceIds.texture);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraThread = new HandlerThread("Camera2Background");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // An already available surface (for example when coming back from pause) opens at once;
        // otherwise the listener waits for it.
        if (previewView.isAvailable()) {
            openCamera();
        } else {
            previewView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the thread quits, so close calls do not depend on a dead
        // looper.
        releaseCamera();
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        super.onPause();
    }

    /**
     * Closes the session before its device and nulls both, which openCamera's cameraDevice != null
     * check relies on.
     */
    public final void releaseCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Returns the id of the first camera whose lens faces the Camera1 facing asked for, or null.
     */
    public final String findCameraId(CameraManager manager, int facing) throws CameraAccessException {
        // Any value other than CAMERA_FACING_FRONT maps to the back lens.
        int lensFacing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? CameraCharacteristics.LENS_FACING_FRONT
                : CameraCharacteristics.LENS_FACING_BACK;
        // The first matching id wins; cameras with no LENS_FACING value are skipped.
        for (String id : manager.getCameraIdList()) {
            Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lens != null && lens == lensFacing) {
                return id;
            }
        }
        return null;
    }

    /**
     * Opens the camera of {@link #cameraFacing}; without the permission the host activity asks for
     * it, so nothing is opened here.
     */
    @SuppressLint("MissingPermission")
    public final void openCamera() {
        // A second call while a device is open does nothing; switchCamera releases the camera
        // first so this check passes.
        if (getActivity() == null || cameraDevice != null) {
            return;
        }
        // Without permission this returns with no message.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findCameraId(manager, cameraFacing);
            // With no camera on the asked side, a dialog is shown and nothing is opened.
            if (cameraId == null) {
                showHtmlDialog(getResources().getString(StringIds.notice_camera_broken));
                return;
            }
            // Read before opening, so touch focus has its coordinate space once the preview runs.
            sensorArea = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            manager.openCamera(cameraId, deviceCallback, cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.d(TAG, "Error opening camera: " + e.getMessage());
        }
    }

    public final void startPreview() {
        SurfaceTexture texture = previewView.getSurfaceTexture();
        if (cameraDevice == null || texture == null) {
            return;
        }
        // Height and width are passed in swapped order, matching the quarter turn between view and
        // sensor noted in onTouchFocus.
        texture.setDefaultBufferSize(previewView.getHeight(), previewView.getWidth());
        final Surface surface = new Surface(texture);
        try {
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            // Continuous picture focus is the resting mode that onTouchFocus also returns to.
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The preview surface is the only output; captures read the view's bitmap instead of a
            // camera still.
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have closed during configuration; the session is then left
                    // unused.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.d(TAG, "Error starting camera preview: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.d(TAG, "Camera session configuration failed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Toggles between back and front facing and reopens the camera.
     */
    public void switchCamera() {
        releaseCamera();
        // Toggles between the two facings; the camera is released before it and reopened after it.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        openCamera();
    }

    /**
     * The portrait side (CameraFacing.FRONT) uses the front camera; the camera is reopened only
     * when the facing changes.
     */
    public void setCardSide(Integer cardSide) {
        // Only a non-null side equal to CameraFacing.FRONT selects the front camera; null or any
        // other value selects the back one.
        int facing = cardSide != null && cardSide.intValue() == CameraFacing.FRONT.getValue()
                ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        // If the facing is unchanged, the open camera keeps running.
        if (facing != cameraFacing) {
            switchCamera();
        }
    }

    /**
     * Focuses once on the touched point of the preview, then goes back to continuous focus.
     */
    public void onTouchFocus(float x, float y) {
        // No focus before the session, builder and sensor size exist, and no division by a zero
        // view size.
        if (captureSession == null || previewBuilder == null || sensorArea == null
                || previewView.getWidth() == 0 || previewView.getHeight() == 0) {
            return;
        }
        // The preview is turned a quarter from the sensor: view x runs along sensor y.
        int sensorX = (int) (y / previewView.getHeight() * sensorArea.width());
        // For a 1080x1920 view on a 4000x3000 sensor, a touch at (540, 960) gives sensorX =
        // 960/1920 * 4000 = 2000 and sensorY = (1 - 540/1080) * 3000 = 1500.
        int sensorY = (int) ((1f - x / previewView.getWidth()) * sensorArea.height());
        // Half side of the square focus box, in sensor pixels.
        int half = 150;
        // The box is 300x300 with its left and top clamped at 0. For the example above it is
        // (1850, 1350, 300, 300).
        MeteringRectangle region = new MeteringRectangle(
                Math.max(sensorX - half, 0), Math.max(sensorY - half, 0), half * 2, half * 2,
                MeteringRectangle.METERING_WEIGHT_MAX);
        try {
            // The repeating request stops, so the start trigger goes out in exactly one single
            // capture.
            captureSession.stopRepeating();
            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region});
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureSession.capture(previewBuilder.build(), null, cameraHandler);
            // The trigger is reset to idle and focus put back to continuous before the repeat
            // restarts; otherwise every repeated frame would restart focusing.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.d(TAG, "Error focusing: " + e.getMessage());
        }
    }

    /**
     * Takes the shown frame and the band of it that the screen frames (19-58 % of the screen
     * height for a document, 0-70 % for the full screen), as the Camera1 twin does.
     */
    public void captureImage(boolean isFullScreen) {
        Bitmap bitmap = previewView.getBitmap();
        // With no bitmap, or a recycled one, a toast is shown and nothing is delivered.
        if (bitmap == null || bitmap.isRecycled()) {
            showToast(getString(StringIds.cannot_capture_image));
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // With no activity the metrics stay zero, which makes both bounds 0 or less.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int screenHeight = metrics.heightPixels;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The band is a share of the screen height, moved into bitmap rows by half the height
        // difference (integer division). For screen 2000 and bitmap 1800, a document gives 380 -
        // 100 = 280 to 1160 - 100 = 1060; full screen gives -100, clamped to 0, to 1300.
        float top = screenHeight * (isFullScreen ? 0f : 0.19f);
        float bottom = screenHeight * (isFullScreen ? 0.7f : 0.58f);
        int startY = (int) (top - ((screenHeight - bitmapHeight) / 2));
        if (startY < 0) startY = 0;
        int endY = (int) (bottom - ((screenHeight - bitmapHeight) / 2));
        if (endY > bitmapHeight) endY = bitmapHeight;

        // The bounds are stored in order width, height, startY, endY.
        BaseDocumentActivity.cropBounds[0] = bitmapWidth;
        BaseDocumentActivity.cropBounds[1] = bitmapHeight;
        BaseDocumentActivity.cropBounds[2] = startY;
        BaseDocumentActivity.cropBounds[3] = endY;
        if (!isFullScreen && AppConfig.uploadFullImage) {
            // The top and bottom fractions cut off, rounded up to hundredths. For rows 280 to 1060
            // of 1800: ceil(15.56)/100 = 0.16 and ceil(41.11)/100 = 0.42. They are only written
            // for a document band with full image upload on.
            BaseDocumentActivity.cropParams[0] = Math.ceil((double) startY / (double) bitmapHeight * 100.0D) / 100.0D;
            BaseDocumentActivity.cropParams[1] = Math.ceil((1.0D - (double) endY / (double) bitmapHeight) * 100.0D) / 100.0D;
        }
        fullBitmap = bitmap;
        // Takes the full width and the rows from startY up to, but not including, endY.
        croppedBitmap = Bitmap.createBitmap(bitmap, 0, startY, bitmapWidth, endY - startY);
        deliverImages();
    }

    /**
     * Hands copies to the screen of the current capture side, like CapturePictureCallback does
     * for the Camera1 fragment.
     */
    public final void deliverImages() {
        // Copies are made before the originals are recycled, so each receiver gets its own
        // bitmaps.
        Bitmap fullCopy = fullBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap croppedCopy = croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (!ViewUtils.isNullOrRecycled(fullBitmap)) {
            fullBitmap.recycle();
        }
        if (!ViewUtils.isNullOrRecycled(croppedBitmap)) {
            croppedBitmap.recycle();
        }
        BaseDocumentActivity host = getHostActivity();
        // When getHostActivity returns null, the copies are not handed to any screen.
        if (host == null) {
            return;
        }
        // The capture side decides the receiver; any other side gets nothing.
        if (BaseFragment.captureSide == CaptureSide.FRONT.getValue()) {
            host.frontFragment.setCapturedImages(fullCopy, croppedCopy);
        } else if (BaseFragment.captureSide == CaptureSide.REAR.getValue()) {
            host.rearCaptureFragment.setCapturedBitmaps(fullCopy, croppedCopy);
        } else if (BaseFragment.captureSide == CaptureSide.PORTRAIT.getValue()
                && AppConfig.detectionMode == ProcessMode.STANDARD.getValue()) {
            // A standard-mode portrait shows only the crop. A copy of the full frame becomes
            // previewBitmap, and fullCopy itself is then recycled.
            host.portraitCaptureFragment.showCapturedImage(croppedCopy);
            if (!ViewUtils.isNullOrRecycled(fullCopy)) {
                host.portraitCaptureFragment.previewBitmap = fullCopy.copy(Bitmap.Config.ARGB_8888, false);
                fullCopy.recycle();
            }
        }
    }
}
