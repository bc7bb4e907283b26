/*
 * Tampering verdict nested in card and passport results: an is_legal string plus a warning list.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TamperingResult {
    @Expose
    @SerializedName("is_legal")
    public String isLegal;

    @Expose
    @SerializedName("warning")
    public List<String> warnings = null;
}
