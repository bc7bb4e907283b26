package app.face.callback;

import ai.icenter.face3d.native_lib.Utils;

/**
 * Face camera progress: the state of each analysed frame, the capture step, and when to show the
 * capture UI.
 */
public interface FaceListener {
    /**
     * Utils.FaceStatus is the type from the native library's Utils class.
     */
    void onFaceDetected(Utils.FaceStatus status);

    void onProgress(int step);

    void onShowUi();
}
