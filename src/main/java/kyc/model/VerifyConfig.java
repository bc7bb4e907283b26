/*
 * Holds nine verification settings read from JSON by Gson: eight on/off switches and a server
 * version string. The class offers setters but no getters, so values are read through the public
 * fields.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyConfig {
    /**
     * Each switch is false when its key is missing, so an empty or partial config leaves every
     * missing switch off.
     */
    @SerializedName("liveness_face")
    @Expose
    public boolean livenessFace;
    @SerializedName("liveness_card")
    @Expose
    public boolean livenessCard;

    @SerializedName("number_card_valid")
    @Expose
    public boolean numberCardValid;

    @SerializedName("expire_card")
    @Expose
    public boolean expireCard;

    /**
     * Gson matches keys exactly, so these spellings, not the Java names, decide which JSON keys
     * fill this field and showSampleType.
     */
    @SerializedName("sampe_type_card")
    @Expose
    public boolean sampleTypeCard;

    /**
     * The key is "version_server", unlike "server_version" in ApiResponse, so the two fields are
     * filled from different keys.
     */
    @SerializedName("version_server")
    @Expose
    public String versionServer;

    @SerializedName("masked_face")
    @Expose
    public boolean maskedFace;

    @SerializedName("show_sampe_type")
    @Expose
    public boolean showSampleType;

    @SerializedName("show_ocr_success")
    @Expose
    public boolean showOcrSuccess;

    public void setExpireCard(boolean expireCard) {
        this.expireCard = expireCard;
    }

    public void setLivenessCard(boolean livenessCard) {
        this.livenessCard = livenessCard;
    }

    public void setLivenessFace(boolean livenessFace) {
        this.livenessFace = livenessFace;
    }

    public void setMaskedFace(boolean maskedFace) {
        this.maskedFace = maskedFace;
    }

    public void setNumberCardValid(boolean numberCardValid) {
        this.numberCardValid = numberCardValid;
    }

    public void setSampleTypeCard(boolean sampleTypeCard) {
        this.sampleTypeCard = sampleTypeCard;
    }

    public void setShowOcrSuccess(boolean showOcrSuccess) {
        this.showOcrSuccess = showOcrSuccess;
    }

    public void setShowSampleType(boolean showSampleType) {
        this.showSampleType = showSampleType;
    }

    public void setVersionServer(String versionServer) {
        this.versionServer = versionServer;
    }
}
