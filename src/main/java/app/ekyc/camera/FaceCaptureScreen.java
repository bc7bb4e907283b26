/*
 * Runs the front camera through Camera2 to take a far still, a near still and then an encrypted
 * 3-D scan, and hands the saved paths to the result listener. onViewCreated sets up the native
 * wrapper and, once the texture surface exists, sizes the view for a 4:3 preview and posts
 * openCamera. openCamera picks the frame and still sizes and builds both ImageReaders on the
 * handler thread, then startPreview feeds the screen and the analysis reader with one repeating
 * request. Frames go to FrameAnalyzer, captureStill writes to the still reader, and saveStill
 * records each JPEG. onResume must create the handler thread first, because openCamera does
 * nothing without it.
 */
package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Face3DConfig;
import ai.icenter.face3d.native_lib.Face3DWrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.telviren.idg.sdk.view.AutoFitTextureViewV2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.ekyc.ui.BaseFragment;
import app.face.callback.ErrorListener;
import app.face.callback.FaceListener;
import app.face.callback.ResultListener;
import app.face.config.PreviewSize;
import app.face.config.YuvConverter;
import app.ui.activity.BaseDocumentActivity;
import app.util.FileUtils;

/**
 * Front camera face capture on Camera2, the twin of the Camera1 {@link FaceCameraFragment}:
 * preview frames of an ImageReader go through {@link FrameAnalyzer}, and after enough good frames
 * in a row a still is taken, first far, then near, then the 3-D scan is written.
 */
public class FaceCaptureScreen extends BaseFragment {
    /**
     * Tag for the Log.d call in reportError.
     */
    public String logTag = "Face3D_" + FaceCaptureScreen.class.getSimpleName();

    public AutoFitTextureViewV2 textureView;
    /**
     * Also picks the far or near file name in createOutputFile; only saveStill changes it, from 0
     * to 1.
     */
    public int captureMode = 0; // 0 - far, 1 - near
    /**
     * Gate for frame analysis. It is set once the repeating request runs and again after the far
     * still, and cleared by submitCaptures and onPause.
     */
    public boolean analysisEnabled;
    /**
     * cropRect, faceCrop and ovalCrop are filled by computeFaceRects in the pixel space of the
     * chosen analysis frame, not of the screen.
     */
    public Rect cropRect;
    public Rect faceCrop;
    public Rect ovalCrop;
    public Bitmap previewBitmap;
    public float rotationDegrees = 270f;
    public float mirrorScale = -1f;
    public int fitCount = 0;
    public FaceListener faceListener;
    public ResultListener resultListener;
    public ErrorListener errorListener;
    /**
     * Paths in the order saveStill writes them: far JPEG, near JPEG, then the scan file;
     * submitCaptures reads them by that index.
     */
    public List<String> capturedPaths = new ArrayList<>();
    /**
     * Zero until onSurfaceTextureAvailable copies the root view's measured size; after that the
     * first measured size is kept.
     */
    public int previewWidth = 0, previewHeight = 0;

