/*
 * Request body for a forgotten-password call, carrying an email and a channel code under the JSON
 * keys "email" and "channelCode".
 */
package com.telviren.innovation.sample.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
    @Expose
    @SerializedName("email")
    private String email;

    /**
     * The channel code is preset, so a caller only has to set the email; email stays null until
     * its setter is called.
     */
    @Expose
    @SerializedName("channelCode")
    private String channelCode = "eKYC";

    public ForgotPasswordRequest() {
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getEmail() {
        return email;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
