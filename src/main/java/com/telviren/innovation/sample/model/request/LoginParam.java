package com.telviren.innovation.sample.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the token call; the password is sent as typed.
 */
public class LoginParam {
    @Expose
    @SerializedName("username")
    private String username;

    /**
     * Serialized as plain text under the key "password", like the other exposed field.
     */
    @Expose
    @SerializedName("password")
    private String password;

    /**
     * The no-argument constructor lets Gson create instances. Fields are set only through the
     * setters.
     */
    public LoginParam() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
