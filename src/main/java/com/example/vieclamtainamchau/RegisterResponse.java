package com.example.vieclamtainamchau;

/**
 * Answer of register.php: only the success flag and message.
 */
public class RegisterResponse extends BaseResponse {
}
