/*
 * Generic Gson wrapper pairing a "message" string with a typed payload under the key "object".
 */
package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Because of type erasure, Gson needs the full parameterized type, for example through a
 * TypeToken, or the object field is parsed into a generic map.
 */
public class BaseResponse<Data> {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("object")
    private Data object;

    public BaseResponse() {
    }

    public String getMessage() {
        return message;
    }

    public Data getObject() {
        return object;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObject(Data object) {
        this.object = object;
    }
}
