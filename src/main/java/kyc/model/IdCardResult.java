/*
 * Gson target for a card reading with separate keys for type_id and back_type_id, and for
 * expire_warning and back_expire_warning. Extracted text fields sit beside float probabilities and
 * a nested tampering verdict. Getters cover only some fields; getIssuePlace and getOriginLocation
 * have no counterpart in IdCardFrontResult.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdCardResult {
    /**
     * The Java name differs from the JSON key "id"; getIdNumber returns it.
     */
    @SerializedName("id")
    public String idNumber;
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("tampering")
    public TamperingResult tampering;
    @SerializedName("card_type")
    public String cardType;

    @SerializedName("birth_day")
    public String birthDay;

    @SerializedName("nationality")
    public String nationality;

    @SerializedName("gender")
    public String gender;

    @SerializedName("valid_date")
    public String validDate;

    @SerializedName("origin_location")
    public String originLocation;

    @SerializedName("recent_location")
    public String recentLocation;

    @SerializedName("issue_date")
    public String issueDate;

    @SerializedName("issue_place")
    public String issuePlace;

    /**
     * Both type ids are ints and read 0 when their key is absent, so a 0 cannot be told from a
     * missing value.
     */
    @SerializedName("type_id")
    public int typeId;
    @SerializedName("back_type_id")
    public int backTypeId;

    @SerializedName("msg")
    public String message;

    /**
     * Stays null, not empty, when the reply omits "warning_msg".
     */
    @SerializedName("warning_msg")
    public List<String> warningMsg;

    @SerializedName("back_expire_warning")
    public String backExpireWarning;

    @SerializedName("expire_warning")
    public String expireWarning;

    @Expose
    @SerializedName("name_prob")
    public float nameProb;

    @Expose
    @SerializedName("gender_prob")
    public float genderProb;

    @Expose
    @SerializedName("valid_date_prob")
    public float validDateProb;

    @Expose
    @SerializedName("origin_location_prob")
    public float originLocationProb;

    @Expose
    @SerializedName("recent_location_prob")
    public float recentLocationProb;

    @Expose
    @SerializedName("id_fake_prob")
    public float idFakeProb;

    @Expose
    @SerializedName("nationality_prob")
    public float nationalityProb;

    /**
     * A String, while idProb is a float; the two come from separate keys.
     */
    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    @Expose
    @SerializedName("id_prob")
    public float idProb;

    @Expose
    @SerializedName("citizen_id_prob")
    public float citizenIdProb;
    @Expose
    @SerializedName("birth_day_prob")
    public float birthDayProb;

    @Expose
    @SerializedName("issue_date_prob")
    public float issueDateProb;

    @Expose
    @SerializedName("issue_place_prob")
    public float issuePlaceProb;

    /**
     * Starts null and stays null unless the reply has an issue_date_probs array; unlike
     * issueDateProb, it holds a list of floats.
     */
    @Expose
    @SerializedName("issue_date_probs")
    public List<Float> issueDateProbs = null;

    public String getBackExpireWarning() {
        return backExpireWarning;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public float getBirthDayProb() {
        return birthDayProb;
    }

    public String getExpireWarning() {
        return expireWarning;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIdProbs() {
        return idProbs;
    }

    public float getIdProb() {
        return idProb;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public String getName() {
        return name;
    }

    public float getNameProb() {
        return nameProb;
    }

    public String getNationality() {
        return nationality;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public float getOriginLocationProb() {
        return originLocationProb;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
