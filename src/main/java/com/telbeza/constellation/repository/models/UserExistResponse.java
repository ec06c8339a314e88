/*
 * Gson target for a response carrying a "data" object and a "message" string; each JSON key maps
 * to a private field read and written through plain accessors.
 */
package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

public class UserExistResponse {

    @SerializedName("data")
    private UserStatus data;

    @SerializedName("message")
    private String message;

    public UserStatus getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setData(UserStatus data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
