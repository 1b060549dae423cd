package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of verify-email.php: the token from the verification link.
 */
public class VerifyEmailRequest {
    @SerializedName("token")
    private String token;

    public VerifyEmailRequest(String token) {
        this.token = token;
    }
}
