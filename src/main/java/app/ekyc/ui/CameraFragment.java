/*
 * Runs a Camera1 preview from the back or front camera in a TextureView, and takes a still picture
 * together with two bitmaps grabbed from that preview. onResume opens the camera at once if the
 * surface exists, and otherwise waits for surfaceListener; onPause and configuration changes
 * release it. openCamera checks the camera permission (request code 1), opens the camera for
 * cameraFacing, picks the preview and picture sizes, starts the preview and passes each frame on
 * to frameListener. captureImage crops the preview snapshot, writes the crop bounds and ratios
 * into static arrays on BaseDocumentActivity, and hands the still capture to
 * CapturePictureCallback.
 */
package app.ekyc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.ekyc.res.LayoutIds;
import app.ekyc.res.ResourceIds;
import app.ekyc.res.StringIds;
import app.face.config.AppConfig;
import app.ui.activity.BaseDocumentActivity;

public class CameraFragment extends BaseFragment {
    /**
     * The horizontal band of the preview snapshot between cropBounds[2] and cropBounds[3], at full
     * width; the previous one is recycled on each capture.
     */
    public Bitmap croppedBitmap;
    /**
     * ARGB_8888 copy of the whole preview snapshot taken at capture time.
     */
    public Bitmap fullBitmap;
    /**
     * Null whenever released; openCamera only opens and configures a camera while this is null.
     */
    public Camera camera;
    /**
     * Toggled by switchCamera and read by openCamera through findCameraId.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public TextureView previewView;
    /**
     * Called with no arguments once per preview frame while set; the frame bytes are not passed
     * on.
     */
    public ActionListener frameListener;

