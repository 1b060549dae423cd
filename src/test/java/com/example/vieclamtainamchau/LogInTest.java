/*
 * Tests log-in, the forgotten-password request, log-out and the saved session. Most tests create a
 * user with signUp or newLoggedInUser, then drive LoginActivity through submit, which fills the
 * two fields and taps the button. They check toasts, field errors and the next started activity.
 * With a saved session, LoginActivity finishes during setup and opens MainActivity; after log-out,
 * a new MainActivity finishes and opens LoginActivity. The last test calls UserPreferencesManager
 * directly with LoginResponse objects parsed by Gson, to pin down which response shapes count as
 * logged in.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 4: log-in, forgotten password and log-out. */
public class LogInTest extends AppTestBase {

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", true);
        LoginActivity login = submit(email, "wrong123");
        // The toast text is the server's message for a wrong password.
        waitForToast("Email hoặc mật khẩu không đúng");
        assertFalse(login.isFinishing());
        // Staying means the screen is not finishing and no other activity was started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensHomeWithGreeting() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", true);
        LoginActivity login = submit(email, "secret123");
        // peek leaves the intent queued, so the getNextStartedActivity call below reads that same
        // intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The greeting uses the name given at sign-up.
        assertEquals("Chào mừng, Lan!", welcome(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
    }

    @Test
    public void startingAgainGoesStraightHome() throws Exception {
        newLoggedInUser("Lan");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a saved session, LoginActivity finishes during setup and starts MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("Chào mừng, Lan!", welcome(home));
    }

    @Test
    public void emptyEmailShowsFieldError() {
        LoginActivity login = submit("", "secret123");
        // The error is compared with the string resource, not with a literal, so a changed
        // translation still passes.
        assertEquals(context().getString(R.string.error_email_required),
                ((EditText) login.findViewById(R.id.etEmail)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsServerMessage() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The toast repeats the e-mail typed into the field.
        waitForToast("Hướng dẫn đặt lại mật khẩu đã được gửi tới " + email);
    }

    @Test
    public void logOutReturnsToLogInAndStaysLoggedOut() throws Exception {
        newLoggedInUser("Lan");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnLogout).performClick();
        // Log-out needs confirmation; only the positive button carries it on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity finishes at once and sends the user to log-in, which shows the
        // session was cleared.
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sessionNeedsTokenAndCandidateAtTopLevelOrUnderData() {
        Gson gson = new Gson();
        // With both token and candidate nested under data, the session is saved and the name comes
        // from that candidate.
        UserPreferencesManager.saveUserData(context(), gson.fromJson(
                "{\"success\":true,\"data\":{\"token\":\"t1\",\"candidate\":{\"id\":7,\"name\":\"Mai\"}}}",
                LoginResponse.class));
        assertTrue(UserPreferencesManager.isUserLoggedIn(context()));
        assertEquals("Mai", UserPreferencesManager.getUserName(context()));

        // A top-level token takes its candidate from the top level too, never from data.
        UserPreferencesManager.clearUserData(context());
        UserPreferencesManager.saveUserData(context(), gson.fromJson(
                "{\"token\":\"t2\",\"data\":{\"token\":\"t3\",\"candidate\":{\"id\":7}}}", LoginResponse.class));
        // data holds a token and a candidate, yet the top-level token without a top-level
        // candidate leaves no session.
        assertFalse(UserPreferencesManager.isUserLoggedIn(context()));

        // Clearing between cases makes each one start logged out.
        UserPreferencesManager.clearUserData(context());
        UserPreferencesManager.saveUserData(context(), gson.fromJson(
                "{\"candidate\":{\"id\":7,\"name\":\"Mai\"}}", LoginResponse.class));
        // A candidate without any token leaves no session.
        assertFalse(UserPreferencesManager.isUserLoggedIn(context()));
    }

    /** Types the e-mail and password on the log-in screen and taps "Đăng nhập". */
    private static LoginActivity submit(String email, String password) {
        // Each call builds a new log-in screen, so earlier input never carries over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static String welcome(Activity home) {
        // The welcome text is read from home's tvWelcome view.
        return ((TextView) home.findViewById(R.id.tvWelcome)).getText().toString();
    }
}
