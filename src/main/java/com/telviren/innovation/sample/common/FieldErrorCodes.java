package com.telviren.innovation.sample.common;

/**
 * Message codes of the field errors a rejected registration returns; they are not final and
 * can be reassigned.
 */
public class FieldErrorCodes {
    /**
     * Mutable statics; a new value applies to every later read in the process.
     */
    public static String invalidPasswordCode = "IDG-00000006";
    public static String usernameExistsCode = "IDG-00000002";
    public static String invalidPhoneCode = "IDG-00000008";
}
