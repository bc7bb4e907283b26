/*
 * Maps each ID document kind to the integer code sent to the OCR screen as DOCUMENT_TYPE.
 */
package com.telviren.innovation.sample.common;

public enum DocumentType {
    IDENTITY_CARD(1),
    PASSPORT(2),
    MILITARY_CARD(3),
    DRIVER_LICENSE(4);

    private int value;

    private DocumentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
