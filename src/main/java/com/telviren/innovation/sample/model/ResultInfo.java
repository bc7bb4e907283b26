/*
 * Holds a set of result strings and a document type code, each bound by Gson to a snake_case JSON
 * key through @SerializedName. Every string starts as "" rather than null, and the document type
 * starts as the value from DocumentType.IDENTITY_CARD, so a fresh instance is already complete.
 * The getters and setters just read and write the fields, with no checks or conversion.
 */
package com.telviren.innovation.sample.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telviren.innovation.sample.common.DocumentType;

public class ResultInfo {
    @Expose
    @SerializedName("qr_code_result")
    private String qr_code_result = "";

    @Expose
    @SerializedName("info_result")
    private String info_result = "";

    @Expose
    @SerializedName("compare_result")
    private String compare_result = "";

    @Expose
    @SerializedName("liveness_result")
    private String liveness_result = "";

    @Expose
    @SerializedName("mask_face_result")
    private String mask_face_result = "";

    @Expose
    @SerializedName("liveness_card_front_result")
    private String liveness_card_front_result = "";

    @Expose
    @SerializedName("liveness_card_rear_result")
    private String liveness_card_rear_result = "";

    /**
     * As an int, this field is filled from a JSON number, and it keeps its IDENTITY_CARD default
     * when the key is absent.
     */
    @Expose
    @SerializedName("document_type")
    private int document_type = DocumentType.IDENTITY_CARD.getValue();

    /**
     * Gson uses this no-argument constructor when it parses, so the field initializers run first
     * and any key missing from the JSON keeps its default; an explicit JSON null still overwrites
     * a string field with null.
     */
    public ResultInfo() {
    }

    public String getCompare_result() {
        return compare_result;
    }

    public int getDocument_type() {
        return document_type;
    }

    public String getInfo_result() {
        return info_result;
    }

    public String getLiveness_card_front_result() {
        return liveness_card_front_result;
    }

    public String getLiveness_card_rear_result() {
        return liveness_card_rear_result;
    }

    public String getLiveness_result() {
        return liveness_result;
    }

    public String getMask_face_result() {
        return mask_face_result;
    }

    public String getQr_code_result() {
        return qr_code_result;
    }

    /**
     * None of the setters check their input, so passing null replaces the "" default, and later
     * callers will see null.
     */
    public void setCompare_result(String compare_result) {
        this.compare_result = compare_result;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public void setInfo_result(String info_result) {
        this.info_result = info_result;
    }

    public void setLiveness_card_front_result(String liveness_card_front_result) {
        this.liveness_card_front_result = liveness_card_front_result;
    }

    public void setLiveness_card_rear_result(String liveness_card_rear_result) {
        this.liveness_card_rear_result = liveness_card_rear_result;
    }

    public void setLiveness_result(String liveness_result) {
        this.liveness_result = liveness_result;
    }

    public void setMask_face_result(String mask_face_result) {
        this.mask_face_result = mask_face_result;
    }

    public void setQr_code_result(String qr_code_result) {
        this.qr_code_result = qr_code_result;
    }
}
