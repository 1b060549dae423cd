package com.example.vieclamtainamchau;

/**
 * Answer of logout.php: only the success flag and message.
 */
public class LogoutResponse extends BaseResponse {
}
