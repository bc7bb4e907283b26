/*
 * Runnable that makes the owner fragment's camera take a still picture, handled by
 * CapturedPictureCallback.
 */
package app.ekyc.camera;

public class CaptureTask implements Runnable {
    public final FaceCameraFragment owner;

    public CaptureTask(FaceCameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.camera.takePicture(null, null, new CapturedPictureCallback(this.owner));
    }
}
