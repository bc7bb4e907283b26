package app.ekyc.camera;

import ai.icenter.face3d.native_lib.Face3DWrapper;

import android.hardware.Camera;

import java.io.File;

import app.util.FileUtils;

/**
 * Saves the still of the face camera: the first one is the far portrait, the second the near
 * portrait, after which the 3-D scan is written and the three paths are handed on.
 */
public class CapturedPictureCallback implements Camera.PictureCallback {
    public final FaceCameraFragment owner;

    public CapturedPictureCallback(FaceCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File imageFile = owner.createOutputFile("jpg");
        // A failed write adds no path, so submitCaptures later finds fewer than three and reports
        // nulls.
        if (FileUtils.writeFile(imageFile, data)) {
            owner.capturedPaths.add(imageFile.getAbsolutePath());
        }

        if (owner.captureMode == 0) {
            // Far portrait done: the next fits are checked on the oval crop for the near one.
            owner.captureMode = 1;
            // Camera1 stops the preview after a still is taken, so it is restarted for the near
            // fits.
            camera.startPreview();
            FaceCameraFragment.setPreviewActive(owner, true);
            return;
        }

        String scan = Face3DWrapper.getEncryptedScan();
        File scanFile = owner.createOutputFile("3dobj");
        if (scan != null && FileUtils.writeFile(scanFile, scan.getBytes())) {
            owner.capturedPaths.add(scanFile.getAbsolutePath());
        }
        // A detached fragment gets no result at all.
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaceCameraFragment.submitCaptures(owner);
                }
            });
        }
    }
}
