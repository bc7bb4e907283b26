/*
 * Holds the single channel code sent in the registration check; Gson writes it under channelCode,
 * and it is set only through the setter.
 */
package com.telviren.innovation.sample.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the registration check.
 */
public class CheckRegisterParam {
    @Expose
    @SerializedName("channelCode")
    private String channelCode;

    public CheckRegisterParam() {
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
}
