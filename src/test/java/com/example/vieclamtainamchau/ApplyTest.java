/*
 * Robolectric tests of applying for job JOB_ID from its detail screen and seeing the result in the
 * user's applications list. Each test makes a new logged-in user, uploads CVs through the API, and
 * may apply through the API first to set the state. Tests then drive the apply button and dialog,
 * waiting on the main looper for Retrofit callbacks and checking toasts and the next activity
 * started. The last test points the app at a local HttpServer that serves fixed application
 * statuses, to check each status's icon and colour, and then restores the class's server URL.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApplyTest extends AppTestBase {
    /**
     * The job whose title the first test expects on its application row.
     */
    private static final int JOB_ID = 2;

    /** Uploads a CV for the logged-in user and returns its id. */
    private static int upload(String title) throws Exception {
        // The form has three parts: a 300-byte PDF part named file, then the user id and the title
        // as plain-text parts. The new CV's id is read from the answer's data.
        MediaType text = MediaType.parse("text/plain");
        return api().uploadCV(
                MultipartBody.Part.createFormData("file", title + ".pdf",
                        RequestBody.create(MediaType.parse("application/pdf"), new byte[300])),
                RequestBody.create(text, String.valueOf(UserPreferencesManager.getUserId(context()))),
                RequestBody.create(text, title)).execute().body().getData().getId();
    }

    private static JobDetailActivity openJob(Intent intent) {
        JobDetailActivity job = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        // A non-empty title means the job details have arrived and been shown.
        waitFor(() -> ((TextView) job.findViewById(R.id.tv_job_title)).length() > 0);
        return job;
    }

    private static JobDetailActivity openJob() {
        return openJob(new Intent(context(), JobDetailActivity.class).putExtra("job_id", JOB_ID));
    }

    /** Taps apply and waits for the dialog. */
    private static AlertDialog applyDialog(JobDetailActivity job) {
        job.findViewById(R.id.btn_apply).performClick();
        // The dialog opens only after the CV list request answers, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ApplicationResponse applyByApi(int cvId) throws Exception {
        // Sends the stored token as authorization and an empty introduction.
        return api().submitApplication(UserPreferencesManager.getFormattedAuthToken(context()),
                new ApplicationRequest(UserPreferencesManager.getUserId(context()), JOB_ID, cvId, "")).execute().body();
    }

    @Test
    public void applyingWithSecondCvListsItInMyApplications() throws Exception {
        newLoggedInUser("Giang");
        upload("CV tiếng Việt");
        upload("CV tiếng Nhật");
        JobDetailActivity job = openJob();

        AlertDialog dialog = applyDialog(job);
        ((Spinner) dialog.findViewById(R.id.spinner_cv)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.et_introduction)).setText("Tôi có 3 năm kinh nghiệm");
        dialog.findViewById(R.id.btn_submit_application).performClick();
        // Success is seen by the activity starting the next screen. The success toast is shown by
        // then.
        waitFor(() -> shadowOf(job).peekNextStartedActivity() != null);
        assertEquals("Nộp đơn ứng tuyển thành công", ShadowToast.getTextOfLatestToast());

        Intent next = shadowOf(job).getNextStartedActivity();
        assertEquals(MyApplicationActivity.class.getName(), next.getComponent().getClassName());
        MyApplicationActivity mine = Robolectric.buildActivity(MyApplicationActivity.class, next).setup().get();
        RecyclerView rv = mine.findViewById(R.id.recycler_view_applications);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Thợ hàn bán tự động", text(rv, 0, R.id.tv_job_title));
        assertEquals("CV tiếng Nhật", text(rv, 0, R.id.tv_cv_title));
        assertEquals("pending", text(rv, 0, R.id.tv_status));
        assertEquals("Tôi có 3 năm kinh nghiệm", text(rv, 0, R.id.tv_introduction));
    }

    @Test
    public void tappingAnApplicationOpensTheJobWithoutApply() throws Exception {
        newLoggedInUser("Hoa");
        assertTrue(applyByApi(upload("CV")).isSuccess());
        MyApplicationActivity mine = Robolectric.buildActivity(MyApplicationActivity.class).setup().get();
        RecyclerView rv = mine.findViewById(R.id.recycler_view_applications);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        // Position 0 with id 0 returns the whole row, which is the view that gets clicked.
        row(rv, 0, 0).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        JobDetailActivity job = openJob(next);
        // Opening the job from an application hides the apply button.
        assertEquals(View.GONE, job.findViewById(R.id.btn_apply).getVisibility());
    }

    @Test
    public void applyingAgainShowsTheServersMessage() throws Exception {
        newLoggedInUser("Khanh");
        // The user has already applied through the API, so the dialog's submission is a duplicate.
        assertTrue(applyByApi(upload("CV")).isSuccess());
        JobDetailActivity job = openJob();

        applyDialog(job).findViewById(R.id.btn_submit_application).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bạn đã ứng tuyển công việc này rồi", ShadowToast.getTextOfLatestToast());
        // A refused application starts no other screen.
        assertNull(shadowOf(job).getNextStartedActivity());
    }

    @Test
    public void applyWithoutCvSaysSoAndShowsNoDialog() throws Exception {
        newLoggedInUser("Lan");
        JobDetailActivity job = openJob();

        job.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bạn chưa có CV nào. Vui lòng tải CV lên trước khi ứng tuyển", ShadowToast.getTextOfLatestToast());
        // With no CV, the apply button shows a toast instead of the dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredSessionIsToldToLogInAgain() throws Exception {
        newLoggedInUser("Minh");
        upload("CV");
        // The server no longer knows this session's token
        UserPreferencesManager.saveUserData(context(), new Gson().fromJson("{token:'stale', candidate:{id:"
                + UserPreferencesManager.getUserId(context()) + "}}", LoginResponse.class));
        JobDetailActivity job = openJob();

        applyDialog(job).findViewById(R.id.btn_submit_application).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(job).getNextStartedActivity());
    }

    @Test
    public void rowsShowApprovedRejectedAndPendingInTheirColours() throws Exception {
        newLoggedInUser("Nam");
        // The stand-in server never approves or rejects; this one answers as if the employer had
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            // Three applications: one with an English approved status, one with a Vietnamese
            // rejected status, and one with no status field.
            byte[] body = ("{\"success\":true,\"data\":[{\"id\":1,\"approve_application\":\"Approved\"},"
                    + "{\"id\":2,\"approve_application\":\"Từ chối\"},{\"id\":3}]}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        // The activity's request reaches this server through api.base.url, the setting AppTestBase
        // uses for the class server.
        System.setProperty("api.base.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
        try {
            MyApplicationActivity mine = Robolectric.buildActivity(MyApplicationActivity.class).setup().get();
            RecyclerView rv = mine.findViewById(R.id.recycler_view_applications);
            waitFor(() -> rv.getAdapter().getItemCount() == 3);
            // The expected icon and colour pairs for rows 0 to 2: approved, rejected, and pending
            // when the status is missing.
            int[][] expected = {{R.drawable.ic_check_circle, R.color.colorSuccess},
                    {R.drawable.ic_cancel, R.color.colorError}, {R.drawable.ic_pending, R.color.colorWarning}};
            for (int i = 0; i < 3; i++) {
                ImageView icon = (ImageView) row(rv, i, R.id.iv_status_icon);
                // The icon is compared by the resource id it was created from, not by pixels.
                assertEquals(expected[i][0], shadowOf(icon.getDrawable()).getCreatedFromResId());
                ColorDrawable bar = (ColorDrawable) row(rv, i, R.id.status_indicator).getBackground();
                assertEquals(mine.getColor(expected[i][1]), bar.getColor());
            }
        } finally {
            fake.stop(0);
            // Done in finally so that later tests in this class talk to the class server again,
            // even if this test fails.
            System.setProperty("api.base.url", server.getBaseUrl());
        }
    }
}
