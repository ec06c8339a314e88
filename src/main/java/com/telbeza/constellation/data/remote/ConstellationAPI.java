/*
 * Declares the HTTP endpoints as a Retrofit interface: two generic Rx calls that take a full path
 * per request, and three fixed login, password-reset and customer-lookup calls that return
 * Retrofit Call objects.
 */
package com.telbeza.constellation.data.remote;

import com.telbeza.constellation.repository.models.ForgotPasswordRequestBody;
import com.telbeza.constellation.repository.models.ForgotPasswordResponseBody;
import com.telbeza.constellation.repository.models.LoginRequestBody;
import com.telbeza.constellation.repository.models.LoginResponseBody;
import com.telbeza.constellation.repository.models.UserExistResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit2 Interface for all API calls
 */
public interface ConstellationAPI {

    @POST
    Single<ResponseBody> postData(@Url String path, @Body RequestBody body);

    @GET
    @Streaming
    Single<ResponseBody> getData(@Url String path);


    //Login with email and password
    @POST("login")
    Call<LoginResponseBody> loginWithEmailAndPassowrd(@Body LoginRequestBody loginRequestBodyBody);

    @POST("resetpasswordlink")
    Call<ForgotPasswordResponseBody> forgotPasswordWitheEmailId(@Body ForgotPasswordRequestBody forgotPasswordRequestBody);

    /**
     * For example, checkIfUserExist("42") sends GET customer?customerId=42.
     */
    @GET("customer")
    Call<UserExistResponse> checkIfUserExist(@Query("customerId")String userId);
}
