/*
 * Shows the signed-in candidate's profile and account settings, and sends the user back to login
 * whenever no session is stored. onCreate builds the screen in a fixed order: views, toolbar,
 * Retrofit service, bottom navigation, user data from UserPreferencesManager, and only then the
 * click and switch listeners. The cached candidate in currentUser is the shared state. Display,
 * settings, profile editing, verification and password requests all read it, and edits are written
 * back through UserPreferencesManager rather than to the server. Each step catches and logs its
 * own exceptions, so a failed step leaves the screen partly set up instead of crashing.
 */
package com.example.vieclamtainamchau;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends AppCompatActivity {
    private static final String TAG = "AccountActivity";

    // UI Components
    private Toolbar toolbar;
    private ImageView ivUserAvatar;
    private TextView tvUserName, tvUserEmail, tvUserPhone, tvAccountStatus, tvVerificationStatus;
    private LinearLayout llPersonalInfo, llAccountSettings, llPrivacySettings, llNotificationSettings, llSecuritySettings;
    private Switch switchProfilePublic, switchCVPublic, switchNotifications, switchTwoFactorAuth;
    private Button btnEditProfile, btnChangePassword, btnLogout, btnVerifyAccount, btnSaveSettings;
    private BottomNavigationView bottomNavigationView;

    // API & Data
    private ApiService apiService;
    /**
     * Candidate read from local preferences by loadUserData; it stays null until then, and the
     * listeners that dereference it throw inside their own try blocks, where the error is only
     * logged.
     */
    private LoginResponse.Candidate currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_account);

            // Check if user is logged in
            if (!UserPreferencesManager.isUserLoggedIn(this)) {
                // Without a stored session the activity hands off to login and returns at once, so
                // no view lookup or listener setup runs.
                redirectToLogin();
                return;
            }

            // Views are looked up first because every later step reads these fields.
            initViews();
            setupToolbar();
            setupApiService();
            setupBottomNavigation();
            loadUserData();
            setupClickListeners();
            // Listeners are attached after loadUserData so the initial setChecked calls do not
            // fire their toasts.
            setupSwitchListeners();

        } catch (Exception e) {
            // Any exception escaping the steps above ends here; the user sees a toast and the
            // activity stays open in whatever state it reached.
            Log.e(TAG, "Error in onCreate: ", e);
            showError("Lỗi khởi tạo trang tài khoản");
        }
    }

    /**
     * findViewById returns null for an id the layout lacks, which is why every later user of these
     * fields checks for null first.
     */
    private void initViews() {
        try {
            // Toolbar
            toolbar = findViewById(R.id.toolbar);

            // User info
            ivUserAvatar = findViewById(R.id.ivUserAvatar);
            tvUserName = findViewById(R.id.tvUserName);
            tvUserEmail = findViewById(R.id.tvUserEmail);
            tvUserPhone = findViewById(R.id.tvUserPhone);
            tvAccountStatus = findViewById(R.id.tvAccountStatus);
            tvVerificationStatus = findViewById(R.id.tvVerificationStatus);

            // Menu items
            llPersonalInfo = findViewById(R.id.llPersonalInfo);
            llAccountSettings = findViewById(R.id.llAccountSettings);
            llPrivacySettings = findViewById(R.id.llPrivacySettings);
            llNotificationSettings = findViewById(R.id.llNotificationSettings);
            llSecuritySettings = findViewById(R.id.llSecuritySettings);

            // Switches
            switchProfilePublic = findViewById(R.id.switchProfilePublic);
            switchCVPublic = findViewById(R.id.switchCVPublic);
            switchNotifications = findViewById(R.id.switchNotifications);
            switchTwoFactorAuth = findViewById(R.id.switchTwoFactorAuth);

            // Buttons
            btnEditProfile = findViewById(R.id.btnEditProfile);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            btnLogout = findViewById(R.id.btnLogout);
            btnVerifyAccount = findViewById(R.id.btnVerifyAccount);
            btnSaveSettings = findViewById(R.id.btnSaveSettings);

            // Bottom Navigation
            bottomNavigationView = findViewById(R.id.bottomNavigationView);

            Log.d(TAG, "Views initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: ", e);
        }
    }

    private void setupToolbar() {
        try {
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setTitle("Tài khoản");
                }

                // The toolbar's up arrow behaves like the system back action.
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up toolbar: ", e);
        }
    }

    private void setupApiService() {
        try {
            // ApiClient.getClient() supplies the Retrofit instance and create builds the
            // ApiService proxy from it; if this throws, apiService stays null and later network
            // calls fail inside their own try blocks.
            apiService = ApiClient.getClient().create(ApiService.class);
            Log.d(TAG, "API service initialized");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up API service: ", e);
        }
    }

    private void setupBottomNavigation() {
        try {
            if (bottomNavigationView != null) {
                // Home and CV profile open new activities; the other three items, including this
                // screen's own tab, are accepted without navigating. Returning false would leave
                // the tapped item unselected.
                bottomNavigationView.setOnItemSelectedListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId == R.id.nav_home) {
                        startActivity(new Intent(this, MainActivity.class));
                        return true;
                    } else if (itemId == R.id.nav_cv_profile) {
                        startActivity(new Intent(this, CVProfileActivity.class));
                        return true;
                    } else if (itemId == R.id.nav_top_connect) {
                        return true;
                    } else if (itemId == R.id.nav_notification) {
                        return true;
                    } else if (itemId == R.id.nav_account) {
                        return true;
                    }
                    return false;
                });

                // Marks the account tab; the resulting listener call reaches the nav_account
                // branch, which does nothing more.
                bottomNavigationView.setSelectedItemId(R.id.nav_account);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up bottom navigation: ", e);
        }
    }

    /**
     * Also called from every onResume, so changes saved to the stored candidate while away appear
     * on return.
     */
    private void loadUserData() {
        try {
            currentUser = UserPreferencesManager.getCurrentUser(this);

            if (currentUser != null) {
                displayUserInfo();
                loadUserSettings();
            } else {
                Log.w(TAG, "User data not available, redirecting to login");
                // A session flag with no stored candidate is handled the same as being logged out.
                redirectToLogin();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading user data: ", e);
            showError("Lỗi tải thông tin người dùng");
        }
    }

    private void displayUserInfo() {
        try {
            if (currentUser != null) {
                if (tvUserName != null) {
                    String name = currentUser.getName();
                    // A null or empty name shows a placeholder label instead of blank text; the
                    // phone below follows the same rule.
                    tvUserName.setText(name != null && !name.isEmpty() ? name : "Chưa cập nhật");
                }

                if (tvUserEmail != null) {
                    tvUserEmail.setText(currentUser.getEmail());
                }

                if (tvUserPhone != null) {
                    String phone = currentUser.getPhone();
                    tvUserPhone.setText(phone != null && !phone.isEmpty() ? phone : "Chưa cập nhật");
                }

                if (tvAccountStatus != null) {
                    // Only status 1 counts as active and is shown in green; any other value, 0 or
                    // otherwise, shows the suspended label in red.
                    int status = currentUser.getStatus();
                    String statusText = (status == 1) ? "Hoạt động" : "Tạm khóa";
                    tvAccountStatus.setText(statusText);
                    tvAccountStatus.setTextColor(status == 1 ?
                            getResources().getColor(android.R.color.holo_green_dark) :
                            getResources().getColor(android.R.color.holo_red_dark));
                }

                // Update verification status
                if (tvVerificationStatus != null) {
                    // Verification comes from a stored preference flag, not from currentUser.
                    boolean isVerified = UserPreferencesManager.isAccountVerified(this);
                    String verificationText = isVerified ? "Đã xác thực" : "Chưa xác thực";
                    tvVerificationStatus.setText(verificationText);
                    tvVerificationStatus.setTextColor(isVerified ?
                            getResources().getColor(android.R.color.holo_green_dark) :
                            getResources().getColor(android.R.color.holo_orange_dark));
                }

                // Show/hide verify button based on verification status
                if (btnVerifyAccount != null) {
                    boolean isVerified = UserPreferencesManager.isAccountVerified(this);
                    // Verified accounts hide the button with GONE, which also frees its space;
                    // unverified ones show it so requestAccountVerification can be triggered.
                    btnVerifyAccount.setVisibility(isVerified ? View.GONE : View.VISIBLE);
                }

                Log.d(TAG, "User info displayed successfully");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying user info: ", e);
        }
    }

    private void loadUserSettings() {
        try {
            if (currentUser != null) {
                // Load privacy settings from user data
                if (switchProfilePublic != null) {
                    // These candidate flags use 1 for on, and any other value leaves the switch
                    // off; saveUserSettings writes back 1 or 0 with the same meaning.
                    switchProfilePublic.setChecked(currentUser.getIsPublic() == 1);
                }

                if (switchCVPublic != null) {
                    switchCVPublic.setChecked(currentUser.getCvPublic() == 1);
                }

                // Load local settings
                if (switchNotifications != null) {
                    // Notifications are a device-only preference, so they are read from
                    // UserPreferencesManager rather than from the candidate.
                    boolean notificationsEnabled = UserPreferencesManager.getNotificationEnabled(this);
                    switchNotifications.setChecked(notificationsEnabled);
                }

                if (switchTwoFactorAuth != null) {
                    switchTwoFactorAuth.setChecked(currentUser.getGoogle2faEnabled() == 1);
                }

                Log.d(TAG, "User settings loaded successfully");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading user settings: ", e);
        }
    }

    /**
     * Each listener is attached only when its view exists; the privacy and notification rows get
     * none and are only shown or hidden by openAccountSettings.
     */
    private void setupClickListeners() {
        try {
            // Profile management
            if (btnEditProfile != null) {
                btnEditProfile.setOnClickListener(v -> openEditProfile());
            }

            if (btnChangePassword != null) {
                btnChangePassword.setOnClickListener(v -> openChangePassword());
            }

            if (btnLogout != null) {
                btnLogout.setOnClickListener(v -> showLogoutDialog());
            }

            // Account verification
            if (btnVerifyAccount != null) {
                btnVerifyAccount.setOnClickListener(v -> requestAccountVerification());
            }

            // Settings
            if (btnSaveSettings != null) {
                btnSaveSettings.setOnClickListener(v -> saveUserSettings());
            }

            // Menu items
            if (llPersonalInfo != null) {
                llPersonalInfo.setOnClickListener(v -> openPersonalInfo());
            }

            if (llAccountSettings != null) {
                llAccountSettings.setOnClickListener(v -> openAccountSettings());
            }

            if (llSecuritySettings != null) {
                llSecuritySettings.setOnClickListener(v -> openSecuritySettings());
            }

            Log.d(TAG, "Click listeners setup completed");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up click listeners: ", e);
        }
    }

    private void setupSwitchListeners() {
        try {
            if (switchProfilePublic != null) {
                // setChecked calls made later by loadUserData, such as from onResume, fire these
                // listeners only when the value actually changes; for example, an unsaved toggle
                // reset to its stored value shows its toast again.
                switchProfilePublic.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateProfileVisibility(isChecked);
                });
            }

            if (switchCVPublic != null) {
                switchCVPublic.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateCVVisibility(isChecked);
                });
            }

            if (switchNotifications != null) {
                switchNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Unlike the other three switches, this one is saved immediately, which is why
                    // saveUserSettings leaves it out.
                    UserPreferencesManager.setNotificationEnabled(this, isChecked);
                    Toast.makeText(this, isChecked ? "Đã bật thông báo" : "Đã tắt thông báo", Toast.LENGTH_SHORT).show();
                });
            }

            if (switchTwoFactorAuth != null) {
                switchTwoFactorAuth.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    updateTwoFactorAuth(isChecked);
                });
            }

            Log.d(TAG, "Switch listeners setup completed");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up switch listeners: ", e);
        }
    }

    private void openPersonalInfo() {
        openEditProfile();
    }

    private void openAccountSettings() {
        try {
            // Both sections are shown or hidden together, following the privacy section
            int visibility = llPrivacySettings.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            llPrivacySettings.setVisibility(visibility);
            llNotificationSettings.setVisibility(visibility);
        } catch (Exception e) {
            Log.e(TAG, "Error toggling account settings: ", e);
        }
    }

    private void openSecuritySettings() {
        openChangePassword();
    }

    /**
     * Only logs and shows a toast; nothing is stored until btnSaveSettings runs saveUserSettings,
     * which reads the switch state.
     */
    private void updateProfileVisibility(boolean isPublic) {
        try {
            Log.d(TAG, "Profile visibility updated: " + isPublic);
            Toast.makeText(this, isPublic ? "Hồ sơ công khai" : "Hồ sơ riêng tư", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error updating profile visibility: ", e);
        }
    }

    /**
     * Same feedback-only pattern as updateProfileVisibility, for the CV switch.
     */
    private void updateCVVisibility(boolean isPublic) {
        try {
            Log.d(TAG, "CV visibility updated: " + isPublic);
            Toast.makeText(this, isPublic ? "CV công khai" : "CV riêng tư", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error updating CV visibility: ", e);
        }
    }

    /**
     * Feedback only; the 2FA flag reaches the cached candidate through saveUserSettings and is not
     * sent to the server here.
     */
    private void updateTwoFactorAuth(boolean isEnabled) {
        try {
            Log.d(TAG, "Two-factor auth updated: " + isEnabled);
            Toast.makeText(this, isEnabled ? "Đã bật xác thực 2 yếu tố" : "Đã tắt xác thực 2 yếu tố", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error updating two-factor auth: ", e);
        }
    }

    private void requestAccountVerification() {
        try {
            // Sends the cached email to resend-verification.php; Retrofit on Android delivers
            // these callbacks on the main thread, so the toasts can be shown directly.
            apiService.resendVerification(new ResendVerificationRequest(currentUser.getEmail())).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // There are three outcomes. HTTP success with a true success flag shows a
                    // confirmation, and a false flag shows the server message, which showError
                    // drops if empty. An HTTP error or a missing body shows a generic message.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            Toast.makeText(AccountActivity.this, "Đã gửi yêu cầu xác thực tài khoản", Toast.LENGTH_SHORT).show();
                        } else {
                            showError(response.body().getMessage());
                        }
                    } else {
                        showError("Không thể gửi yêu cầu xác thực");
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Log.e(TAG, "Failed to request verification: ", t);
                    showError("Lỗi kết nối: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error requesting account verification: ", e);
        }
    }

    private void openEditProfile() {
        try {
            // Name and phone fields built in code
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);

            EditText etName = new EditText(this);
            etName.setHint("Họ tên");
            etName.setText(currentUser.getName());
            layout.addView(etName);

            EditText etPhone = new EditText(this);
            etPhone.setHint("Số điện thoại");
            etPhone.setText(currentUser.getPhone());
            layout.addView(etPhone);

            new AlertDialog.Builder(this)
                    .setTitle("Chỉnh sửa hồ sơ")
                    .setView(layout)
                    .setPositiveButton("Lưu", (dialog, which) -> {
                        // Trimmed input goes into the cached candidate and is saved locally only,
                        // with no API call. A field left empty then shows the placeholder through
                        // displayUserInfo.
                        currentUser.setName(etName.getText().toString().trim());
                        currentUser.setPhone(etPhone.getText().toString().trim());
                        UserPreferencesManager.updateUserProfile(this, currentUser);
                        displayUserInfo();
                    })
                    .setNegativeButton("Hủy", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error opening edit profile: ", e);
        }
    }

    private void openChangePassword() {
        try {
            // The server mails a password reset link to the account's address
            apiService.forgotPassword(new ForgotPasswordRequest(currentUser.getEmail())).enqueue(new Callback<ForgotPasswordResponse>() {
                @Override
                public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The server's message is shown as is for any parsed reply; a null or
                        // empty message shows nothing.
                        showError(response.body().getMessage());
                    } else {
                        showError("Không thể gửi yêu cầu đổi mật khẩu");
                    }
                }

                @Override
                public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                    Log.e(TAG, "Failed to request password change: ", t);
                    showError("Lỗi kết nối: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error opening change password: ", e);
        }
    }

    /**
     * Copies the three switches into the cached candidate as 1 or 0 and saves it locally; a null
     * switch throws before the save and is only logged.
     */
    private void saveUserSettings() {
        try {
            currentUser.setIsPublic(switchProfilePublic.isChecked() ? 1 : 0);
            currentUser.setCvPublic(switchCVPublic.isChecked() ? 1 : 0);
            currentUser.setGoogle2faEnabled(switchTwoFactorAuth.isChecked() ? 1 : 0);
            UserPreferencesManager.updateUserProfile(this, currentUser);

            Toast.makeText(this, "Đã lưu cài đặt", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error saving user settings: ", e);
        }
    }

    private void showLogoutDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Đăng xuất")
                    .setMessage("Bạn có chắc chắn muốn đăng xuất?")
                    .setPositiveButton("Đăng xuất", (dialog, which) -> performLogout())
                    .setNegativeButton("Hủy", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing logout dialog: ", e);
        }
    }

    private void performLogout() {
        try {
            // Clear user data
            UserPreferencesManager.clearUserData(this);

            Toast.makeText(this, "Đăng xuất thành công", Toast.LENGTH_SHORT).show();

            // Redirect to login
            redirectToLogin();

        } catch (Exception e) {
            Log.e(TAG, "Error during logout: ", e);
            Toast.makeText(this, "Lỗi khi đăng xuất", Toast.LENGTH_SHORT).show();
        }
    }

    private void redirectToLogin() {
        try {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back from the login screen cannot
            // return to an account screen; finish ends this instance too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error redirecting to login: ", e);
        }
    }

    private void showError(String message) {
        try {
            // Null or empty messages are dropped, so callers can pass server messages without
            // checking them.
            if (message != null && !message.isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing error message: ", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refresh user data when returning to this activity
            if (UserPreferencesManager.isUserLoggedIn(this)) {
                loadUserData();
            } else {
                redirectToLogin();
                return;
            }

            // Update bottom navigation
            if (bottomNavigationView != null) {
                // Re-highlights the account tab, since tapping home or CV profile selected another
                // item before leaving.
                bottomNavigationView.setSelectedItemId(R.id.nav_account);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume: ", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.d(TAG, "AccountActivity destroyed");
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy: ", e);
        }
    }
}
