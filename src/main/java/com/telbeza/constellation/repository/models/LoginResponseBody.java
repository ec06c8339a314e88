/*
 * Gson-mapped login reply: a status and message plus customer id, names, specialty and profession,
 * each read from the JSON key written beside it; a missing key leaves its field null.
 */
package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponseBody {

    @SerializedName("status") public String status ;

    @SerializedName("message") public String message ;

    @SerializedName("CustomerId") public String CustomerId ;

    @SerializedName("FirstName") public String FirstName ;

    @SerializedName("LastName") public String LastName ;

    @SerializedName("Specialty") public String Specialty ;

    @SerializedName("Profession") public String Profession ;
}
