/*
 * Nested project record inside CheckRegisterResponse, read from its "uuidProject" JSON object. All
 * thirteen fields are strings under keys that match their Java names, including the dates, the
 * status, the report quantity and the ids. The values are only read and written through getters
 * and setters, with no parsing or derived state.
 */
package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UuidProject {
    /**
     * Each field is null until Gson or a setter fills it, because no defaults are given.
     */
    @Expose
    @SerializedName("code")
    private String  code;

    @Expose
    @SerializedName("createdOn")
    private String  createdOn;

    @Expose
    @SerializedName("description")
    private String  description;

    @Expose
    @SerializedName("modifiedOn")
    private String  modifiedOn;

    @Expose
    @SerializedName("name")
    private String  name;

    /**
     * reportLog and reportQuantity are both strings; Gson's String adapter also accepts a JSON
     * number or boolean here and stores its text, so a value of 5 arrives as "5".
     */
    @Expose
    @SerializedName("reportLog")
    private String  reportLog;

    @Expose
    @SerializedName("reportQuantity")
    private String  reportQuantity;

    /**
     * A JSON number for status is stored as its text in the same way, so checks must compare
     * strings and not ints.
     */
    @Expose
    @SerializedName("status")
    private String  status;

    @Expose
    @SerializedName("typeProject")
    private String  typeProject;

    @Expose
    @SerializedName("username")
    private String  username;

    @Expose
    @SerializedName("uuidAccount")
    private String  uuidAccount;

    @Expose
    @SerializedName("uuidGroups")
    private String  uuidGroups;

    /**
     * This inner id shares its name with both the class and the enclosing JSON key, but it is only
     * a string field inside the object.
     */
    @Expose
    @SerializedName("uuidProject")
    private String  uuidProject;

    /**
     * Gson calls this constructor and then sets only the keys present in the JSON.
     */
    public UuidProject() {
    }

    public String getCode() {
        return code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getName() {
        return name;
    }

    public String getReportLog() {
        return reportLog;
    }

    public String getReportQuantity() {
        return reportQuantity;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeProject() {
        return typeProject;
    }

    public String getUsername() {
        return username;
    }

    public String getUuidAccount() {
        return uuidAccount;
    }

    public String getUuidGroups() {
        return uuidGroups;
    }

    public String getUuidProject() {
        return uuidProject;
    }

    /**
     * None of the setters validate their input, so empty or null strings are stored as given.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReportLog(String reportLog) {
        this.reportLog = reportLog;
    }

    public void setReportQuantity(String reportQuantity) {
        this.reportQuantity = reportQuantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTypeProject(String typeProject) {
        this.typeProject = typeProject;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuidAccount(String uuidAccount) {
        this.uuidAccount = uuidAccount;
    }

    public void setUuidGroups(String uuidGroups) {
        this.uuidGroups = uuidGroups;
    }

    public void setUuidProject(String uuidProject) {
        this.uuidProject = uuidProject;
    }
}
