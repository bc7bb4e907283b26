/*
 * Holds shared user-facing text for quota and rate-limit failures, kept in mutable static strings.
 */
package com.telviren.innovation.sample.common;

public class ErrorMessages {
    //クォータ超過時のメッセージ
    public static String quotaExceedMessage = "Quota exceed";

    //レート制限超過時のメッセージ
    public static String rateLimitMessage = "Rate limit exceed";
}
