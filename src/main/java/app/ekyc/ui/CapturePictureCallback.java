/*
 * Handles a finished still capture by handing copies of the owner fragment's current full and
 * cropped bitmaps to the fragment for the active capture side, then restarting the camera preview.
 * The camera's JPEG bytes are not read; the images come from owner.fullBitmap and
 * owner.croppedBitmap instead. The side comes from the static BaseFragment.captureSide, so it has
 * to be set before the picture is taken.
 */
package app.ekyc.ui;

import android.graphics.Bitmap;
import android.hardware.Camera;

import app.face.config.AppConfig;
import app.face.config.ViewUtils;
import kyc.enums.CaptureSide;
import kyc.enums.ProcessMode;

public class CapturePictureCallback implements Camera.PictureCallback{
    public final CameraFragment owner;

    public CapturePictureCallback(CameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {


        /* Clone full image */
        Bitmap fullCopy = owner.fullBitmap.copy(Bitmap.Config.ARGB_8888, false);

        /* Clone cropped image */
        Bitmap croppedCopy = owner.croppedBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // The copies above are made first, so the originals can be recycled here while the
        // receiving fragment still gets bitmaps that stay valid.
        if (!ViewUtils.isNullOrRecycled(owner.fullBitmap)) {
            owner.fullBitmap.recycle();
        }

        if (!ViewUtils.isNullOrRecycled(owner.croppedBitmap)) {
            owner.croppedBitmap.recycle();
        }

        if (owner.getHostActivity() != null) {
            if (BaseFragment.captureSide == CaptureSide.FRONT.getValue())
                owner.getHostActivity().frontFragment.setCapturedImages(
                        fullCopy, croppedCopy);
            else if (BaseFragment.captureSide == CaptureSide.REAR.getValue())
                owner.getHostActivity().rearCaptureFragment.setCapturedBitmaps(
                        fullCopy, croppedCopy);
            else if (BaseFragment.captureSide == CaptureSide.PORTRAIT.getValue()) {
                // Only the standard mode restarts the preview after a portrait
                if (AppConfig.detectionMode != ProcessMode.STANDARD.getValue()) {
                    return;
                }
                owner.getHostActivity().portraitCaptureFragment.showCapturedImage(croppedCopy);
                PortraitFragment portraitFragment = owner.getHostActivity().portraitCaptureFragment;
                if (!ViewUtils.isNullOrRecycled(fullCopy)) {
                    // The portrait fragment keeps its own copy because fullCopy is recycled on the
                    // next line.
                    portraitFragment.previewBitmap = fullCopy.copy(Bitmap.Config.ARGB_8888, false);

                    fullCopy.recycle();
                }
            } else {
                return;
            }
            // Reached for the front and rear sides and for a standard-mode portrait; every other
            // case has already returned, and the preview is not restarted.
            owner.camera.startPreview();
        }
    }
}
