/*
 * Lets the user ask for the verification email again and waits for the address to be confirmed.
 * The address comes from the "email" intent extra; without it the screen closes at once. A resend
 * first checks connectivity, then makes an async call. Server errors (500) and recoverable network
 * failures are retried up to MAX_RETRY_COUNT times, one second apart, through the shared
 * retryCount; a success locks the button for a 60-second countdown. Each time the screen resumes,
 * it asks the server whether the address is verified and, if so, opens LoginActivity and closes.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmailVerificationActivity extends AppCompatActivity {

    private static final String TAG = "EmailVerification";
    /**
     * Counts retries after the first attempt, so one click can send up to four requests.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MS = 1000;

    private TextView tvEmail;
    private Button btnResendEmail;
    private Button btnOpenEmail;
    private TextView btnBackToLogin;
    private ImageView btnBack;
    private ProgressBar progressBar;

    private ApiService apiService;
    private String email;
    /**
     * Shared by both error handlers and retryWithDelay; reset to 0 on every click and after a
     * successful resend.
     */
    private int retryCount = 0;
    /**
     * Kept so onDestroy can cancel the running countdown.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        // Get email from intent
        email = getIntent().getStringExtra("email");
        if (email == null) {
            Log.e(TAG, "Email is null, finishing activity");
            // Calling finish inside onCreate skips onStart and onResume, so
            // checkVerificationStatus never runs without an email or an API service; the return
            // keeps the views from being set up.
            finish();
            return;
        }

        Log.d(TAG, "Email verification for: " + email);

        // Initialize views
        initViews();

        // Initialize API service
        setupApiService();

        // Setup click listeners
        setupClickListeners();

        // Set email text
        tvEmail.setText(email);
    }

    private void initViews() {
        tvEmail = findViewById(R.id.tv_email);
        btnResendEmail = findViewById(R.id.btn_resend_email);
        btnOpenEmail = findViewById(R.id.btn_open_email);
        btnBackToLogin = findViewById(R.id.btn_back_to_login);
        btnBack = findViewById(R.id.btn_back);
    }

    /**
     * Builds a client used only by this screen, with 30-second connect, read and write timeouts
     * and logging of full request and response bodies, against the base URL from ApiClient.
     */
    private void setupApiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    private void setupClickListeners() {
        btnResendEmail.setOnClickListener(v -> resendVerificationEmailWithRetry());

        btnOpenEmail.setOnClickListener(v -> openEmailApp());

        btnBack.setOnClickListener(v -> finish());

        btnBackToLogin.setOnClickListener(v -> {
            // Navigate back to login activity
            Intent intent = new Intent(EmailVerificationActivity.this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity in the task; finish
            // then takes this screen away too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
    }

    private void resendVerificationEmailWithRetry() {
        // Starting from 0 gives each click its own full set of retries.
        retryCount = 0;
        resendVerificationEmail();
    }

    private void resendVerificationEmail() {
        Log.d(TAG, "Attempting to resend verification email to: " + email + " (retry: " + retryCount + ")");

        // Check network connectivity
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Không có kết nối mạng", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show loading state
        setLoadingState(true);

        ResendVerificationRequest request = new ResendVerificationRequest(email);

        apiService.resendVerification(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "Resend API response code: " + response.code());

                // Loading is cleared before the outcome is handled, so during a retry the button
                // is enabled in the one-second wait until the next attempt disables it again.
                setLoadingState(false);

                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse apiResponse = response.body();
                    Log.d(TAG, "Resend API response: " + apiResponse.getMessage());

                    if (apiResponse.isSuccess()) {
                        Toast.makeText(EmailVerificationActivity.this,
                                "Email xác thực đã được gửi lại thành công",
                                Toast.LENGTH_LONG).show();

                        // Disable button for 60 seconds
                        disableResendButton();

                        // Reset retry count on success
                        retryCount = 0;
                    } else {
                        // A 2xx reply with success false shows the server's own message and is not
                        // retried.
                        Toast.makeText(EmailVerificationActivity.this,
                                apiResponse.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    handleErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e(TAG, "Resend API call failed", t);

                setLoadingState(false);
                handleNetworkError(t);
            }
        });
    }

    /**
     * Picks the message in three layers: the default, then a "message" field from a JSON error
     * body, then a fixed text for the listed status codes. Any other code keeps the body's
     * message; for example, a 401 whose body carries a message shows that message. A 500 with
     * retries left retries instead of showing anything.
     */
    private void handleErrorResponse(Response<BaseResponse> response) {
        String errorMessage = "Có lỗi xảy ra. Vui lòng thử lại.";

        try {
            if (response.errorBody() != null) {
                // The error body can only be read once. If reading it throws, the status switch is
                // skipped and the default message is shown.
                String errorBody = response.errorBody().string();
                Log.e(TAG, "Error response body: " + errorBody);

                // Parse error response
                try {
                    JSONObject errorJson = new JSONObject(errorBody);
                    if (errorJson.has("message")) {
                        errorMessage = errorJson.getString("message");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse error JSON", e);
                }
            }

            // Handle specific HTTP error codes
            switch (response.code()) {
                case 400:
                    errorMessage = "Dữ liệu không hợp lệ";
                    break;
                case 404:
                    errorMessage = "Email không tồn tại trong hệ thống";
                    break;
                case 409:
                    errorMessage = "Tài khoản đã được xác thực";
                    break;
                case 429:
                    errorMessage = "Vui lòng chờ trước khi gửi lại email";
                    break;
                case 500:
                    errorMessage = "Lỗi server. Vui lòng thử lại sau";
                    // Retry for server errors
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryWithDelay();
                        return;
                    }
                    break;
                case 503:
                    errorMessage = "Dịch vụ tạm thời không khả dụng";
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read error body", e);
        }

        Toast.makeText(EmailVerificationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
    }

    private void handleNetworkError(Throwable t) {
        String errorMessage;
        boolean shouldRetry = false;

        // Order matters: ConnectException, SocketTimeoutException and UnknownHostException are all
        // IOExceptions, so they must be tested before the general IOException branch. An unknown
        // host is not retried, and neither is any throwable that is not an IOException.
        if (t instanceof ConnectException) {
            errorMessage = "Không thể kết nối đến server. Kiểm tra kết nối mạng.";
            shouldRetry = true;
        } else if (t instanceof SocketTimeoutException) {
            errorMessage = "Kết nối bị timeout. Vui lòng thử lại.";
            shouldRetry = true;
        } else if (t instanceof UnknownHostException) {
            errorMessage = "Không thể tìm thấy server. Kiểm tra kết nối mạng.";
            shouldRetry = false;
        } else if (t instanceof IOException) {
            errorMessage = "Lỗi mạng. Vui lòng kiểm tra kết nối.";
            shouldRetry = true;
        } else {
            errorMessage = "Lỗi kết nối. Vui lòng thử lại.";
            shouldRetry = false;
        }

        // Retry for recoverable network errors
        if (shouldRetry && retryCount < MAX_RETRY_COUNT) {
            retryWithDelay();
        } else {
            Toast.makeText(EmailVerificationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the attempt before it runs, so the toasts read 1/3, 2/3 and 3/3. The delayed call is
     * posted to the main looper, where the views may be touched.
     */
    private void retryWithDelay() {
        retryCount++;
        Log.d(TAG, "Retrying request... attempt: " + retryCount);

        Toast.makeText(EmailVerificationActivity.this,
                "Đang thử lại... (" + retryCount + "/" + MAX_RETRY_COUNT + ")",
                Toast.LENGTH_SHORT).show();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            resendVerificationEmail();
        }, RETRY_DELAY_MS);
    }

    /**
     * Disables the resend button and swaps its label while a request is in flight.
     */
    private void setLoadingState(boolean isLoading) {
        btnResendEmail.setEnabled(!isLoading);

        // Show/hide progress if you have a progress bar
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        // Update button text
        if (isLoading) {
            btnResendEmail.setText("Đang gửi...");
        } else {
            btnResendEmail.setText("Gửi lại email");
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // Use NetworkCapabilities API
            android.net.Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork);

            if (networkCapabilities != null) {
                // Only Wi-Fi or cellular counts; a network with neither transport, or with no
                // capabilities reported, counts as offline.
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }
        return false;
    }

    private void disableResendButton() {
        btnResendEmail.setEnabled(false);
        // Runs for 60 seconds in one-second ticks; the label counts down the whole seconds left,
        // and onFinish restores the button.
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnResendEmail.setText("Gửi lại sau " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnResendEmail.setEnabled(true);
                btnResendEmail.setText("Gửi lại email");
            }
        }.start();
    }

    /**
     * Opens the device's email app through CATEGORY_APP_EMAIL. If no app handles that, it falls
     * back to a web mail page in a browser, and if that also fails it shows a toast.
     */
    private void openEmailApp() {
        try {
            // Try to open default email app
            Intent emailIntent = new Intent(Intent.ACTION_MAIN);
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(emailIntent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open email app", e);

            // Fallback to Gmail web
            try {
                Intent gmailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mail.google.com"));
                startActivity(gmailIntent);
            } catch (Exception e2) {
                Log.e(TAG, "Failed to open Gmail", e2);
                Toast.makeText(this, "Không thể mở ứng dụng email", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Activity resumed, checking verification status");
        // Runs on every resume, including the first one after onCreate, so coming back from the
        // mail app checks the status again.
        checkVerificationStatus();
    }

    @Override
    protected void onDestroy() {
        // A running resend countdown would keep updating this closed screen until it ends.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    /**
     * Acts only on a successful reply with success true. An unverified address, an error reply or
     * a failed call is only logged, and the user stays on this screen.
     */
    private void checkVerificationStatus() {
        Log.d(TAG, "Checking verification status for: " + email);

        CheckVerificationRequest request = new CheckVerificationRequest(email);

        apiService.checkVerification(request).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "Check verification response code: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse apiResponse = response.body();
                    Log.d(TAG, "Check verification response: " + apiResponse.getMessage());

                    if (apiResponse.isSuccess()) {
                        // Email đã được xác thực, chuyển về trang login
                        Toast.makeText(EmailVerificationActivity.this,
                                "Email đã được xác thực thành công!",
                                Toast.LENGTH_LONG).show();

                        // Navigate back to login
                        Intent intent = new Intent(EmailVerificationActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Log.d(TAG, "Check verification failed or not verified yet");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e(TAG, "Check verification API call failed", t);
            }
        });
    }
}
