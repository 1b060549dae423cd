/*
 * Keeps the signed-in candidate's session and profile in one private SharedPreferences file,
 * through static methods that each take a Context. After a login, saveUserData writes the token,
 * profile fields, logged-in flag and login time. isUserLoggedIn, getCurrentUser and the getters
 * read these back, and isTokenExpired measures the session's age from the stored login time.
 * updateUserProfile and the single-field savers overwrite parts of the profile, while
 * clearUserData wipes the whole file. Writes go through apply(), which updates the in-memory copy
 * at once and saves to disk in the background.
 */
package com.example.vieclamtainamchau;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserPreferencesManager {
    private static final String PREFS_NAME = "user_prefs";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PHONE = "user_phone";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_USER_STATUS = "user_status";
    private static final String KEY_USER_POSITION = "user_position";
    private static final String KEY_USER_ADDRESS = "user_address";
    private static final String KEY_USER_SKILL = "user_skill";
    private static final String KEY_USER_LEVEL = "user_level";
    private static final String KEY_USER_EXPERIENCE = "user_experience";
    private static final String KEY_IS_PUBLIC = "is_public";
    private static final String KEY_CV_PUBLIC = "cv_public";
    private static final String KEY_GOOGLE_2FA_ENABLED = "google_2fa_enabled";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_LOGIN_TIME = "login_time";
    /**
     * Seven days in milliseconds is 604,800,000. isTokenExpired compares the session's age against
     * this value.
     */
    private static final long TOKEN_EXPIRY_TIME = TimeUnit.DAYS.toMillis(7); // 7 days


    // Lấy SharedPreferences
    private static SharedPreferences getPreferences(Context context) {
        // The methods that call getSharedPreferences directly use the same name and mode, so every
        // method reads and writes this one file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Lưu thông tin user từ LoginResponse
    public static void saveUserData(Context context, LoginResponse loginResponse) {
        SharedPreferences.Editor editor = getPreferences(context).edit();

        // The login response can arrive in two shapes: the token at the top level, or nested under
        // getData(). The token and the candidate are always taken from the same level.
        String token = null;
        LoginResponse.Candidate candidate = null;

        // A top-level token takes priority. If both the top-level token and getData() are null,
        // only the flag and login time below get written.
        if (loginResponse.getToken() != null) {
            token = loginResponse.getToken();
            candidate = loginResponse.getCandidate();
        }
        else if (loginResponse.getData() != null) {
            token = loginResponse.getData().getToken();
            candidate = loginResponse.getData().getCandidate();
        }

        // A null token leaves any previously stored token untouched rather than removing it.
        if (token != null) {
            editor.putString(KEY_AUTH_TOKEN, token);
        }

        // A null candidate likewise keeps the previous profile values, including the user id.
        if (candidate != null) {
            editor.putInt(KEY_USER_ID, candidate.getId());
            editor.putString(KEY_USER_NAME, candidate.getName());
            editor.putString(KEY_USER_EMAIL, candidate.getEmail());
            editor.putString(KEY_USER_PHONE, candidate.getPhone());
            editor.putString(KEY_USER_AVATAR, candidate.getAvatar_candidate());
            editor.putInt(KEY_USER_STATUS, candidate.getStatus());
            editor.putString(KEY_USER_POSITION, candidate.getPosition());
            editor.putString(KEY_USER_ADDRESS, candidate.getAddress());
            editor.putString(KEY_USER_SKILL, candidate.getSkill());
            editor.putString(KEY_USER_LEVEL, candidate.getLevel());
            editor.putInt(KEY_USER_EXPERIENCE, candidate.getYears_of_experience());
            editor.putInt(KEY_IS_PUBLIC, candidate.getIsPublic());
            editor.putInt(KEY_CV_PUBLIC, candidate.getCvPublic());
            editor.putInt(KEY_GOOGLE_2FA_ENABLED, candidate.getGoogle2faEnabled());
        }

        // The flag and time are set even when no token or candidate was found. A save like that
        // still fails isUserLoggedIn unless an earlier token and positive id remain stored.
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putLong(KEY_LOGIN_TIME, System.currentTimeMillis());
        editor.apply();

        Log.d("UserPreferencesManager", "User data saved successfully");
    }

    public static boolean isUserLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        boolean isLoggedIn = prefs.getBoolean(KEY_IS_LOGGED_IN, false);
        String token = prefs.getString(KEY_AUTH_TOKEN, null);
        int userId = prefs.getInt(KEY_USER_ID, 0);

        // All four conditions must hold. For example, the flag true, token "abc" and id 0 gives
        // false.
        return isLoggedIn && token != null && !token.isEmpty() && userId > 0;
    }
    public static int getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Zero means no id was saved, matching the userId > 0 test in isUserLoggedIn.
        return prefs.getInt(KEY_USER_ID, 0); // Trả về 0 nếu không tìm thấy ID
    }

    public static String getFormattedAuthToken(Context context) {
        String token = getAuthToken(context);
        // "abc" becomes "Bearer abc", "Bearer abc" is returned unchanged, and null stays null. The
        // prefix check is case-sensitive, so "bearer abc" would become "Bearer bearer abc".
        if (token != null && !token.startsWith("Bearer ")) {
            return "Bearer " + token; // Add "Bearer " if missing
        }
        return token;
    }

    public static boolean isTokenExpired(Context context) {
        SharedPreferences prefs = getPreferences(context);
        long loginTime = prefs.getLong(KEY_LOGIN_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // When no login time is stored, loginTime is 0, so the difference is the whole current
        // epoch time and the result is true. A login eight days ago gives 691,200,000 >
        // 604,800,000, which is also true. The logged-in flag is not consulted here.
        return (currentTime - loginTime) > TOKEN_EXPIRY_TIME;
    }

    // Lấy token
    public static String getAuthToken(Context context) {
        return getPreferences(context).getString(KEY_AUTH_TOKEN, null);
    }

    // Lấy thông tin user hiện tại
    public static LoginResponse.Candidate getCurrentUser(Context context) {
        SharedPreferences prefs = getPreferences(context);

        // This returns null unless the full isUserLoggedIn check passes. Otherwise it rebuilds a
        // fresh Candidate, using "" or 0 for any field that was never stored.
        if (!isUserLoggedIn(context)) {
            return null;
        }

        LoginResponse.Candidate user = new LoginResponse.Candidate();
        user.setId(prefs.getInt(KEY_USER_ID, 0));
        user.setName(prefs.getString(KEY_USER_NAME, ""));
        user.setEmail(prefs.getString(KEY_USER_EMAIL, ""));
        user.setPhone(prefs.getString(KEY_USER_PHONE, ""));
        user.setAvatar_candidate(prefs.getString(KEY_USER_AVATAR, ""));
        user.setStatus(prefs.getInt(KEY_USER_STATUS, 0));
        user.setPosition(prefs.getString(KEY_USER_POSITION, ""));
        user.setAddress(prefs.getString(KEY_USER_ADDRESS, ""));
        user.setSkill(prefs.getString(KEY_USER_SKILL, ""));
        user.setLevel(prefs.getString(KEY_USER_LEVEL, ""));
        user.setYears_of_experience(prefs.getInt(KEY_USER_EXPERIENCE, 0));
        user.setIsPublic(prefs.getInt(KEY_IS_PUBLIC, 0));
        user.setCvPublic(prefs.getInt(KEY_CV_PUBLIC, 0));
        user.setGoogle2faEnabled(prefs.getInt(KEY_GOOGLE_2FA_ENABLED, 0));

        return user;
    }

    // Lấy trạng thái user
    public static int getUserStatus(Context context) {
        // The default of -1 separates "never saved" from a stored 0. getCurrentUser instead falls
        // back to 0 for the same key.
        return getPreferences(context).getInt(KEY_USER_STATUS, -1);
    }

    public static boolean isAccountVerified(Context context) {
        // Only a stored status of exactly 1 counts, so -1 (nothing saved) and any other code
        // return false.
        return getUserStatus(context) == 1;
    }

    public static String getUserName(Context context) {
        return getPreferences(context).getString(KEY_USER_NAME, "");
    }

    public static String getUserEmail(Context context) {
        return getPreferences(context).getString(KEY_USER_EMAIL, "");
    }

    public static boolean getNotificationEnabled(Context context) {
        // Notifications count as on until setNotificationEnabled has written a value.
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_ENABLED, true); // true là giá trị mặc định
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(KEY_NOTIFICATION_ENABLED, enabled);
        editor.apply();
    }

    // Cập nhật hồ sơ người dùng
    public static void updateUserProfile(Context context, LoginResponse.Candidate candidate) {
        // A null candidate makes this a no-op instead of erasing stored fields.
        if (candidate == null) return;

        SharedPreferences.Editor editor = getPreferences(context).edit();

        // Email, id, status, token and login time are not written here, so they keep the values
        // from saveUserData or saveUserEmail.
        editor.putString(KEY_USER_NAME, candidate.getName());
        editor.putString(KEY_USER_PHONE, candidate.getPhone());
        editor.putString(KEY_USER_AVATAR, candidate.getAvatar_candidate());
        editor.putString(KEY_USER_POSITION, candidate.getPosition());
        editor.putString(KEY_USER_ADDRESS, candidate.getAddress());
        editor.putString(KEY_USER_SKILL, candidate.getSkill());
        editor.putString(KEY_USER_LEVEL, candidate.getLevel());
        editor.putInt(KEY_USER_EXPERIENCE, candidate.getYears_of_experience());
        editor.putInt(KEY_IS_PUBLIC, candidate.getIsPublic());
        editor.putInt(KEY_CV_PUBLIC, candidate.getCvPublic());
        editor.putInt(KEY_GOOGLE_2FA_ENABLED, candidate.getGoogle2faEnabled());

        editor.apply();
        Log.d("UserPreferencesManager", "User profile updated");
    }

    // Xóa dữ liệu user khi logout
    public static void clearUserData(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // clear() removes every key in the file, including the notification setting. Afterwards
        // isUserLoggedIn returns false and getNotificationEnabled falls back to true.
        editor.clear();
        editor.apply();
        Log.d("UserPreferencesManager", "User data cleared");
    }

    // Debug method
    public static void debugAllPreferences(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // getAll() returns every stored key with its typed value, so ints, booleans and the long
        // login time all log through toString.
        Map<String, ?> allEntries = prefs.getAll();

        Log.d("UserPreferencesManager", "All preferences:");
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // The auth token is masked so it never reaches the log
            Object value = KEY_AUTH_TOKEN.equals(entry.getKey()) ? "***" : entry.getValue();
            Log.d("UserPreferencesManager", entry.getKey() + ": " + value);
        }
    }

    /**
     * Only the name key is written. The logged-in flag, token and other fields stay as they are.
     */
    public static void saveUserName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_NAME, name);
        editor.apply();
    }

    /**
     * Only the email key is written. This is the one method besides saveUserData that changes the
     * stored email.
     */
    public static void saveUserEmail(Context context, String email) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_EMAIL, email);
        editor.apply();
    }
}
