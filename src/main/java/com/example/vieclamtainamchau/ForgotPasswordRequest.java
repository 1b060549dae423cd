package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of forgot-password.php: the account's address.
 */
public class ForgotPasswordRequest {
    @SerializedName("email")
    private String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }
}
