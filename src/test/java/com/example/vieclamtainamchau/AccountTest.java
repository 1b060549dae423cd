/*
 * Robolectric tests of the account screen for a user who signed up without verifying and then
 * logged in through the API. They check the displayed profile and status, the verify and
 * change-password requests, profile editing seen on both this screen and home, saved privacy and
 * notification switches, collapsing the settings groups, and logout. The last test calls
 * UserPreferencesManager directly to pin down which stored fields survive a profile update and
 * what remains after clearing the user data.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen of an unverified, logged-in user. */
public class AccountTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh user, while repeated
     * openAccount calls within one test reuse the same logged-in user.
     */
    private String email;

    private AccountActivity openAccount() throws Exception {
        if (email == null) {
            email = newEmail();
            // false leaves the account unverified, which is the state the status assertions
            // expect.
            signUp("Lan Anh", email, "secret123", false);
            logIn(email, "secret123");
        }
        // setup() runs create, start and resume, so the screen has read the stored session before
        // the test looks at it.
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void showsProfileAndUnverifiedStatus() throws Exception {
        AccountActivity a = openAccount();
        assertEquals("Lan Anh", text(a, R.id.tvUserName));
        assertEquals(email, text(a, R.id.tvUserEmail));
        // A user who registered with no phone shows the not-updated text.
        assertEquals("Chưa cập nhật", text(a, R.id.tvUserPhone));
        assertEquals("Tạm khóa", text(a, R.id.tvAccountStatus));
        assertEquals("Chưa xác thực", text(a, R.id.tvVerificationStatus));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnVerifyAccount).getVisibility());
    }

    @Test
    public void verifyButtonMailsNewLink() throws Exception {
        AccountActivity a = openAccount();
        // Read before the tap, so the assertion proves the server mailed a new link instead of
        // resending the old one.
        String oldLink = server.lastVerificationLink(email);
        a.findViewById(R.id.btnVerifyAccount).performClick();
        waitForToast("Đã gửi yêu cầu xác thực tài khoản");
        assertNotEquals(oldLink, server.lastVerificationLink(email));
    }

    @Test
    public void editedNameShowsHereAndInHomeGreeting() throws Exception {
        AccountActivity a = openAccount();
        a.findViewById(R.id.btnEditProfile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first two children are taken as the name field and the phone field, in that
        // order.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Trần Minh");
        ((EditText) fields.getChildAt(1)).setText("0901234567");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the save button so the screen shows the new values
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Trần Minh", text(a, R.id.tvUserName));
        assertEquals("0901234567", text(a, R.id.tvUserPhone));
        // A fresh home screen reads the name from storage, proving the edit was saved and not only
        // displayed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Chào mừng, Trần Minh!", ((TextView) home.findViewById(R.id.tvWelcome)).getText().toString());
    }

    @Test
    public void savedSwitchesComeBackOnReopen() throws Exception {
        AccountActivity a = openAccount();
        a.findViewById(R.id.switchProfilePublic).performClick();
        a.findViewById(R.id.switchCVPublic).performClick();
        a.findViewById(R.id.switchTwoFactorAuth).performClick();
        a.findViewById(R.id.btnSaveSettings).performClick();
        // The save toast is checked right away, without waiting on the looper.
        assertEquals("Đã lưu cài đặt", ShadowToast.getTextOfLatestToast());

        // A second activity for the same user has to restore the three switches from what was
        // saved.
        AccountActivity again = openAccount();
        assertTrue(((Switch) again.findViewById(R.id.switchProfilePublic)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchCVPublic)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchTwoFactorAuth)).isChecked());
    }

    @Test
    public void notificationSwitchKeepsItsState() throws Exception {
        AccountActivity a = openAccount();
        Switch notifications = a.findViewById(R.id.switchNotifications);
        // Notifications start enabled. One tap turns them off and shows the matching toast.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertEquals("Đã tắt thông báo", ShadowToast.getTextOfLatestToast());

        // The change is stored without pressing save, since the reopened screen already reads it
        // as off.
        assertFalse(((Switch) openAccount().findViewById(R.id.switchNotifications)).isChecked());
    }

    @Test
    public void changePasswordShowsServerMessage() throws Exception {
        AccountActivity a = openAccount();
        a.findViewById(R.id.btnChangePassword).performClick();
        waitForToast("Hướng dẫn đặt lại mật khẩu đã được gửi tới " + email);
    }

    @Test
    public void accountSettingsRowTogglesSettingsGroups() throws Exception {
        AccountActivity a = openAccount();
        View privacy = a.findViewById(R.id.llPrivacySettings);
        View notifications = a.findViewById(R.id.llNotificationSettings);
        // The first tap hides both the privacy and the notification groups, and the second tap
        // shows them again.
        a.findViewById(R.id.llAccountSettings).performClick();
        assertEquals(View.GONE, privacy.getVisibility());
        assertEquals(View.GONE, notifications.getVisibility());
        a.findViewById(R.id.llAccountSettings).performClick();
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals(View.VISIBLE, notifications.getVisibility());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        AccountActivity a = openAccount();
        a.findViewById(R.id.btnLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Đăng xuất", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the dialog has to open the log-in screen, finish this one and clear the
        // stored session.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(UserPreferencesManager.isUserLoggedIn(context()));
    }

    @Test
    public void storedProfileRules() throws Exception {
        openAccount();
        // The id saved at log-in, compared again after the profile update.
        int id = UserPreferencesManager.getUserId(context());
        assertFalse(UserPreferencesManager.isTokenExpired(context()));

        // A profile update carries no id, e-mail or status of its own; the stored ones stay
        LoginResponse.Candidate edited = new LoginResponse.Candidate();
        edited.setName("Khác");
        edited.setStatus(1);
        UserPreferencesManager.updateUserProfile(context(), edited);
        assertEquals(id, UserPreferencesManager.getUserId(context()));
        assertEquals(email, UserPreferencesManager.getUserEmail(context()));
        assertFalse(UserPreferencesManager.isAccountVerified(context()));

        // Logging out drops the notification choice with the rest and the session counts as expired
        UserPreferencesManager.setNotificationEnabled(context(), false);
        UserPreferencesManager.clearUserData(context());
        // After clearing, the notification setting reads as enabled again, so the earlier false
        // was removed along with the rest.
        assertTrue(UserPreferencesManager.getNotificationEnabled(context()));
        assertTrue(UserPreferencesManager.isTokenExpired(context()));
    }
}