    public YuvConverter yuvConverter;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader analysisReader;
    public ImageReader stillReader;
    /**
     * Created in onResume and quit in onPause; the device, session and both reader listeners
     * deliver their callbacks on this thread.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;

    public static FaceCaptureScreen newInstance() {
        Bundle args = new Bundle();
        FaceCaptureScreen fragment = new FaceCaptureScreen();
        fragment.setArguments(args);
        return fragment;
    }

    public static void setAnalyzing(FaceCaptureScreen host, boolean enabled) {
        host.analysisEnabled = enabled;
    }

    /**
     * Hands on the far, near and 3-D scan paths once all three are there; otherwise the list is
     * cleared and nulls are reported.
     */
    public static void submitCaptures(FaceCaptureScreen host) {
        // Analysis goes off first, so it stops even when no listener is set.
        host.analysisEnabled = false;
        if (host.resultListener == null) {
            return;
        }
        if (host.capturedPaths.size() >= 3) {
            // The listener gets near first, then far, then scan: paths [far, near, scan] give
            // onResult(near, far, scan).
            host.resultListener.onResult(host.capturedPaths.get(1), host.capturedPaths.get(0), host.capturedPaths.get(2));
        } else {
            // With fewer than three paths, the partial list is dropped and all three results are
            // null.
            host.capturedPaths.clear();
            host.resultListener.onResult(null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that holds the AutoFitTextureViewV2 found in onViewCreated.
        return inflater.inflate(LayoutIds.fragment_ekyc_camera1_v2, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The native wrapper is set up each time the view is created and released in onStop.
        Face3DWrapper.setup(requireContext(), new Face3DConfig(120));

        textureView = view.findViewById(ResourceIds.cameraTextureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The size is read only while unknown, so a later surface keeps the first
                // measurement.
                if (previewWidth == 0 || previewHeight == 0) {
                    previewWidth = view.getMeasuredWidth();
                    previewHeight = view.getMeasuredHeight();
                }
                // The screen width becomes the short side of the preview and the long side is 4/3
                // of it. For a width of 1080: previewHeightQvga = 1080 and previewWidthQvga =
                // (int) 1440.00007 = 1440.
                PreviewSize.previewHeightQvga = previewWidth;
                PreviewSize.previewWidthQvga = (int) (PreviewSize.previewHeightQvga * 1.3333334f);
                // Guards against a zero size, such as a view not yet measured, before a ratio is
                // divided out.
                if (PreviewSize.previewWidthQvga > 0 && PreviewSize.previewHeightQvga > 0) {
                    textureView.aspectRatio = (float) PreviewSize.previewWidthQvga / (float) PreviewSize.previewHeightQvga;
                    textureView.requestLayout();
                }
                // The margin is a quarter of the height the 4:3 preview leaves free. For a
                // 1080x2340 view: 1080 * 0.25 * (2.1667 - 1.3333) = 225, which is (2340 - 1440) /
                // 4.
                int margin = (int) (previewWidth * 0.25f * (previewHeight / (float) previewWidth - PreviewSize.previewWidthQvga / (float) PreviewSize.previewHeightQvga));
                textureView.setTopMargin(margin);

                // Top, camera and bottom heights add up to the view height. For the example: 225,
                // 1440 and 2340 - 1440 - 225 = 675.
                LayoutHeights layoutHeights = new LayoutHeights(margin, PreviewSize.previewWidthQvga,
                        previewHeight - PreviewSize.previewWidthQvga - margin);
                // Only a BaseDocumentActivity host with an oval portrait fragment gets the
                // heights; any other host gets nothing.
                if (getActivity() instanceof BaseDocumentActivity && ((BaseDocumentActivity) getActivity()).ovalPortraitFragment != null) {
                    ((BaseDocumentActivity) getActivity()).ovalPortraitFragment.applyLayoutHeights(layoutHeights);
                }
                // Posted to the view's queue, so openCamera runs after this callback has returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler thread on each resume, because onPause quits and drops the previous one.
        cameraThread = new HandlerThread("Face3DCamera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // Covers a return to the screen with the surface still alive; the first start goes through
        // onSurfaceTextureAvailable instead.
        if (textureView != null && textureView.isAvailable() && cameraDevice == null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // Frame analysis stops before the camera and readers close.
        analysisEnabled = false;
        releaseCamera();
        if (cameraThread != null) {
            // quitSafely lets messages already queued on the camera thread finish before the
            // looper stops.
            cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the setup in onViewCreated.
        Face3DWrapper.release();
    }

    /**
     * Closes the session before the device that owns it, then the readers. Each field is nulled,
     * so repeat calls do nothing and onResume's cameraDevice == null check can reopen.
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
        if (analysisReader != null) {
            analysisReader.close();
            analysisReader = null;
        }
        if (stillReader != null) {
            stillReader.close();
            stillReader = null;
        }
    }

    public final void reportError(String message) {
        // The message is logged on any thread; the listener is called on the UI thread, and only
        // while attached with a listener set.
        Log.d(logTag, message);
        if (errorListener != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(message);
                }
            });
        }
    }

    /**
     * Opens the first front camera with a frame size nearest above 320x240 for analysis and a
     * still size up to 1280x720.
     */
    @SuppressLint("MissingPermission")
    public final void openCamera() {
        // Before onResume or after onPause there is no handler to receive camera callbacks, so
        // nothing is opened.
        if (getActivity() == null || cameraHandler == null) {
            return;
        }
        // Without the camera permission this returns without any message.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String frontId = null;
            // The first front-facing id in the manager's list wins; cameras with no LENS_FACING
            // value are skipped.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    frontId = id;
                    break;
                }
            }
            // With no front camera, a dialog is shown and nothing is opened.
            if (frontId == null) {
                showHtmlDialog(getResources().getString(StringIds.notice_camera_broken));
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(frontId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // These defaults stay in use when the device reports no stream configuration map.
            Size frameSize = new Size(320, 240);
            Size stillSize = new Size(PreviewSize.previewWidthHd, PreviewSize.previewHeightHd);
            if (map != null) {
                List<Size> frameSizes = new ArrayList<>(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)));
                // The analysis size is the first one, in SizeHeightComparator order, that is 4:3
                // and at least 240 high: 320x240 passes (320*3 == 240*4), 640x360 fails.
                Collections.sort(frameSizes, new SizeHeightComparator(this));
                for (Size size : frameSizes) {
                    if (size.getHeight() >= 240 && size.getWidth() * 3 == size.getHeight() * 4) {
                        frameSize = size;
                        break;
                    }
                }
                List<Size> stillSizes = new ArrayList<>(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)));
                Collections.sort(stillSizes, new SizeHeightComparator(this));
                // There is no break, so the last size in the sorted order whose height is at most
                // previewHeightHd is kept.
                for (Size size : stillSizes) {
                    if (size.getHeight() <= PreviewSize.previewHeightHd) {
                        stillSize = size;
                    }
                }
            }
            // The crop rects must match the analysis frame size, so they are computed after it is
            // chosen.
            computeFaceRects(frameSize.getWidth(), frameSize.getHeight());
            // One converter is made and reused when the camera is reopened.
            if (yuvConverter == null) {
                yuvConverter = new YuvConverter(getActivity());
            }

            // The analysis reader holds up to two frames and the still reader one; both listeners
            // run on the camera thread.
            analysisReader = ImageReader.newInstance(frameSize.getWidth(), frameSize.getHeight(), ImageFormat.YUV_420_888, 2);
            analysisReader.setOnImageAvailableListener(new FrameAnalyzer(this, yuvConverter), cameraHandler);
            stillReader = ImageReader.newInstance(stillSize.getWidth(), stillSize.getHeight(), ImageFormat.JPEG, 1);
            stillReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    saveStill(reader);
                }
            }, cameraHandler);

            manager.openCamera(frontId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect closes and forgets the device without calling the error
                    // listener.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    reportError("Camera error " + error);
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            reportError("Error opening camera: " + e.getMessage());
        }
    }

