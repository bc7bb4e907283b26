/*
 * Holds a date and two hash strings attached to a customer record as extra_info. The constructor
 * stamps the date from ViewUtils.formatDate at creation. toJsonObject always writes date and
 * hash_front, using JSON null for a missing value.
 */
package kyc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONObject;

import app.face.config.ViewUtils;

public class ImageHashInfo {
    @Expose
    @SerializedName("date")
    public String date;
    @Expose
    @SerializedName("hash_front")
    public String hashFront;
    @Expose
    @SerializedName("hash_rear")
    public String hashRear;

    /**
     * Gson also calls this no-arg constructor, so a reply without a "date" key keeps the
     * creation-time stamp rather than null.
     */
    public ImageHashInfo() {
        this.date = ViewUtils.formatDate(new Date());
    }

    public void setHashFront(String hashFront) {
        this.hashFront = hashFront;
    }

    public void setHashRear(String hashRear) {
        this.hashRear = hashRear;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", date == null ? JSONObject.NULL : date);
            jsonObject.put("hash_front", hashFront == null ? JSONObject.NULL : hashFront);
            // The rear hash is only included when one is set
            if (!ViewUtils.isEmpty(this.hashRear)) {
                jsonObject.put("hash_rear", hashRear == null ? JSONObject.NULL : hashRear);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
