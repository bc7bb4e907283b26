/*
 * Shared HTTP status codes for server and bad-request errors, held in mutable static ints.
 */
package com.telviren.innovation.sample.common;

public class StatusCodes {
    //サーバーエラーのコード
    public static int serverErrorCode = 500;

    // badRequestCode は、リクエストが正しくないかのようなエラーコードです。
    public static int badRequestCode = 400;
}
