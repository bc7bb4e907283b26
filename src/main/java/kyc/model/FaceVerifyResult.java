/*
 * Gson target for a face match reply: a float score from face_probability, a result string, a
 * message and the nested CustomerInformation. The score reads 0.0 when the key is absent.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaceVerifyResult {

    @SerializedName("face_probability")
    @Expose
    public float faceProbability;
    @SerializedName("result")
    @Expose
    public String result;
    @SerializedName("msg")
    @Expose
    public String message;
    @SerializedName("customer_information")
    @Expose
    public CustomerInformation customerInformation;

    public CustomerInformation getCustomerInformation() {
        return customerInformation;
    }
}
