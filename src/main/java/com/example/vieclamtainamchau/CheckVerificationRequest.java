package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of check-verification.php: the address whose verification is checked.
 */
public class CheckVerificationRequest {
    @SerializedName("email")
    private String email;

    public CheckVerificationRequest(String email) {
        this.email = email;
    }
}
