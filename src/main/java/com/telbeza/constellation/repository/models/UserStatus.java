package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * The data object of UserExistResponse. If the key is absent, the field stays null.
 */
public class UserStatus {

    @SerializedName("accountStatus")
    private String accountStatus;

    public String getAccountStatus() {
        return accountStatus;
    }
}
