/*
 * Trace-log response holding a "message" string and a TraceLogObject under "object", the same JSON
 * keys as BaseResponse, but with a concrete type, so Gson needs no type token.
 */
package com.telviren.innovation.sample.model.trace_log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TraceLogResponse {
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * The object stays null when the response has no "object" key, so callers must check it before
     * use.
     */
    @Expose
    @SerializedName("object")
    private TraceLogObject  object;

    public TraceLogResponse() {
    }

    public String getMessage() {
        return message;
    }

    public TraceLogObject getObject() {
        return object;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObject(TraceLogObject object) {
        this.object = object;
    }
}
