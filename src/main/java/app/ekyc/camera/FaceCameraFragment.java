/*
 * Runs a front-camera face capture screen. Once the preview surface exists, it sizes the texture
 * view and the host's oval overlay, then opens the first front camera with a 320x240 preview. Each
 * preview frame goes to PreviewFrameCallback, which crops it with the rectangles computed here;
 * after enough well-fitted frames, a CaptureTask takes a still on another thread. The camera,
 * rectangles, capture mode, frame counter and path list are public fields shared with those
 * callbacks. The native Face3D detector is released together with the camera in onStop, and
 * submitCaptures hands the paths in capturedPaths to the result listener.
 */
package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Face3DConfig;
import ai.icenter.face3d.native_lib.Face3DWrapper;

import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.telviren.idg.sdk.view.AutoFitTextureViewV2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.BaseFragment;
import app.face.callback.FaceListener;
import app.face.callback.ResultListener;
import app.face.config.PreviewSize;
import app.ui.activity.BaseDocumentActivity;
import app.util.FileUtils;

public class FaceCameraFragment extends BaseFragment {
    public Camera camera;
    public String logTag = "Face3D_" + FaceCameraFragment.class.getSimpleName();
    /**
     * Index of the camera picked by openFrontCamera, or -1 when no front camera was found.
     */
    public int cameraId;

    public AutoFitTextureViewV2 textureView;
    public int captureMode = 0; // 0 - far, 1 - near

    /**
     * Crop rectangles in the raw 320x240 preview frame's coordinates, filled by computeFaceRects
     * before the preview callback is installed. PreviewFrameCallback crops with faceRect in far
     * mode and with ovalRect in near mode.
     */
    public Rect focusRect;
    public Rect faceRect;
    public Rect ovalRect;

    /**
     * Cleared when each preview frame is handled, and set again only on the path that keeps
     * waiting for more fitted frames.
     */
    public boolean previewActive;
    /**
     * Rotation in degrees and horizontal scale applied to every preview frame before detection; a
     * scale of -1 mirrors the image left to right.
     */
    public float rotation = 270f;
    public float mirrorScale = -1f;
    public FaceListener guidanceListener;
    public ResultListener captureListener;
    /**
     * Number of FIT detections in a row. Any other status resets it to 0, and reaching 4 starts a
     * capture and resets it.
     */
    public int consecutiveFitFrames = 0;
    /**
     * Measured size of the fragment's root view, taken on the first surface callback only while
     * both values are still zero.
     */
    public int previewWidth = 0, previewHeight = 0;

    public FaceCameraFragment() {
        capturedPaths = new ArrayList<>();
    }

    /**
     * Still-image paths read by submitCaptures, which needs at least three entries to report a
     * result.
     */
    public List<String> capturedPaths;

    /**
     * Sets the flag and returns the value passed in, so a caller can use it inline.
     */
    public static boolean setPreviewActive(FaceCameraFragment fragment, boolean active) {
        fragment.previewActive = active;
        return active;
    }

