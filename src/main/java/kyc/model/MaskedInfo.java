/*
 * Gson target that carries a single "masked" string from a reply, read through getMasked.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaskedInfo {
    @SerializedName("masked")
    @Expose
    public String masked;

    public String getMasked() {
        return masked;
    }
}
