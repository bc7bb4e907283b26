package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token reply of the login call; it is not wrapped in BaseResponse.
 */
public class LoginResponse {
    /**
     * Read from the key access_token; stays null when the reply lacks it.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    public LoginResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }
}
