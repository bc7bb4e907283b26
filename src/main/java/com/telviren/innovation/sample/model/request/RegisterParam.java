/*
 * Write-only Gson body for account registration. Callers fill seven string fields through setters,
 * and Gson serializes each one under the key in its @SerializedName. There are no getters, so
 * nothing here reads the values back. A field left unset stays null, and Gson leaves it out by
 * default unless the Gson instance is built with serializeNulls.
 */
package com.telviren.innovation.sample.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the account registration call.
 */
public class RegisterParam {
    @Expose
    @SerializedName("fullName")
    private String fullName;

    @Expose
    @SerializedName("workUnit")
    private String workUnit;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Sent as its own key next to password; this class never compares the two.
     */
    @Expose
    @SerializedName("passwordConfirm")
    private String passwordConfirm;

    @Expose
    @SerializedName("field")
    private String field;

    public RegisterParam() {
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public void setField(String field) {
        this.field = field;
    }
}
