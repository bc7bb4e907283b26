/*
 * Gson-mapped result of a registration check. It combines flat fields (date strings, int status
 * codes, a public key and a rate-limit period) with three nested objects, each parsed into its own
 * class. Nothing is parsed or validated beyond Gson's type mapping, and the getters and setters
 * only move values in and out. No constructor is declared, so Gson creates instances through the
 * implicit no-argument one, and any missing key leaves its field at the Java default.
 */
package com.telviren.innovation.sample.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckRegisterResponse {
    /**
     * Dates stay as the raw strings received, so comparing or formatting them needs explicit
     * parsing first, and an absent key leaves null.
     */
    @Expose
    @SerializedName("activeDate")
    private String  activeDate;

    @Expose
    @SerializedName("createdBy")
    private String  createdBy;

    @Expose
    @SerializedName("createdOn")
    private String  createdOn;

    @Expose
    @SerializedName("deactiveDate")
    private String  deactiveDate;

    @Expose
    @SerializedName("expireDate")
    private String  expireDate;

    @Expose
    @SerializedName("lockDate")
    private String  lockDate;

    /**
     * Each of the three int fields reads 0 when its key is missing or null, which cannot be told
     * apart from a real 0 sent by the server.
     */
    @Expose
    @SerializedName("planExtend")
    private int planExtend;

    @Expose
    @SerializedName("policyStatus")
    private int policyStatus;

    /**
     * The key is kept as received text, and nothing here decodes or checks its format.
     */
    @Expose
    @SerializedName("publicKey")
    private String  publicKey;

    @Expose
    @SerializedName("rateLimitPeriod")
    private String  rateLimitPeriod;

    @Expose
    @SerializedName("serviceStatus")
    private int serviceStatus;

    /**
     * uuidPlan, uuidProject and uuidService are parsed recursively into their own classes; if the
     * JSON gives a plain string for one of them, Gson throws a JsonSyntaxException.
     */
    @Expose
    @SerializedName("uuidPlan")
    private UuidPlan uuidPlan;

    @Expose
    @SerializedName("uuidProject")
    private UuidProject uuidProject;

    /**
     * Unlike the other three uuid fields, this one is a plain string and not a nested object.
     */
    @Expose
    @SerializedName("uuidProjectServicePlan")
    private String  uuidProjectServicePlan;

    @Expose
    @SerializedName("uuidService")
    private UuidService uuidService;

    /**
     * The getters return the stored references, so a nested object returned here can be changed by
     * the caller, and that changes this response too.
     */
    public String getActiveDate() {
        return activeDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDeactiveDate() {
        return deactiveDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getLockDate() {
        return lockDate;
    }

    public int getPlanExtend() {
        return planExtend;
    }

    public int getPolicyStatus() {
        return policyStatus;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getRateLimitPeriod() {
        return rateLimitPeriod;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public UuidPlan getUuidPlan() {
        return uuidPlan;
    }

    public UuidProject getUuidProject() {
        return uuidProject;
    }

    public String getUuidProjectServicePlan() {
        return uuidProjectServicePlan;
    }

    public UuidService getUuidService() {
        return uuidService;
    }

    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDeactiveDate(String deactiveDate) {
        this.deactiveDate = deactiveDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setLockDate(String lockDate) {
        this.lockDate = lockDate;
    }

    public void setPlanExtend(int planExtend) {
        this.planExtend = planExtend;
    }

    public void setPolicyStatus(int policyStatus) {
        this.policyStatus = policyStatus;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setRateLimitPeriod(String rateLimitPeriod) {
        this.rateLimitPeriod = rateLimitPeriod;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setUuidPlan(UuidPlan uuidPlan) {
        this.uuidPlan = uuidPlan;
    }

    public void setUuidProject(UuidProject uuidProject) {
        this.uuidProject = uuidProject;
    }

    public void setUuidProjectServicePlan(String uuidProjectServicePlan) {
        this.uuidProjectServicePlan = uuidProjectServicePlan;
    }

    public void setUuidService(UuidService uuidService) {
        this.uuidService = uuidService;
    }
}
