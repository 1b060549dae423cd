package com.example.vieclamtainamchau;

/**
 * Answer of forgot-password.php: only the success flag and message.
 */
public class ForgotPasswordResponse extends BaseResponse {
}
