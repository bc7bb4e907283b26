/*
 * Gson-mapped record of one logged request, as read from a trace-log response. It holds request
 * details (method, paths, headers, query, form and body data, content type), the caller's address
 * and username, several token strings, a created-date string, a long timestamp and the log entry's
 * own id. The getters and setters pass values straight through, so no two fields are kept
 * consistent with each other. All keys match the Java field names exactly.
 */
package com.telviren.innovation.sample.model.trace_log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TraceLogObject {
    /**
     * accessToken, tokenID and tokenKey are three separate string fields, and no link between them
     * is enforced here.
     */
    @Expose
    @SerializedName("accessToken")
    private String  accessToken;

    /**
     * The two request-data strings are filled independently, and either one may be null when its
     * key is absent.
     */
    @Expose
    @SerializedName("allRequestData1")
    private String  allRequestData1;

    @Expose
    @SerializedName("allRequestData2")
    private String  allRequestData2;

    @Expose
    @SerializedName("contentType")
    private String  contentType;

    /**
     * The date is kept as a raw string, separate from timestampLog, and is not derived from it or
     * checked against it.
     */
    @Expose
    @SerializedName("createdDate")
    private String  createdDate;

    /**
     * formData, header, queryParams and requestBody must arrive as JSON strings; if any arrives as
     * a JSON object or array, Gson throws a JsonSyntaxException instead of flattening it.
     */
    @Expose
    @SerializedName("formData")
    private String  formData;

    @Expose
    @SerializedName("header")
    private String  header;

    @Expose
    @SerializedName("instance")
    private String  instance;

    /**
     * The address fields store whatever text the server sends, without any format check.
     */
    @Expose
    @SerializedName("ipAddress")
    private String  ipAddress;

    @Expose
    @SerializedName("macAddress")
    private String  macAddress;

    @Expose
    @SerializedName("method")
    private String  method;

    /**
     * path and uriPath are separate strings, and nothing here makes one derive from the other.
     */
    @Expose
    @SerializedName("path")
    private String  path;

    @Expose
    @SerializedName("queryParams")
    private String  queryParams;

    @Expose
    @SerializedName("requestBody")
    private String  requestBody;

    /**
     * This is the only non-string field; it reads 0 when missing, so a 0 does not prove the server
     * sent a time.
     */
    @Expose
    @SerializedName("timestampLog")
    private long timestampLog;

    @Expose
    @SerializedName("tokenID")
    private String  tokenID;

    @Expose
    @SerializedName("tokenKey")
    private String  tokenKey;

    @Expose
    @SerializedName("uriPath")
    private String  uriPath;

    @Expose
    @SerializedName("username")
    private String  username;

    /**
     * This id marks the logged request and is independent of every other field.
     */
    @Expose
    @SerializedName("uuidLogRequest")
    private String  uuidLogRequest;

    /**
     * Gson uses this constructor, so each string left unset by the JSON stays null.
     */
    public TraceLogObject() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAllRequestData1() {
        return allRequestData1;
    }

    public String getAllRequestData2() {
        return allRequestData2;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFormData() {
        return formData;
    }

    public String getHeader() {
        return header;
    }

    public String getInstance() {
        return instance;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public long getTimestampLog() {
        return timestampLog;
    }

    public String getTokenID() {
        return tokenID;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public String getUriPath() {
        return uriPath;
    }

    public String getUsername() {
        return username;
    }

    public String getUuidLogRequest() {
        return uuidLogRequest;
    }

    /**
     * The setters overwrite values without checks, so a partly built object can be sent or kept
     * with null fields.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAllRequestData1(String allRequestData1) {
        this.allRequestData1 = allRequestData1;
    }

    public void setAllRequestData2(String allRequestData2) {
        this.allRequestData2 = allRequestData2;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Any long is accepted, including 0 or negative values, and the unit is whatever the caller
     * uses.
     */
    public void setTimestampLog(long timestampLog) {
        this.timestampLog = timestampLog;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuidLogRequest(String uuidLogRequest) {
        this.uuidLogRequest = uuidLogRequest;
    }
}
