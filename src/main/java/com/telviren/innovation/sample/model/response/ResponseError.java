package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a rejected request; also read from the SDK's result JSON, whose message and error
 * keys share these names.
 */
public class ResponseError {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("error")
    private String error;

    /**
     * Null, not an empty list, when the body has no messageFields key, so check before iterating.
     */
    @Expose
    @SerializedName("messageFields")
    private List<MessageField> messageFields;

    public ResponseError() {
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public List<MessageField> getMessageFields() {
        return messageFields;
    }
}
