/*
 * Gson-mapped envelope for a server reply, generic in the payload type read from the JSON key
 * "object". The other fields hold the reply's message, error list and server version, and the
 * strings keyed dataSign, dataBase64, logID and challengeCode.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse<Data> {
    @SerializedName("message")
    public String message;
    @SerializedName("object")
    public Data data;
    @SerializedName("dataSign")
    public String dataSign;

    @SerializedName("dataBase64")
    public String dataBase64;

    @SerializedName("logID")
    public String logId;

    @SerializedName("challengeCode")
    public String challengeCode;

    @SerializedName("errors")
    @Expose
    public List<String> errors;

    @SerializedName("server_version")
    @Expose
    public String serverVersion;

    public List<String> getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }


    public String getServerVersion() {
        return serverVersion;
    }
}
