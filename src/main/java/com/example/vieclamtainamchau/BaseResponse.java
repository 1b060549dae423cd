package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every API answer: the success flag and the server's message.
 */
public class BaseResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
