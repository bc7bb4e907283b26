/*
 * Gson target for a face detection reply: a message, a result string, a float probability and a
 * multiple-faces flag; only msg and result have getters.
 */
package kyc.model;

import com.google.gson.annotations.SerializedName;

public class FaceDetectResult {

    @SerializedName("msg")
    public String msg;

    @SerializedName("result")
    public String result;

    @SerializedName("prob")
    public float prob;

    @SerializedName("multiple_faces")
    public boolean multipleFaces;

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
