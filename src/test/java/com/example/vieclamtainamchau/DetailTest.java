/*
 * Tests the three detail screens: jobs, language courses and study-abroad programmes. tap finds a
 * home row by its text through HomeTest.row and clicks it. It checks that the started intent
 * targets the expected class, builds that activity from the intent, and returns it once the given
 * name view has text. The first three tests then compare the filled fields with the expected
 * values. The last two cover a screen destroyed before its answers arrive, and an id that is 0 or
 * unknown, which must show a not-found toast and finish.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Detail screens opened from home, and their answer to an id the server does not know. */
public class DetailTest extends AppTestBase {

    /** Taps the row showing the text on home and opens the screen it started, once its name view is filled. */
    private static <T extends Activity> T tap(MainActivity home, int rvId, int textId, String text, Class<T> type,
            int nameId) {
        HomeTest.row(home, rvId, textId, text).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The target class is compared by name before anything is built, so a row wired to the
        // wrong screen fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T detail = Robolectric.buildActivity(type, intent).setup().get();
        // A non-empty name view is taken as the sign that the screen's data has been bound; every
        // field is read only after this wait.
        waitFor(() -> text(detail, nameId).length() > 0);
        return detail;
    }

    @Test
    public void tappingJobOpensItsDetail() throws Exception {
        MainActivity home = HomeTest.home();
        // A row of the list nested in genre "Cơ khí", country "Hàn Quốc"
        JobDetailActivity a = tap(home, R.id.rvJobs, R.id.tvJobTitle, "Thợ hàn bán tự động", JobDetailActivity.class,
                R.id.tv_job_title);
        assertEquals("Thợ hàn bán tự động", text(a, R.id.tv_job_title));
        assertEquals("Trung tâm Cung ứng Lao động Hòa Bình", text(a, R.id.tv_company_name));
        assertEquals("Busan", text(a, R.id.tv_city));
        assertEquals("40.000.000 VNĐ", text(a, R.id.tv_salary));
        // The second row of the search results
        HomeTest.search(home, "điều dưỡng");
        waitFor(() -> HomeTest.rv(home, R.id.rvJobs).getAdapter() instanceof JobAdapter);
        // The earlier started intent was already taken by getNextStartedActivity, so the intent
        // read in this second tap is the new one.
        a = tap(home, R.id.rvJobs, R.id.tvJobTitle, "Hộ lý bệnh viện", JobDetailActivity.class, R.id.tv_job_title);
        // "Hộ lý bệnh viện" sits under Nhật Bản in HomeTest.GROUPED, and its detail shows Tokyo.
        assertEquals("Tokyo", text(a, R.id.tv_city));
    }

    @Test
    public void tappingCourseOpensItsDetail() throws Exception {
        LanguageTrainingDetailActivity a = tap(HomeTest.home(), R.id.rvLanguageTraining, R.id.tvLanguageTrainingName, "Tiếng Đức B1",
                LanguageTrainingDetailActivity.class, R.id.tvLanguageTrainingName);
        assertEquals("Tiếng Đức B1", text(a, R.id.tvLanguageTrainingName));
        assertEquals("Luyện thi chứng chỉ tiếng Đức B1 cho ngành điều dưỡng.", text(a, R.id.tvLanguageTrainingDescription));
        // The period line is "Thời gian: " followed by the start and end dates joined by " - ".
        assertEquals("Thời gian: 2025-10-01 - 2026-03-31", text(a, R.id.tvLanguageTrainingPeriod));
        assertEquals("Đã đóng đăng ký", text(a, R.id.tvLanguageTrainingStatus));
    }

    @Test
    public void tappingProgrammeOpensItsDetail() throws Exception {
        StudyAbroadDetailActivity a = tap(HomeTest.home(), R.id.rvStudyAbroad, R.id.tvStudyAbroadName, "Du học tiếng tại Hàn Quốc",
                StudyAbroadDetailActivity.class, R.id.tvStudyAbroadName);
        assertEquals("Du học tiếng tại Hàn Quốc", text(a, R.id.tvStudyAbroadName));
        assertEquals("Được làm thêm 20 giờ/tuần", text(a, R.id.tvStudyAbroadShortDetail));
        assertEquals("Học tiếng Hàn 1 năm tại các trường đại học, được làm thêm.", text(a, R.id.tvStudyAbroadDescription));
    }

    @Test
    public void leavingBeforeTheAnswerArrivesIsSafe() throws Exception {
        // Both items have an image, whose load must not start once the screen is closed
        beforeAnswers(() -> Robolectric.buildActivity(LanguageTrainingDetailActivity.class, new Intent(context(),
                LanguageTrainingDetailActivity.class).putExtra("language_training_id", 2L)).setup().pause().stop().destroy());
        // Each screen is set up with id 2 and run straight through pause, stop and destroy inside
        // beforeAnswers, before any server answer is handled.
        beforeAnswers(() -> Robolectric.buildActivity(StudyAbroadDetailActivity.class, new Intent(context(),
                StudyAbroadDetailActivity.class).putExtra("study_abroad_id", 2L)).setup().pause().stop().destroy());
        // After awaitAnswers, idling the main looper runs whatever those answers posted to the
        // destroyed screens; the test has no assertion, so it passes only if none of that throws.
        awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownIdShowsNotFoundAndCloses() throws Exception {
        newLoggedInUser("Minh");
        // Each row holds the screen class, its extra key, an id of 99 and the toast text expected
        // for that screen.
        Object[][] screens = {
                {JobDetailActivity.class, "job_id", 99, "Không tìm thấy thông tin việc làm"},
                {LanguageTrainingDetailActivity.class, "language_training_id", 99L, "Không tìm thấy thông tin khóa học"},
                {StudyAbroadDetailActivity.class, "study_abroad_id", 99L, "Không tìm thấy thông tin chương trình"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) s[0];
            Intent unknown = new Intent(context(), type);
            // The boxed type in the table selects the putExtra overload, so the job id goes in as
            // an int and the two others as longs.
            if (s[2] instanceof Integer) unknown.putExtra((String) s[1], (int) s[2]);
            else unknown.putExtra((String) s[1], (long) s[2]);
            // Without an id (0) the screen closes at once; an id the server lacks closes it on the answer.
            for (Intent intent : new Intent[] {new Intent(context(), type), unknown}) {
                // Clearing the toasts first makes the latest toast belong to this screen and this
                // intent alone.
                ShadowToast.reset();
                Activity a = Robolectric.buildActivity(type, intent).setup().get();
                // The wait ends when the screen finishes; for the intent without an id this is
                // already true right after setup.
                waitFor(a::isFinishing);
                assertEquals(s[3], ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
