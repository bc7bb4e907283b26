package app.ekyc.camera;

/**
 * Takes the host's still off the UI thread after a capture has been triggered.
 */
public class StillCaptureTask implements Runnable {
    public final FaceCaptureScreen host;

    /**
     * run calls host without a null check, so host must not be null.
     */
    public StillCaptureTask(FaceCaptureScreen host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.captureStill();
    }
}
