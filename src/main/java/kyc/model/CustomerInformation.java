/*
 * Holds one customer record that Gson fills from a reply's "customer_information" key and that
 * toJsonObject writes back by hand with org.json under the same seventeen key names. The transient
 * fields keep local verification state: Gson skips transient fields and toJsonObject never writes
 * them. toJsonString only wraps toJsonObject, and the nested extra_info is delegated to
 * ImageHashInfo.toJsonObject.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CustomerInformation {
    @SerializedName("customer_id")
    @Expose
    public String customerId;
    @SerializedName("card_id")
    @Expose
    public String cardId;
    @SerializedName("passport_id")
    @Expose
    public String passportId;
    @SerializedName("driver_license_id")
    @Expose
    public String driverLicenseId;
    @SerializedName("military_id")
    @Expose
    public String militaryId;
    @SerializedName("police_id")
    @Expose
    public String policeId;
    @SerializedName("other_id")
    @Expose
    public String otherId;
    @SerializedName("fullname")
    @Expose
    public String fullname;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("hometown")
    @Expose
    public String hometown;
    @SerializedName("nationality")
    @Expose
    public String nationality;
    @SerializedName("ipfs")
    @Expose
    public String ipfs;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("other_type")
    @Expose
    public String otherType;
    /**
     * Nested object holding a date and image hashes; toJsonObject writes it as a JSON object, not
     * as a string.
     */
    @SerializedName("extra_info")
    @Expose
    public ImageHashInfo extraInfo;
    // Local status flags, not serialized
    public transient boolean tamperingChecked = false;
    public transient boolean faceVerified = false;
    public transient boolean cardValid = false;
    /**
     * Defaults to false, so a record that never had its expiry set reads as not expired.
     */
    public transient boolean expired = false;
    // Local values, not serialized: the issue date read by OCR and the message shown when the
    // flow ends.
    public transient String issueDate;
    public transient String message;

    public String getFullname() {
        return fullname;
    }

    public boolean isFaceVerified() {
        return faceVerified;
    }

    public boolean isCardValid() {
        return cardValid;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isTamperingChecked() {
        return tamperingChecked;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Each flag setter only stores its value; nothing here ties tamperingChecked, faceVerified,
     * cardValid and expired to one another, so callers decide their order and consistency.
     */
    public void setFaceVerified(boolean faceVerified) {
        this.faceVerified = faceVerified;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDriverLicenseId(String driverLicenseId) {
        this.driverLicenseId = driverLicenseId;
    }

    public void setExtraInfo(ImageHashInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setIpfs(String ipfs) {
        this.ipfs = ipfs;
    }

    public void setCardValid(boolean cardValid) {
        this.cardValid = cardValid;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setMilitaryId(String militaryId) {
        this.militaryId = militaryId;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setTamperingChecked(boolean tamperingChecked) {
        this.tamperingChecked = tamperingChecked;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * issueDate is transient, so the value set here stays on this object and appears in neither
     * JSON form.
     */
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds the JSON by hand rather than through Gson. Every key is always written because each
     * null field is replaced with JSONObject.NULL, whereas org.json's put with a null value would
     * remove the key. Example: a record with only fullname "A" set yields "fullname":"A" plus
     * sixteen keys holding JSON null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", customerId == null ? JSONObject.NULL : customerId);
            jsonObject.put("card_id", cardId == null ? JSONObject.NULL : cardId);
            jsonObject.put("passport_id", passportId == null ? JSONObject.NULL : passportId);
            jsonObject.put("driver_license_id", driverLicenseId == null ? JSONObject.NULL : driverLicenseId);
            jsonObject.put("military_id", militaryId == null ? JSONObject.NULL : militaryId);
            jsonObject.put("police_id", policeId == null ? JSONObject.NULL : policeId);
            jsonObject.put("other_id", otherId == null ? JSONObject.NULL : otherId);
            jsonObject.put("fullname", fullname == null ? JSONObject.NULL : fullname);
            jsonObject.put("dob", dob == null ? JSONObject.NULL : dob);
            jsonObject.put("gender", gender == null ? JSONObject.NULL : gender);
            jsonObject.put("address", address == null ? JSONObject.NULL : address);
            jsonObject.put("hometown", hometown == null ? JSONObject.NULL : hometown);
            jsonObject.put("nationality", nationality == null ? JSONObject.NULL : nationality);
            jsonObject.put("ipfs", ipfs == null ? JSONObject.NULL : ipfs);
            jsonObject.put("title", title == null ? JSONObject.NULL : title);
            jsonObject.put("other_type", otherType == null ? JSONObject.NULL : otherType);
            // Only extra_info is nested; ImageHashInfo.toJsonObject decides which of its own keys
            // appear and leaves out hash_rear when it is empty.
            jsonObject.put("extra_info", extraInfo == null ? JSONObject.NULL : extraInfo.toJsonObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the compact text of toJsonObject. The local holds plain JSON and no Base64 encoding
     * happens here; an exception leaves the empty-string default as the result.
     */
    public String toJsonString() {
        String dataBase64 = "";
        try {
            dataBase64 = toJsonObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBase64;
    }

}
