/*
 * Retrofit declarations for login, registration, forgotten password and the subscription check,
 * each a JSON POST returning an RxJava Observable. Each result is wrapped in retrofit's Response,
 * so callers can read the HTTP status and error body and not only the parsed payload. Login
 * returns its body type directly, while the other three wrap their payload in BaseResponse.
 * Leading slashes make each path resolve from the host root of the base URL.
 */
package com.telviren.innovation.sample.http;

import com.telviren.innovation.sample.model.request.CheckRegisterParam;
import com.telviren.innovation.sample.model.request.ForgotPasswordRequest;
import com.telviren.innovation.sample.model.request.LoginParam;
import com.telviren.innovation.sample.model.request.RegisterParam;
import com.telviren.innovation.sample.model.response.BaseResponse;
import com.telviren.innovation.sample.model.response.CheckRegisterResponse;
import com.telviren.innovation.sample.model.response.ForgetPasswordResponse;
import com.telviren.innovation.sample.model.response.LoginResponse;
import com.telviren.innovation.sample.model.response.RegisterResponse;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginService {
    /**
     * Declares the JSON content type itself, in addition to the one that ApiClient's interceptors
     * add.
     */
    @POST("/auth/oauth/token")
    @Headers("Content-Type: application/json")
    Observable<Response<LoginResponse>> postLogin(@Body LoginParam param);

    @POST("/auth/v2/register")
    Observable<Response<BaseResponse<RegisterResponse>>> postRegister(@Body RegisterParam param);

    @POST("/auth/v2/account/create-forgot-password")
    Observable<Response<BaseResponse<ForgetPasswordResponse>>> postForgotPassword(@Body ForgotPasswordRequest param);

    @POST("/bill-service/project-service-plan/sub/check-register")
    Observable<Response<BaseResponse<CheckRegisterResponse>>> postCheckRegister(@Body CheckRegisterParam param);
}
