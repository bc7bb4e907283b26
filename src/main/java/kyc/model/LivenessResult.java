/*
 * Gson target for a liveness check: three text results (liveness, eye-open, blur-face) and a
 * message, plus two boolean flags for face swapping and fake liveness.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LivenessResult {
    @Expose
    @SerializedName("liveness_msg")
    public String livenessMsg;
    /**
     * Eye-open is a String, not a boolean, and its getter is named getEyeOpen; the boolean flags
     * below read false when their key is missing.
     */
    @Expose
    @SerializedName("is_eye_open")
    public String isEyeOpen;
    @Expose
    @SerializedName("liveness")
    public String liveness;
    @Expose
    @SerializedName("face_swapping")
    public boolean faceSwapping;
    @Expose
    @SerializedName("fake_liveness")
    public boolean fakeLiveness;
    @Expose
    @SerializedName("blur_face")
    public String blurFace;

    public String getBlurFace() {
        return blurFace;
    }

    public String getEyeOpen() {
        return isEyeOpen;
    }

    public String getLiveness() {
        return liveness;
    }

    public String getLivenessMsg() {
        return livenessMsg;
    }

    public boolean isFaceSwapping() {
        return faceSwapping;
    }

    public boolean isFakeLiveness() {
        return fakeLiveness;
    }
}
