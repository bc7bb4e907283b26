package com.telviren.innovation.sample.model.response;

/**
 * Has no fields, so Gson drops every key of the parsed object; the app reads nothing from it.
 */
public class ForgetPasswordResponse {
    /**
     * Lets Gson build this empty type through a plain constructor call.
     */
    public ForgetPasswordResponse() {
    }
}
