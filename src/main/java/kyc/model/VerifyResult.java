/*
 * Gson target for a verification reply: a result code from "result", a message and a nested
 * CustomerInformation. These are the same keys FaceVerifyResult reads, apart from its
 * face_probability.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyResult {
    @SerializedName("result")
    @Expose
    public String resultCode;
    @SerializedName("msg")
    @Expose
    public String message;
    @SerializedName("customer_information")
    @Expose
    public CustomerInformation customerInformation;

    public CustomerInformation getCustomerInformation() {
        return customerInformation;
    }

    public String getMessage() {
        return message;
    }
}
