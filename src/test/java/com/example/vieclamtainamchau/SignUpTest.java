/*
 * Tests sign-up from the filled form through the emailed verification link, using Robolectric
 * activities and the shared server, client and wait helpers of AppTestBase. Each test takes a
 * fresh address from newEmail so that accounts from other tests cannot interfere. The link that
 * the server records for that address is read back with server.lastVerificationLink and fed to
 * EmailVerificationLinkActivity, or the verification screen is started directly. Work driven by
 * network answers is awaited by polling a condition with waitFor rather than asserting at once.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: sign-up, the verification screen and the verification link. */
public class SignUpTest extends AppTestBase {

    @Test
    public void signUpShowsVerificationScreenForTheAddress() {
        String email = newEmail();
        RegisterActivity form = submit("Lan", email, "secret123", "secret123", true);
        // The next activity starts only after the server answers. peekNextStartedActivity leaves
        // the intent in the queue, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(EmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the recorded intent is
        // replayed into a real screen to check which address it shows.
        Activity screen = Robolectric.buildActivity(EmailVerificationActivity.class, next).setup().get();
        assertEquals(email, ((TextView) screen.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void resendAnswersWithToastAndNewLink() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", false);
        // The link is captured before the resend, so the assertion below can prove that a new
        // token was issued rather than the old one repeated.
        String firstLink = server.lastVerificationLink(email);

        // Robolectric's phone has a cellular network, which the screen needs before it sends.
        verificationScreen(email).get().findViewById(R.id.btn_resend_email).performClick();
        waitForToast("Email xác thực đã được gửi lại thành công");
        assertNotEquals(firstLink, server.lastVerificationLink(email));
    }

    @Test
    public void printedLinkVerifiesAndLeadsToLogIn() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.lastVerificationLink(email)));
        // Resolving through the package manager checks that the manifest routes the link's scheme
        // and host to this activity, so the test follows the real deep-link path.
        assertEquals(EmailVerificationLinkActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(EmailVerificationLinkActivity.class, link).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("Email đã được xác thực thành công!", message(dialog));
        // The positive button is the only way forward from the success dialog; the start of
        // LoginActivity is awaited because it may happen after the click returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningThePhoneWhileTheLinkIsCheckedStillShowsSuccess() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.lastVerificationLink(email)));
        ActivityController<EmailVerificationLinkActivity> screen =
                beforeAnswers(() -> Robolectric.buildActivity(EmailVerificationLinkActivity.class, link).setup());
        // The answer has come but waits on the main thread while the phone is turned
        awaitAnswers();
        // The current configuration is copied so that only orientation and size change. Width and
        // height are swapped, reading the old width from the unchanged resources, so the result
        // looks like a real turn of the phone.
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = screen.get().getResources().getConfiguration().screenWidthDp;
        // The answer that was held back must still reach the screen that exists after the change
        // and show its dialog there.
        screen.configurationChange(landscape);
        awaitAnswers();
        // Idling the main looper runs the queued tasks, so the dialog is showing before
        // awaitDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Email đã được xác thực thành công!", message(awaitDialog()));
    }

    @Test
    public void resumedVerificationScreenGoesToLogInOnceVerified() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", false);
        ActivityController<EmailVerificationActivity> screen = verificationScreen(email);
        // The first check (not verified yet) has answered: the screen stays.
        waitFor(() -> ShadowLog.getLogsForTag("EmailVerification").stream()
                .anyMatch(log -> log.msg.startsWith("Check verification response:")));
        assertFalse(screen.get().isFinishing());

        // The token is taken from the link's query and verified through the API directly, so the
        // screen itself never sees the link.
        String token = Uri.parse(server.lastVerificationLink(email)).getQueryParameter("token");
        api().verifyEmail(new VerifyEmailRequest(token)).execute();
        // Pausing and resuming makes the screen check again; this time the server reports the
        // address as verified.
        screen.pause().resume();
        waitFor(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameAddressAgainShowsServerMessage() throws Exception {
        String email = newEmail();
        signUp("Lan", email, "secret123", false);
        RegisterActivity form = submit("Lan", email, "secret123", "secret123", true);
        waitForToast("Email đã được sử dụng");
        // Null means no activity was started after the duplicate submission.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void linkWithoutTokenIsRejected() {
        // The link has the expected scheme and host but no token parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vieclamtainamchau://verify-email"));
        Robolectric.buildActivity(EmailVerificationLinkActivity.class, link).setup();
        assertEquals("Liên kết xác thực không hợp lệ", message(awaitDialog()));
    }

    @Test
    public void eachFieldCheckShowsItsMessage() {
        String email = newEmail();
        // A name of a single space must count as missing. Each call builds a new form, so errors
        // from one case cannot carry into the next.
        assertEquals("Vui lòng nhập họ tên", error(submit(" ", email, "secret123", "secret123", true), R.id.et_name));
        assertEquals(context().getString(R.string.error_email_required),
                error(submit("Lan", "", "secret123", "secret123", true), R.id.et_email));
        assertEquals(context().getString(R.string.error_email_invalid),
                error(submit("Lan", "lan@", "secret123", "secret123", true), R.id.et_email));
        assertEquals(context().getString(R.string.error_password_required),
                error(submit("Lan", email, "", "", true), R.id.et_password));
        assertEquals(context().getString(R.string.error_password_length),
                error(submit("Lan", email, "12345", "12345", true), R.id.et_password));
        assertEquals("Mật khẩu xác nhận không khớp",
                error(submit("Lan", email, "secret123", "secret124", true), R.id.et_confirm_password));
        // An unchecked terms box is reported by a toast rather than a field error, and nothing is
        // started.
        RegisterActivity noTerms = submit("Lan", email, "secret123", "secret123", false);
        assertEquals(context().getString(R.string.error_terms_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noTerms).getNextStartedActivity());
    }

    /** Fills the sign-up form as a user would and taps "Đăng ký". */
    private static RegisterActivity submit(String name, String email, String password, String confirm, boolean terms) {
        // A fresh activity on every call keeps field errors and started intents separate between
        // cases.
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_confirm_password)).setText(confirm);
        ((CheckBox) form.findViewById(R.id.cb_terms)).setChecked(terms);
        // The click runs the form's checks and, only when they all pass, sends the request.
        form.findViewById(R.id.btn_register).performClick();
        return form;
    }

    private static ActivityController<EmailVerificationActivity> verificationScreen(String email) {
        // The address is passed in the "email" extra and the screen is fully set up, so its first
        // verification check starts at once.
        Intent intent = new Intent(context(), EmailVerificationActivity.class).putExtra("email", email);
        return Robolectric.buildActivity(EmailVerificationActivity.class, intent).setup();
    }

    private static AlertDialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // ShadowDialog returns the most recent dialog of any kind; the cast expects the androidx
        // AlertDialog that these screens show.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the standard view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Gives null when the field has no error set, so the assertEquals above fails with a
        // readable message instead of a NullPointerException.
        return error == null ? null : error.toString();
    }
}
