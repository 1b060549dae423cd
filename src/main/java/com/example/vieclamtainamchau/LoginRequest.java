/*
 * Carries the e-mail and password that Gson writes as the JSON body under the keys email and
 * password.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of login.php.
 */
public class LoginRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
