/*
 * Runs the log-in screen. onCreate inflates the layout, finds the views, builds the Retrofit
 * service and wires the three taps, and the listeners can only be set once the views have been
 * found. Tapping log in checks the e-mail, then the password, and then sends the request. Its
 * callback either saves the session and opens the home screen or shows the server's message. The
 * forgot-password link uses the same e-mail check and only shows the reply. Two static checks are
 * shared with the sign-up screen.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log-in screen. A successful login stores the session through UserPreferencesManager and opens
 * MainActivity, which checks that session itself. Also sends the forgot-password request.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    // Views
    private EditText etEmail, etPassword;
    private Button btnLogin;
    private TextView tvRegister, tvForgotPassword;
    private ProgressBar progressBar;

    // API
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every exception in setup is only logged, so a failure here leaves the screen shown but
        // possibly partly built instead of closing it.
        try {
            // An existing session skips this screen. The return stops all setup.
            if (UserPreferencesManager.isUserLoggedIn(this)) {
                openMainActivity();
                return;
            }

            setContentView(R.layout.activity_login);

            initViews();
            setupApiService();
            setupClickListeners();

        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: ", e);
        }
    }

    private void initViews() {
        try {
            etEmail = findViewById(R.id.etEmail);
            etPassword = findViewById(R.id.etPassword);
            btnLogin = findViewById(R.id.btnLogin);
            tvRegister = findViewById(R.id.tvRegister);
            tvForgotPassword = findViewById(R.id.tvForgotPassword);
            progressBar = findViewById(R.id.progressBar);

            Log.d(TAG, "Views initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: ", e);
        }
    }

    private void setupApiService() {
        try {
            // One service object made by Retrofit is used for both the login and the
            // forgot-password calls.
            apiService = ApiClient.getClient().create(ApiService.class);
            Log.d(TAG, "API service initialized");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up API service: ", e);
        }
    }

    private void setupClickListeners() {
        try {
            btnLogin.setOnClickListener(v -> attemptLogin());
            tvForgotPassword.setOnClickListener(v -> sendForgotPassword());
            // Sign-up opens on top of this screen without finishing it, so the sign-up screen can
            // come back here just by calling finish.
            tvRegister.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        } catch (Exception e) {
            Log.e(TAG, "Error setting up click listeners: ", e);
        }
    }

    /**
     * E-mail rule shared with RegisterActivity: required, then a valid address. The error is set on
     * the field and false is returned at the first failed rule.
     */
    static boolean validateEmail(Context context, EditText field, String email) {
        // Callers pass trimmed text, so a field holding only spaces fails here and not at the
        // pattern check.
        if (email.isEmpty()) {
            field.setError(context.getString(R.string.error_email_required));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            field.setError(context.getString(R.string.error_email_invalid));
            return false;
        }
        return true;
    }

    /**
     * Password rule shared with RegisterActivity: required, then at least 6 characters.
     */
    static boolean validatePassword(Context context, EditText field, String password) {
        // Callers do not trim the password, so spaces count as characters.
        if (password.isEmpty()) {
            field.setError(context.getString(R.string.error_password_required));
            return false;
        }
        // Length counts UTF-16 units: "abc12" has 5 and fails, and "abc123" has 6 and passes.
        if (password.length() < 6) {
            field.setError(context.getString(R.string.error_password_length));
            return false;
        }
        return true;
    }

    private void attemptLogin() {
        try {
            String email = etEmail.getText().toString().trim();
            // Kept as typed, so any spaces in the password count toward its length and are sent to
            // the server.
            String password = etPassword.getText().toString();

            // Short-circuit order: a bad e-mail stops the password from being checked, so only the
            // first failing field gets an error mark.
            if (!validateEmail(this, etEmail, email) || !validatePassword(this, etPassword, password)) {
                return;
            }

            login(new LoginRequest(email, password));
        } catch (Exception e) {
            Log.e(TAG, "Error attempting login: ", e);
        }
    }

    private void login(LoginRequest request) {
        // Disabling the button stops a second tap from sending a second request until a callback
        // turns loading off.
        setLoading(true);

        Call<LoginResponse> call = apiService.login(request);
        // enqueue returns at once, and the result arrives later in one of the two callbacks below.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                try {
                    // Loading is turned off first on every reply, so the button works again
                    // whether or not the login succeeded.
                    setLoading(false);

                    // An HTTP error code or an empty body counts as a failed login with the
                    // generic text. Only a parsed body moves on to the success flag.
                    if (response.isSuccessful() && response.body() != null) {
                        LoginResponse loginResponse = response.body();
                        if (loginResponse.isSuccess()) {
                            // Stored before MainActivity starts, since it reads the session on
                            // create.
                            UserPreferencesManager.saveUserData(LoginActivity.this, loginResponse);
                            Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                            openMainActivity();
                        } else {
                            String message = loginResponse.getMessage();
                            // A server message takes precedence; a null or empty one falls back to
                            // the local login_failed text.
                            showMessage(message != null && !message.isEmpty() ? message : getString(R.string.login_failed));
                        }
                    } else {
                        showMessage(getString(R.string.login_failed));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing login response: ", e);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Log.e(TAG, "Login failed: ", t);
                // onFailure covers cases with no usable HTTP reply, such as no connection or a
                // body that cannot be read, and it also re-enables the button.
                setLoading(false);
                showMessage(getString(R.string.network_error));
            }
        });
    }

    private void sendForgotPassword() {
        try {
            String email = etEmail.getText().toString().trim();
            if (!validateEmail(this, etEmail, email)) {
                return;
            }

            // Unlike login, this call shows no progress and leaves the buttons as they are.
            Call<ForgotPasswordResponse> call = apiService.forgotPassword(new ForgotPasswordRequest(email));
            call.enqueue(new Callback<ForgotPasswordResponse>() {
                @Override
                public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The server's message is shown as it comes, and through showMessage a
                        // null or empty one shows nothing.
                        showMessage(response.body().getMessage());
                    } else {
                        showMessage(getString(R.string.error_occurred));
                    }
                }

                @Override
                public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                    Log.e(TAG, "Forgot password failed: ", t);
                    showMessage(getString(R.string.network_error));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error sending forgot password: ", e);
        }
    }

    private void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while it is hidden.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!isLoading);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the back stack, so Back from home cannot return
        // to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showMessage(String message) {
        // Null or empty messages show no toast.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
