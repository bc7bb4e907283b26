package com.telviren.innovation.sample.model.response;

/**
 * Has no fields, so Gson drops every key of the parsed body; use it only where the payload is
 * ignored.
 */
public class RegisterResponse {
    public RegisterResponse() {
    }
}
