package com.example.vieclamtainamchau;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry point for an email verification link. It reads the "token" query parameter from the
 * launching URI, sends it to the server, and ends in a dialog that the user must dismiss, unless
 * the user has left before the answer.
 */
public class EmailVerificationLinkActivity extends AppCompatActivity {

    private static final String TAG = "EmailVerificationLink";
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        
        setupApiService();
        handleIntent(getIntent());
    }

    private void setupApiService() {
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    /**
     * A missing URI and a URI without a "token" parameter both lead to the same error dialog. Only
     * an absent parameter is rejected here; an empty value is still sent to the server.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            String token = data.getQueryParameter("token");
            
            if (token != null) {
                verifyEmail(token);
            } else {
                showErrorAndFinish("Liên kết xác thực không hợp lệ");
            }
        } else {
            showErrorAndFinish("Liên kết xác thực không hợp lệ");
        }
    }

    private void verifyEmail(String token) {
        VerifyEmailRequest request = new VerifyEmailRequest(token);
        Call<BaseResponse> call = apiService.verifyEmail(request);
        // Retrofit on Android runs these callbacks on the main thread, so the dialogs can be built
        // directly inside them. The manifest keeps this activity through rotation and similar
        // changes, so the answer reaches it and the token is sent only once.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // An HTTP success is not enough on its own. The body's success flag decides the
                // outcome, and on failure the server's own message is shown.
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse result = response.body();
                    if (result.isSuccess()) {
                        showSuccessAndNavigateToLogin("Email đã được xác thực thành công!");
                    } else {
                        showErrorAndFinish(result.getMessage());
                    }
                } else {
                    showErrorAndFinish("Xác thực email thất bại. Vui lòng thử lại.");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e(TAG, "Verification failed: " + t.getMessage(), t);
                showErrorAndFinish("Lỗi kết nối. Vui lòng thử lại.");
            }
        });
    }

    private void showSuccessAndNavigateToLogin(String message) {
        // The user may have left before the answer came; a closed activity can't show a dialog.
        if (isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thành công");
        builder.setMessage(message);
        builder.setPositiveButton("Đăng nhập", (dialog, which) -> {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity in the task, so the
            // user lands on a single login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        // Because the dialog cannot be cancelled, its button is the only way out, and that button
        // always finishes this activity.
        builder.setCancelable(false);
        builder.show();
    }

    private void showErrorAndFinish(String message) {
        if (isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lỗi");
        builder.setMessage(message);
        builder.setPositiveButton("Đóng", (dialog, which) -> {
            finish();
        });
        builder.setCancelable(false);
        builder.show();
    }
}
