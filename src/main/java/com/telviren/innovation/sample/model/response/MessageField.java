/*
 * Read-only Gson model of one entry in ResponseError's messageFields list. A key missing from the
 * reply leaves its field null.
 */
package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One field error of a rejected request.
 */
public class MessageField {
    @Expose
    @SerializedName("fieldName")
    private String fieldName;

    @Expose
    @SerializedName("message")
    private String message;

    public MessageField() {
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getMessage() {
        return message;
    }
}
