/*
 * Gson target for a passport reading: text fields such as passport number, code number, birth
 * place and card sub-type, each with a float probability, plus a nested tampering verdict and
 * warning texts. Getters cover only part of the fields, so the rest are read directly.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassportResult {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("nationality")
    public String nationality;
    @SerializedName("birth_day")
    public String birthDay;

    @SerializedName("gender")
    public String gender;

    @SerializedName("valid_date")
    public String validDate;

    @SerializedName("birth_place")
    public String birthPlace;

    /**
     * A String here, whereas IdCardResult and IdCardFrontResult map the same "type_id" key to an
     * int; Gson still reads a numeric JSON value into this String.
     */
    @SerializedName("type_id")
    public String typeId;
    @SerializedName("tampering")
    @Expose
    public TamperingResult tampering;
    @SerializedName("issue_place")
    public String issuePlace;

    @SerializedName("issue_date")
    public String issueDate;

    @SerializedName("citizen_id")
    public String citizenId;

    /**
     * passport_no and citizen_id are separate keys, each with its own probability, so either may
     * be present without the other.
     */
    @SerializedName("passport_no")
    public String passportNo;
    @SerializedName("code_number")
    public String codeNumber;

    @SerializedName("card_type")
    public String cardType;
    @SerializedName("card_sub_type")
    public String cardSubType;

    /**
     * message and warningMsg stay null when the reply lacks "msg" or "warning_msg".
     */
    @SerializedName("msg")
    public String message;

    @SerializedName("warning_msg")
    public List<String> warningMsg;

    /**
     * Float probabilities read 0.0 when their key is missing.
     */
    @Expose
    @SerializedName("card_sub_type_prob")
    public float cardSubTypeProb;

    @Expose
    @SerializedName("name_prob")
    public float nameProb;

    @Expose
    @SerializedName("origin_location_prob")
    public float originLocationProb;

    @Expose
    @SerializedName("gender_prob")
    public float genderProb;

    @Expose
    @SerializedName("valid_date_prob")
    public float validDateProb;

    @Expose
    @SerializedName("recent_location_prob")
    public float recentLocationProb;

    @Expose
    @SerializedName("id_fake_prob")
    public float idFakeProb;

    /**
     * Pairs with birth_place; origin_location_prob, by contrast, has no matching text field in
     * this class.
     */
    @Expose
    @SerializedName("birth_place_prob")
    public float birthPlaceProb;

    @Expose
    @SerializedName("nationality_prob")
    public float nationalityProb;

    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    @Expose
    @SerializedName("passport_no_prob")
    public float passportNoProb;

    @Expose
    @SerializedName("citizen_id_prob")
    public float citizenIdProb;

    @Expose
    @SerializedName("code_number_prob")
    public float codeNumberProb;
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
     * passportNoProbs and idProbs are kept as raw strings, not parsed into numbers.
     */
    @Expose
    @SerializedName("passport_no_probs")
    public String passportNoProbs;

    @Expose
    @SerializedName("expire_warning")
    public String expireWarning;

    @Expose
    @SerializedName("id_prob")
    public float idProb;

    public float getBirthDayProb() {
        return birthDayProb;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getBirthPlace() {
        return birthPlace;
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

    public String getPassportNo() {
        return passportNo;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