    /**
     * Crop regions in the analysis frame, as the Camera1 twin computes them in its 320x240 frame.
     */
    public final void computeFaceRects(int frameWidth, int frameHeight) {
        // For a 320x240 frame: faceWidth 208, faceHeight (int) 139.2 = 139, ovalHeight (int) 211.2
        // = 211.
        cropRect = new Rect(0, 0, frameWidth, frameHeight);
        int faceWidth = (int) (0.65f * frameWidth);
        int faceHeight = (int) (0.58f * frameHeight);
        int ovalHeight = (int) (0.88f * frameHeight);
        // Centred by integer halves. For 320x240: faceCrop = (56, 50, 264, 189).
        faceCrop = new Rect((frameWidth - faceWidth) / 2, (frameHeight - faceHeight) / 2,
                (frameWidth + faceWidth) / 2, (frameHeight + faceHeight) / 2);
        // Full frame width, vertically centred. For 320x240: ovalCrop = (0, 14, 320, 225).
        ovalCrop = new Rect(0, (frameHeight - ovalHeight) / 2, frameWidth, (frameHeight + ovalHeight) / 2);
    }

    public final void startPreview() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (cameraDevice == null || texture == null) {
            return;
        }
        // Uses the QVGA size from onSurfaceTextureAvailable, which has to run before this.
        texture.setDefaultBufferSize(PreviewSize.previewWidthQvga, PreviewSize.previewHeightQvga);
        final Surface previewSurface = new Surface(texture);
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            // The still reader is not a repeating target, but it has to be among the session
            // outputs below so that captureStill can target it later.
            builder.addTarget(analysisReader.getSurface());
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, analysisReader.getSurface(), stillReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have closed while the session was being set up; the
                            // session is then ignored.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                session.setRepeatingRequest(builder.build(), null, cameraHandler);
                                // Analysis starts only once frames are really flowing.
                                analysisEnabled = true;
                            } catch (CameraAccessException | IllegalStateException e) {
                                reportError("Error starting camera preview: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            reportError("Camera session configuration failed");
                        }
                    }, cameraHandler);
        } catch (CameraAccessException e) {
            reportError("Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Takes the still after a run of good frames; analysis stays off until the still is saved.
     */
    public void captureStill() {
        // Without an open device and session, no still is taken.
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(stillReader.getSurface());
            // Each JPEG is tagged with a 270-degree orientation.
            builder.set(CaptureRequest.JPEG_ORIENTATION, 270);
            // The JPEG arrives through the still reader's listener, which calls saveStill.
            captureSession.capture(builder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            reportError("Error capturing still: " + e.getMessage());
        }
    }

    public final File createOutputFile(String filePostfix) {
        // The prefix follows captureMode, so call this before captureMode changes: JPEGs get far_
        // or near_portrait_preview names, and other extensions go under 3DFace_portrait.
        String postfix = captureMode == 0 ? "far" : "near";
        if (filePostfix.equals("jpg")) {
            return new File(FileUtils.getImagePath(getContext(), postfix + "_portrait_preview"));
        }
        return new File(FileUtils.getFilePath(getContext(), "3DFace_portrait", filePostfix));
    }

    /**
     * The first still is the far portrait, the second the near one; after it the 3-D scan is
     * written and the three paths are handed on.
     */
    public final void saveStill(ImageReader reader) {
        // If no image is ready, nothing is saved and the mode stays the same.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // A JPEG Image has a single plane. The bytes are copied and the image is closed at once,
        // freeing the reader's only slot for the next still.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();

        File imageFile = createOutputFile("jpg");
        if (FileUtils.writeFile(imageFile, bytes)) {
            capturedPaths.add(imageFile.getAbsolutePath());
        }
        // After the far still the mode switches to near and analysis resumes, so the next capture
        // saves the near portrait.
        if (captureMode == 0) {
            captureMode = 1;
            analysisEnabled = true;
            return;
        }
        // The scan path is added only when the wrapper returns a scan and the file write succeeds.
        String scan = Face3DWrapper.getEncryptedScan();
        File scanFile = createOutputFile("3dobj");
        if (scan != null && FileUtils.writeFile(scanFile, scan.getBytes())) {
            capturedPaths.add(scanFile.getAbsolutePath());
        }
        // This runs on the camera thread, so the hand-off moves to the UI thread; it is skipped
        // once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitCaptures(FaceCaptureScreen.this);
                }
            });
        }
    }
}
