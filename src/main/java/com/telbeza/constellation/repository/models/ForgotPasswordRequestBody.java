/*
 * Request body for a forgot-password call; Gson writes the two fields under the JSON keys "email"
 * and "appcode".
 */
package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequestBody {

    @SerializedName("email") public String email;

    @SerializedName("appcode") public String appcode;

    public ForgotPasswordRequestBody(String email, String appcode) {
        this.email = email;
        this.appcode = appcode;
    }
}
