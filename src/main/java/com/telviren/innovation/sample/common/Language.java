/*
 * Maps the two supported UI languages to the code sent to the SDK screens as LANGUAGE.
 */
package com.telviren.innovation.sample.common;

public enum Language {
    VIETNAMESE("vi"),
    ENGLISH("en");

    private String code;

    private Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
