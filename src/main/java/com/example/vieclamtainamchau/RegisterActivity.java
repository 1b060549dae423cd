/*
 * Runs the sign-up screen. onCreate inflates the layout, finds the views, builds the Retrofit
 * service and wires the register button and the log-in link. Register reads the four fields and
 * checks them in this order: name, e-mail, password, confirmation, then terms. It stops at the
 * first failure and otherwise sends the request. On a reply the server's message is shown, and
 * only a success opens the verification screen with the e-mail and closes this one. Exceptions in
 * setup or in reply handling are only logged.
 */
package com.example.vieclamtainamchau;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen. A successful registration opens EmailVerificationActivity for the new address.
 * The e-mail and password rules are the ones LoginActivity uses.
 */
public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";

    // Views
    private EditText etName, etEmail, etPassword, etConfirmPassword;
    private CheckBox cbTerms;
    private Button btnRegister;
    private TextView tvLogin;

    // API
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A setup failure is logged and swallowed, leaving the screen shown but possibly without
        // working buttons.
        try {
            setContentView(R.layout.activity_register);

            initViews();
            setupApiService();
            setupClickListeners();

        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: ", e);
        }
    }

    private void initViews() {
        try {
            etName = findViewById(R.id.et_name);
            etEmail = findViewById(R.id.et_email);
            etPassword = findViewById(R.id.et_password);
            etConfirmPassword = findViewById(R.id.et_confirm_password);
            cbTerms = findViewById(R.id.cb_terms);
            btnRegister = findViewById(R.id.btn_register);
            tvLogin = findViewById(R.id.tv_login);

            Log.d(TAG, "Views initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: ", e);
        }
    }

    private void setupApiService() {
        try {
            apiService = ApiClient.getClient().create(ApiService.class);
            Log.d(TAG, "API service initialized");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up API service: ", e);
        }
    }

    private void setupClickListeners() {
        try {
            btnRegister.setOnClickListener(v -> attemptRegister());
            // Back to the log-in screen that opened this one
            tvLogin.setOnClickListener(v -> finish());
        } catch (Exception e) {
            Log.e(TAG, "Error setting up click listeners: ", e);
        }
    }

    private void attemptRegister() {
        try {
            // Name and e-mail are trimmed, but both passwords are kept as typed, so they are
            // compared exactly, spaces included.
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();

            // Checks stop at the first failed rule.
            if (name.isEmpty()) {
                // The name check is the only rule defined on this screen, and its text is fixed
                // here instead of coming from resources.
                etName.setError("Vui lòng nhập họ tên");
                return;
            }
            // These are the shared rules from LoginActivity. Because of short-circuit order, a bad
            // e-mail leaves the password unchecked.
            if (!LoginActivity.validateEmail(this, etEmail, email)
                    || !LoginActivity.validatePassword(this, etPassword, password)) {
                return;
            }
            // The comparison is exact and case-sensitive, so "Abc123" and "abc123" do not match.
            if (!confirmPassword.equals(password)) {
                etConfirmPassword.setError("Mật khẩu xác nhận không khớp");
                return;
            }
            // Terms are checked last, so this toast appears only when every field is valid.
            if (!cbTerms.isChecked()) {
                Toast.makeText(this, R.string.error_terms_required, Toast.LENGTH_SHORT).show();
                return;
            }

            // The e-mail is passed on its own so the callback can use it without reading it back
            // from the request.
            register(new RegisterRequest(name, email, password), email);
        } catch (Exception e) {
            Log.e(TAG, "Error attempting register: ", e);
        }
    }

    private void register(RegisterRequest request, String email) {
        // Unlike login, nothing is disabled while this call runs.
        Call<RegisterResponse> call = apiService.register(request);
        call.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        RegisterResponse registerResponse = response.body();
                        // The message is shown before the success flag is read, so both success
                        // and failure replies show the server's text when it has any.
                        showMessage(registerResponse.getMessage());
                        if (registerResponse.isSuccess()) {
                            // The verification screen needs the address the mail was sent to.
                            Intent intent = new Intent(RegisterActivity.this, EmailVerificationActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            // finish removes this screen, so Back from the verification screen
                            // does not return to this form.
                            finish();
                        }
                    } else {
                        // An HTTP error or an empty body gets this fixed text instead of a server
                        // message.
                        showMessage("Đăng ký thất bại. Vui lòng thử lại.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing register response: ", e);
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                Log.e(TAG, "Register failed: ", t);
                // When there is no HTTP reply at all, for example with no connection, the shared
                // network error text is shown.
                showMessage(getString(R.string.network_error));
            }
        });
    }

    private void showMessage(String message) {
        // Null or empty messages show no toast.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