    /**
     * Registered only by onResume, and only when the texture isn't available yet.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself; the camera is
            // released in onPause.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            CameraFragment.this.configureTransform();
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutIds.fragment_ekyc_camera, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.previewView = (TextureView) view.findViewById(ResourceIds.texture);
    }

    /**
     * Returns the first camera id whose facing matches, or -1 if there is none, e.g. a front
     * camera requested on a device that only has a back one.
     */
    public final int findCameraId(int facing) {
        int number = Camera.getNumberOfCameras();

        for (int id = 0; id < number; ++id) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }

        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Releases the camera first because openCamera skips all setup while a camera is held.
        this.releaseCamera();
        this.openCamera();
    }


    @Override
    public void onResume() {
        super.onResume();
        // An already available surface won't fire onSurfaceTextureAvailable again, so the camera
        // is opened directly here.
        if (this.previewView.isAvailable()) {
            openCamera();
        } else {
            this.previewView.setSurfaceTextureListener(this.surfaceListener);
        }
    }

    @Override
    public void onPause() {
        // Released before super.onPause so the camera is freed while the fragment is paused.
        this.releaseCamera();
        super.onPause();
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and the frame callback cleared before release, so no frame
            // reaches frameListener afterwards.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Flips between back and front. The release is required because openCamera only opens a camera
     * while none is held.
     */
    public void switchCamera() {
        if (this.camera != null) {
            this.releaseCamera();
        }

        if (this.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            this.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        openCamera();
    }

    public final void openCamera() {
        // Without the permission this call opens nothing. It shows the rationale dialog if the
        // system asks for one, and otherwise requests the permission with code 1.
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.CAMERA");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (this.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                (new CameraFragment.PermissionDialogFragment()).show(this.getChildFragmentManager(), "dialog");
            } else {
                this.requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
            }

        } else {
            if (this.camera == null) {
                // -1 means there is no camera with that facing; the dialog shown exits the process
                // from its button.
                if (this.findCameraId(this.cameraFacing) == -1) {
                    this.showHtmlDialog(this.getResources().getString(StringIds.notice_camera_broken));
                    return;
                }

                try {
                    // Camera.open throws a RuntimeException when the camera is in use or can't be
                    // opened; that case gets the same dialog.
                    this.camera = Camera.open(this.findCameraId(this.cameraFacing));
                } catch (RuntimeException e) {
                    this.showHtmlDialog(this.getResources().getString(StringIds.notice_camera_broken));
                    return;
                }
                // Rotates the preview display by 90 degrees for a portrait screen.
                camera.setDisplayOrientation(90);
                Camera.Parameters param = this.camera.getParameters();
                List<String> focusModes = param.getSupportedFocusModes();
                // Continuous-picture focus is set only when the device lists it; otherwise the
                // camera keeps its default focus mode.
                if (focusModes.contains("continuous-picture")) {
                    param.setFocusMode("continuous-picture");
                }

                // Picks the largest preview size whose area is no more than the view's area,
                // comparing area only and ignoring aspect ratio. Example: for a 1080x1920 view
                // (2,073,600), 1920x1080 (2,073,600) beats 1280x720 (921,600), since an equal area
                // is allowed.
                int viewArea = previewView.getWidth() * previewView.getHeight();
                List<Camera.Size> sizes = param.getSupportedPreviewSizes();
                int maxArea = 0;
                Camera.Size closestSize = null;
                for (int i = 0; i < sizes.size(); i++) {
                    int area = sizes.get(i).width * sizes.get(i).height;
                    if (area <= viewArea && area > maxArea) {
                        maxArea = area;
                        closestSize = sizes.get(i);
                    }
                }
                // If every size is larger than the view, or the view has zero size, closestSize
                // stays null and the camera keeps its own preview size.
                if (closestSize != null) {
                    param.setPreviewSize(closestSize.width, closestSize.height);
                }

                // The still picture size is chosen by the same largest-area rule, against a fixed
                // cap instead of the view.
                sizes = param.getSupportedPictureSizes();
                maxArea = 0;
                closestSize = null;
                for (int i = 0; i < sizes.size(); i++) {
                    int area = sizes.get(i).width * sizes.get(i).height;
                    // Picture size is capped at 1920x1080 = 2,073,600 pixels; again null, and the
                    // camera's own size kept, if every supported size is larger.
                    if (area <= 1920 * 1080 && area > maxArea) {
                        maxArea = area;
                        closestSize = sizes.get(i);
                    }
                }
                if (closestSize != null) {
                    param.setPictureSize(closestSize.width, closestSize.height);
                }
                this.camera.setParameters(param);
                // The preview starts only once its size is set; changing it while it runs fails.
                if (this.previewView.getSurfaceTexture() != null) {
                    try {
                        // A failure here is ignored, so a preview that wasn't running doesn't
                        // block the start below.
                        this.camera.stopPreview();
                    } catch (Exception ignored) {
                    }

                    try {
                        this.camera.setPreviewTexture(this.previewView.getSurfaceTexture());
                        this.camera.startPreview();
                    } catch (Exception e) {
                        Log.d("EKYC_Camera1Fragment", "Error starting camera preview: " + e.getMessage());
                    }
                }
                // The frame bytes and camera argument are not used; each frame only triggers
                // frameListener.
                this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (CameraFragment.this.frameListener != null) {
                            CameraFragment.this.frameListener.onAction();
                        }
                    }
                });


            }
        }
    }

    // Rotates the preview a quarter turn, stretched to fill the view
    private void configureTransform() {
        // The four point pairs map the view's corners as follows: top-left goes to bottom-left,
        // top-right to top-left, bottom-left to bottom-right, and bottom-right to top-right.
        Matrix matrix = new Matrix();
        float viewWidth = this.previewView.getWidth();
        float viewHeight = this.previewView.getHeight();
        float[] src = new float[]{0.0F, 0.0F, viewWidth, 0.0F, 0.0F, viewHeight, viewWidth, viewHeight};
        float[] dst = new float[]{0.0F, viewHeight, 0.0F, 0.0F, viewWidth, viewHeight, viewWidth, 0.0F};
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        this.previewView.setTransform(matrix);
    }

    /**
     * The crop band is a fraction of the screen height: 0.19 to 0.58 normally, or 0 to 0.7 when
     * isFullScreen. It is shifted up by half the gap between screen and bitmap height and clamped
     * to the bitmap. Example: screen height 2000 and bitmap height 1800 give an offset of 100, so
     * startY = 380 - 100 = 280 and endY = 1160 - 100 = 1060.
     */
    public void captureImage(boolean isFullScreen) {
        Bitmap bitmap = this.previewView.getBitmap();
        // A null or recycled snapshot shows a toast and takes no picture.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmaps from the previous capture are recycled before being replaced.
            if (this.fullBitmap != null && !this.fullBitmap.isRecycled()) {
                this.fullBitmap.recycle();
            }

            if (this.croppedBitmap != null && !this.croppedBitmap.isRecycled()) {
                this.croppedBitmap.recycle();
            }

            // screenBitmap supplies only the width and height; the cropping below is done on
            // bitmap.
            Bitmap screenBitmap = this.previewView.getBitmap();
            int bitmapWidth = 0;
            int startY = 0;
            int bitmapHeight = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            if (this.getActivity() != null) {
                this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }

            int screenHeight = metrics.heightPixels;
            bitmapWidth = screenBitmap.getWidth();
            bitmapHeight = screenBitmap.getHeight();
            float top = screenHeight * (isFullScreen ? 0f : 0.19f);
            float bottom = screenHeight * (isFullScreen ? 0.7f : 0.58f);
            // (screenHeight - bitmapHeight) / 2 is integer division, so an odd difference loses
            // half a pixel.
            startY = (int) (top - ((screenHeight - bitmapHeight) / 2));  // minus the preview's vertical offset
            if (startY < 0) startY = 0;
            int endY = (int) (bottom - ((screenHeight - bitmapHeight) / 2));  // minus the preview's vertical offset
            if (endY > bitmapHeight) endY = bitmapHeight;

            // Layout of cropBounds: width, height, top row, bottom row. The array is static, so
            // the last capture's values are shared by all instances.
            BaseDocumentActivity.cropBounds[0] = bitmapWidth;
            BaseDocumentActivity.cropBounds[1] = bitmapHeight;
            BaseDocumentActivity.cropBounds[2] = startY;
            BaseDocumentActivity.cropBounds[3] = endY;

            // Top and bottom crop ratios are stored, each rounded up to two decimals, only for a
            // non-full-screen capture with uploadFullImage set. With the example above, 280/1800 =
            // 0.1556 becomes 0.16, and 1 - 1060/1800 = 0.4111 becomes 0.42.
            if (!isFullScreen && AppConfig.uploadFullImage) {
                BaseDocumentActivity.cropParams[0] = Math.ceil((double) startY / (double) bitmapHeight * 100.0D) / 100.0D;
                BaseDocumentActivity.cropParams[1] = Math.ceil((1.0D - (double) endY / (double) bitmapHeight) * 100.0D) / 100.0D;
                Log.d("EKYC_Camera1Fragment", BaseDocumentActivity.cropParams[0] + " " + BaseDocumentActivity.cropParams[1]);
            }
            this.fullBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            this.croppedBitmap = Bitmap.createBitmap(bitmap, 0, BaseDocumentActivity.cropBounds[2], BaseDocumentActivity.cropBounds[0], BaseDocumentActivity.cropBounds[3] - BaseDocumentActivity.cropBounds[2]);
            // The frame callback is cleared first, so frameListener gets no frames while the still
            // is being taken.
            this.camera.setPreviewCallback(null);
            this.camera.takePicture(null, null, new CapturePictureCallback(this));
        } else {
            this.showToast(this.getString(StringIds.cannot_capture_image));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requests made by openCamera and PermissionDialogFragment. A denial,
        // or a result that isn't exactly one entry, shows a message whose OK finishes the
        // activity; a grant does nothing here.
        if (requestCode == 1) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String message = getString(StringIds.request_permission);
                CameraFragment.MessageDialogFragment fragment = new CameraFragment.MessageDialogFragment();
                Bundle args = new Bundle();
                args.putString("message", message);
                fragment.setArguments(args);
                fragment.show(this.getChildFragmentManager(), "dialog");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the "message" argument; OK finishes the activity captured when the dialog was built.
     */
    public static class MessageDialogFragment extends DialogFragment {
        public MessageDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = this.getActivity();
            return (new AlertDialog.Builder(activity)).setMessage(this.getArguments().getString("message")).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).create();
        }
    }

    /**
     * Shown through CameraFragment's child fragment manager, so getParentFragment is that
     * CameraFragment. OK requests the permission with code 1 through it, so the result arrives in
     * its onRequestPermissionsResult. Cancel finishes the activity if one is attached.
     */
    public static class PermissionDialogFragment extends DialogFragment {
        public PermissionDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = this.getParentFragment();
            return (new AlertDialog.Builder(this.getActivity())).setMessage(StringIds.request_permission).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    parent.requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = parent.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                }
            }).create();
        }
    }
}
