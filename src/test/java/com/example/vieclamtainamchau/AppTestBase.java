package com.example.vieclamtainamchau;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

import stubserver.ApiStubServer;

/**
 * Runs each test class against its own stand-in server, which ApiClient reaches through the
 * api.base.url setting, and gives the tests the steps a user takes before the job under test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /** Pumps the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the view out on a 1080x1920 screen. */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The row's view with that id (0: the row), laid out on a 1080x1920 screen. */
    protected static View row(RecyclerView rv, int position, int id) {
        layout(rv);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    protected static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position, id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Takes the steps while the server holds its answers back: it works under its store's lock. */
    protected static <T> T beforeAnswers(Supplier<T> steps) {
        synchronized (ReflectionHelpers.getField(server, "store")) {
            return steps.get();
        }
    }

    /** Waits until every request sent has been answered; the answers' callbacks wait on the main looper. */
    protected static void awaitAnswers() throws InterruptedException {
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
    }

    protected static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs up through the API and, when asked, opens the verification link the server printed. */
    protected static void signUp(String name, String email, String password, boolean verify) throws Exception {
        assertTrue(api().register(new RegisterRequest(name, email, password)).execute().body().isSuccess());
        if (verify) {
            String token = Uri.parse(server.lastVerificationLink(email)).getQueryParameter("token");
            assertTrue(api().verifyEmail(new VerifyEmailRequest(token)).execute().body().isSuccess());
        }
    }

    /** Logs in through the API and stores the session as LoginActivity does. */
    protected static LoginResponse logIn(String email, String password) throws Exception {
        LoginResponse response = api().login(new LoginRequest(email, password)).execute().body();
        assertTrue(response.isSuccess());
        UserPreferencesManager.saveUserData(context(), response);
        return response;
    }

    /** A new, verified, logged-in user. */
    protected static String newLoggedInUser(String name) throws Exception {
        String email = newEmail();
        signUp(name, email, "secret123", true);
        logIn(email, "secret123");
        return email;
    }
}
