/*
 * Holds the name, email and password that Gson writes under the same JSON keys as the body of a
 * registration request.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of register.php.
 */
public class RegisterRequest {
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public RegisterRequest(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }
}
