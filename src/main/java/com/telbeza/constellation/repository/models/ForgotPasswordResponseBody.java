/*
 * Gson-mapped reply to a forgot-password call, holding a status string and a message read from
 * matching keys.
 */
package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponseBody {

    @SerializedName("status") public String status ;

    @SerializedName("message") public String message ;

    public ForgotPasswordResponseBody(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
