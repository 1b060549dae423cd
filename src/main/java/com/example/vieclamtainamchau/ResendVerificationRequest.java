package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Body of resend-verification.php: the address to send the verification mail to again.
 */
public class ResendVerificationRequest {
    @SerializedName("email")
    private String email;

    public ResendVerificationRequest(String email) {
        this.email = email;
    }
}
