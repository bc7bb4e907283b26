package app.ekyc.camera;

/**
 * Runs the host's capture restart off the UI thread after a capture has been triggered.
 */
public class CaptureRestartTask implements Runnable {
    public final FaceCaptureScreen host;

    public CaptureRestartTask(FaceCaptureScreen host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.restartCapture();
    }
}
