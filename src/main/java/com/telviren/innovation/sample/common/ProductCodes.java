package com.telviren.innovation.sample.common;

/**
 * Identifiers passed as strings; they are not final and can be reassigned.
 */
public class ProductCodes {
    public static String productCodeOne = "IDG-00000006";
    public static String productCodeTwo = "IDG-00000002";
    public static String productCodeThree = "IDG-00000008";
}
