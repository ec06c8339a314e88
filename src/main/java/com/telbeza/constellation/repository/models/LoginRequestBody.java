package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson sends these fields under the keys Email and Password.
 */
public class LoginRequestBody {

    @SerializedName("Email") public String Email;

    @SerializedName("Password") public String Password;

    public LoginRequestBody(String email, String password) {
        this.Email = email;
        this.Password = password;
    }
}
