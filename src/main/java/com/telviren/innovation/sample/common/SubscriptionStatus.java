/*
 * Maps subscription states to integer codes 1 to 5, with getCode returning the number; for example
 * QUOTA_LIMIT gives 5.
 */
package com.telviren.innovation.sample.common;

public enum SubscriptionStatus {

    ACTIVE_1(1),
    CANCEL(2),
    ACTIVE_3(3),
    RATE_LIMIT(4),
    QUOTA_LIMIT(5);

    private int code;

    private SubscriptionStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