    /**
     * Needs the texture surface and PreviewSize's Qvga values to be set first, because
     * computeFaceRects reads them; onSurfaceTextureAvailable posts this call once both are ready.
     */
    public static void openFrontCamera(FaceCameraFragment fragment) {
        // first front-facing camera, or -1 if none
        int frontCameraId = -1;
        // Without the camera feature the scan is skipped and the id stays -1, which makes
        // openCameraById show the broken-camera notice.
        if (fragment.getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.CameraInfo camInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, camInfo);
                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    break;
                }
            }

        }
        fragment.cameraId = frontCameraId;
        fragment.openCameraById(frontCameraId);
        // The stop is attempted only when the texture already has a surface, and any failure is
        // printed and ignored.
        if (fragment.textureView.getSurfaceTexture() != null) {
            try {
                fragment.camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // preview
        try {
            // Rotates only the on-screen preview by 90 degrees. The byte arrays passed to
            // onPreviewFrame keep the sensor orientation, so PreviewFrameCallback rotates frames
            // itself.
            fragment.camera.setDisplayOrientation(90);
            fragment.camera.setPreviewTexture(fragment.textureView.getSurfaceTexture());
            Camera.Parameters parameters = fragment.camera.getParameters();
            parameters.setPreviewSize(320, 240);
            Log.d(fragment.logTag, "openCamera() preview size: 320x240");
            fragment.camera.setParameters(parameters);
            // The rectangles are computed before the preview callback is set, so the first frame
            // already finds faceRect and ovalRect filled in.
            fragment.computeFaceRects();
            fragment.camera.setPreviewCallback(new PreviewFrameCallback(fragment));
            // Any exception in this block, including one from a null camera when nothing opened,
            // is only logged, and the screen is left without a preview.
            fragment.camera.startPreview();
        } catch (Exception e) {
            Log.d(fragment.logTag, "Error starting camera preview: " + e.getMessage());
        }

        // still reader

        if (fragment.camera != null) {

            // The still size comes from PreviewSize's HD dimensions and is applied after the
            // preview has started, separately from the preview parameters.
            Camera.Parameters cameraParameter = fragment.camera.getParameters();
            cameraParameter.setPictureSize(PreviewSize.previewWidthHd, PreviewSize.previewHeightHd);
            Log.d(fragment.logTag, "openCamera() picture size: $STILL_READER_MAX_EDGE x $STILL_READER_MIN_EDGE");
            fragment.camera.setParameters(cameraParameter);
        }
    }

    public static FaceCameraFragment newInstance() {

        Bundle args = new Bundle();

        FaceCameraFragment fragment = new FaceCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For -1 this shows the broken-camera notice. A failed open is printed. In both cases the
     * camera field keeps its previous value.
     */
    public final void openCameraById(int cameraId) {
        if (cameraId == -1) {
            showHtmlDialog(getResources().getString(StringIds.notice_camera_broken));
        } else {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        // The preview is stopped and the callback detached before release, so no frame reaches
        // PreviewFrameCallback after the camera is freed.
        super.onStop();
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
        Face3DWrapper.release();
    }

    /**
     * Example with 4:3 Qvga values: tempWidth = (int)(1.3333334 * 240) = 320, so focusRect is
     * (0,0)-(320,240). faceRect is 208x139 at (56,50)-(264,189), and ovalRect is 320x211 at
     * (0,14)-(320,225).
     */
    public final void computeFaceRects() {

        // crop regions inside the 320x240 preview frame
        try {
            // The focus width keeps the Qvga aspect ratio at the frame's full 240-pixel height and
            // is centred horizontally in the 320-pixel width.
            int tempWidth = (int) ((float) PreviewSize.previewWidthQvga / PreviewSize.previewHeightQvga * 240f);
            int left = (320 - tempWidth) / 2, right = (320 + tempWidth) / 2;
            focusRect = new Rect(left, 0, right, 240);
            // The face box covers 65% by 58% of the focus area and the oval box covers 100% by
            // 88%; both are centred in it, with the integer division rounding offsets down.
            int faceRectWidth = (int) (0.65f * (float) focusRect.width());
            int faceRectHeight = (int) (0.58f * (float) focusRect.height());

            int ovalRectWidth = (int) (1f * focusRect.width());
            int ovalRectHeight = (int) (0.88f * focusRect.height());

            faceRect = new Rect(
                    focusRect.left + (focusRect.width() - faceRectWidth) / 2, focusRect.top + (focusRect.height() - faceRectHeight) / 2,
                    focusRect.left + (focusRect.width() + faceRectWidth) / 2, focusRect.top + (focusRect.height() + faceRectHeight) / 2
            );
            ovalRect = new Rect(
                    focusRect.left + (focusRect.width() - ovalRectWidth) / 2, focusRect.top + (focusRect.height() - ovalRectHeight) / 2,
                    focusRect.left + (focusRect.width() + ovalRectWidth) / 2, focusRect.top + (focusRect.height() + ovalRectHeight) / 2
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_ekyc_camera1_v2, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native detector is set up here and released in onStop.
        Face3DWrapper.setup(requireContext(), new Face3DConfig(120));

        textureView = view.findViewById(ResourceIds.cameraTextureView);
        // All sizing waits for the texture surface. Layout work happens in this callback, and
        // opening the camera is posted to run after it.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                // The root view's measured size is captured once and reused when the surface is
                // created again.
                if (previewWidth == 0 || previewHeight == 0) {
                    previewWidth = view.getMeasuredWidth();
                    previewHeight = view.getMeasuredHeight();
                }

                // The Qvga height is set to the view width and the width to 4/3 of it; for
                // example, a 1080-wide view gives 1440x1080.
                PreviewSize.previewHeightQvga = previewWidth;
                PreviewSize.previewWidthQvga = (int) (PreviewSize.previewHeightQvga * 1.3333334f);

                int previewWidthQvga = PreviewSize.previewWidthQvga, previewHeightQvga = PreviewSize.previewHeightQvga;

                if (previewWidthQvga > 0 && previewHeightQvga > 0) {
                    // The aspect ratio is width over height, 1440/1080 ≈ 1.33 in the example, and
                    // requestLayout asks for a new layout pass that uses it.
                    textureView.aspectRatio = (float) previewWidthQvga / (float) previewHeightQvga;
                    textureView.requestLayout();
                } else {
                    Log.d(textureView.logTag, "Size cannot be negative");
                }


                // The margin is a quarter of the view width times the gap between the view's
                // height/width ratio and the Qvga ratio. For a 1080x2160 view: 270 * (2 - 1.333) =
                // 180.
                int margin = (int) (previewWidth * 0.25f * (previewHeight / (float) previewWidth - PreviewSize.previewWidthQvga / (float) PreviewSize.previewHeightQvga));
                FaceCameraFragment.this.textureView.setTopMargin(margin);

                // The host activity's overlay gets the same top/camera/bottom split so it lines up
                // with the preview. The host must be a BaseDocumentActivity for the cast.
                LayoutHeights layoutHeights = new LayoutHeights(0, 0, 0);
                layoutHeights.topMargin = margin;
                layoutHeights.cameraHeight = PreviewSize.previewWidthQvga;
                // The bottom part takes the remaining height, 2160 - 1440 - 180 = 540 in the
                // example, so the three parts add up to the view height.
                layoutHeights.bottomMargin = previewHeight - layoutHeights.cameraHeight - margin;
                ((BaseDocumentActivity) getActivity()).ovalPortraitFragment.applyLayoutHeights(layoutHeights);

                // Posting runs the camera opening after messages already queued on the view's
                // thread, including the layout request above.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        openFrontCamera(FaceCameraFragment.this);
                    }
                }); // add runnable to the end of the queue
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the texture view release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }


    /**
     * For "jpg", returns a preview image path whose name starts with far or near according to
     * captureMode. Any other postfix gives a 3DFace_portrait file path built with that postfix. A
     * null postfix throws NullPointerException.
     */
    public final File createOutputFile(String filePostfix) {
        String postfix = captureMode == 0 ? "far" : "near";
        if (filePostfix.equals("jpg")) {
            return new File(FileUtils.getImagePath(getContext(), postfix + "_portrait_preview"));
        }
        return new File(FileUtils.getFilePath(getContext(), "3DFace_portrait", filePostfix));
    }

    /**
     * With a listener and at least three paths, reports them in the order (paths[1], paths[0],
     * paths[2]); for example, [a, b, c] gives (b, a, c). Otherwise it clears the paths and reports
     * three nulls. Without a listener nothing happens and the paths are kept.
     */
    public static void submitCaptures(FaceCameraFragment fragment) {
        if (fragment.captureListener != null) {
            if (fragment.capturedPaths != null && fragment.capturedPaths.size() >= 3 && fragment.captureListener != null) {
                fragment.captureListener.onResult(fragment.capturedPaths.get(1), fragment.capturedPaths.get(0), fragment.capturedPaths.get(2));
                return;
            }
            if (fragment.captureListener != null) {
                if (fragment.capturedPaths != null) fragment.capturedPaths.clear();
                fragment.captureListener.onResult(null, null, null);
            }
        }
    }
}
