/*
 * Gson target for one card reading. Each text field the server extracted sits beside a float
 * probability, together with a nested tampering verdict, warning texts and a numeric type id.
 * Getters cover only part of the fields, so the rest are read as public fields.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdCardFrontResult {
    /**
     * Nested TamperingResult; stays null when the reply has no "tampering" key.
     */
    @SerializedName("tampering")
    @Expose
    public TamperingResult tampering;
    @SerializedName("msg")
    @Expose
    public String message;
    @Expose
    @SerializedName("id")
    public String id;
    /**
     * citizen_id and id are separate keys with their own probabilities (citizen_id_prob, id_prob),
     * so either may be filled without the other.
     */
    @SerializedName("citizen_id")
    @Expose
    public String citizenId;

    @Expose
    @SerializedName("name")
    public String name;
    @SerializedName("card_type")
    @Expose
    public String cardType;
    @SerializedName("birth_day")
    @Expose
    public String birthDay;
    @Expose
    @SerializedName("nationality")
    public String nationality;
    @Expose
    @SerializedName("gender")
    public String gender;
    /**
     * Float probabilities stay 0.0 when their key is missing from the reply, so a score of zero
     * cannot be told apart from an absent one.
     */
    @Expose
    @SerializedName("gender_prob")
    public float genderProb;
    @Expose
    @SerializedName("valid_date")
    public String validDate;
    @Expose
    @SerializedName("origin_location")
    public String originLocation;
    @Expose
    @SerializedName("recent_location")
    public String recentLocation;
    @Expose
    @SerializedName("name_prob")
    public float nameProb;
    @Expose
    @SerializedName("birth_day_prob")
    public float birthDayProb;
    @Expose
    @SerializedName("origin_location_prob")
    public float originLocationProb;
    @Expose
    @SerializedName("recent_location_prob")
    public float recentLocationProb;
    @Expose
    @SerializedName("id_fake_prob")
    public float idFakeProb;
    /**
     * Held as text, not as a boolean; this class does not interpret it.
     */
    @Expose
    @SerializedName("expire_warning")
    public String expireWarning;
    @SerializedName("warning_msg")
    public List<String> warningMsg;

    @Expose
    @SerializedName("rank")
    public String rank;

    @Expose
    @SerializedName("id_prob")
    public float idProb;

    @Expose
    @SerializedName("nation_slogan")
    public String nationSlogan;

    @Expose
    @SerializedName("nation_policy")
    public String nationPolicy;

    @Expose
    @SerializedName("issue_date")
    public String issueDate;

    /**
     * Kept as a String, unlike the float idProb; this class does not parse its content into
     * numbers.
     */
    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    @Expose
    @SerializedName("issue_place")
    public String issuePlace;

    /**
     * An int, so a missing "type_id" reads as 0.
     */
    @Expose
    @SerializedName("type_id")
    public int typeId;

    @Expose
    @SerializedName("citizen_id_prob")
    public float citizenIdProb;

    @Expose
    @SerializedName("issue_date_prob")
    public float issueDateProb;

    @Expose
    @SerializedName("issue_place_prob")
    public float issuePlaceProb;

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

    public String getId() {
        return id;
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

    public String getName() {
        return name;
    }

    public float getNameProb() {
        return nameProb;
    }

    public String getNationality() {
        return nationality;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
