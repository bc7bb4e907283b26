/*
 * Plain value holder pairing an int id and an int image id with a display string and a support
 * flag. It has no JSON annotations, and it is built in a single call through its four-argument
 * constructor.
 */
package com.telviren.innovation.sample.model;

public class TypeModel {
    private int id;
    private String value;
    private int imageId;
    private boolean bSupport;

    /**
     * The arguments are stored exactly as given, with no validation, and there is no no-argument
     * constructor.
     */
    public TypeModel(int id, String value, int imageId, boolean bSupport) {
        this.id = id;
        this.value = value;
        this.imageId = imageId;
        this.bSupport = bSupport;
    }

    public int getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public String getValue() {
        return value;
    }

    public boolean isbSupport() {
        return bSupport;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setbSupport(boolean bSupport) {
        this.bSupport = bSupport;
    }
}
