/*
 * Shared key names for the password, confirmation, username and phone-number fields, kept as
 * mutable static strings.
 */
package com.telviren.innovation.sample.common;

public class FieldNames {
    //パスワード変数
    public static String passwordKey = "password";

    //確認パスワード変数
    public static String passwordConfirmKey = "passwordConfirm";

    public static String usernameKey = "username";

    public static String phoneNumberKey = "phoneNumber";
}
