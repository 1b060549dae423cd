/*
 * Shows the signed-in candidate's job applications as a list fetched from the server by candidate
 * ID. onCreate wires the views, toolbar, API service, list and swipe refresh, checks the stored
 * login, and starts a load if the login is valid. Each load checks the login again, sets isLoading
 * and enqueues a Retrofit call. Its callbacks clear isLoading, then either map the returned items
 * into applicationList, which the adapter shares, or show a toast and the empty state. A failed
 * login check shows a non-cancelable dialog, and an HTTP 401 clears stored data and opens login
 * after a delay. Tapping a row opens the job detail screen with the job and application IDs.
 */
package com.example.vieclamtainamchau;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity hiển thị danh sách đơn ứng tuyển của người dùng
 */
public class MyApplicationActivity extends AppCompatActivity {

    private static final String TAG = "MyApplicationActivity";

    // UI Components
    private Toolbar toolbar;
    private ImageView ivBackButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmptyState;
    private ImageView ivEmptyState;
    private View loadingView;

    // Data & API
    private List<ApplicationData> applicationList;
    /**
     * Built around the same list object as applicationList, so refilling that list and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private ApplicationAdapter adapter;
    private ApiService apiService;

    // State
    private boolean isUserLoggedIn = false;
    /**
     * Guards against overlapping requests: set true just before enqueue and back to false in both
     * the response and failure handlers.
     */
    private boolean isLoading = false;
    /**
     * Bound to the main looper so the delayed login redirect runs on the UI thread; onDestroy
     * removes anything still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.activity_my_application);

        // Initialize components
        initViews();
        setupToolbar();
        initializeApiService();
        setupRecyclerView();
        setupSwipeRefresh();
        setupClickListeners();

        // Validate login and load data
        if (validateLoginStatus()) {
            // loadApplications repeats the login check itself, so every load path, including
            // refresh and onResume, is guarded the same way.
            loadApplications();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        ivBackButton = findViewById(R.id.iv_back_button);
        recyclerView = findViewById(R.id.recycler_view_applications);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        tvEmptyState = findViewById(R.id.tv_empty_state);
        ivEmptyState = findViewById(R.id.iv_empty_state);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Đơn ứng tuyển của tôi");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initializeApiService() {
        // Retrofit's create builds an ApiService implementation from the shared client; every
        // request on this screen goes through it.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    private void setupRecyclerView() {
        applicationList = new ArrayList<>();
        // The method reference fits OnApplicationClickListener's single method, so each row tap
        // reaches onApplicationClick with that row's data.
        adapter = new ApplicationAdapter(applicationList, this::onApplicationClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size, so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // Add divider decoration
        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        );
        recyclerView.addItemDecoration(divider);
    }

    private void setupSwipeRefresh() {
        // A pull starts refreshApplications; the spinner is stopped later by whichever response or
        // failure handler runs, or at once if the login check fails.
        swipeRefreshLayout.setOnRefreshListener(this::refreshApplications);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
    }

    private void setupClickListeners() {
        ivBackButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Validate user login status and token
     * @return true if user is properly logged in
     */
    private boolean validateLoginStatus() {
        // Check if token is expired
        if (UserPreferencesManager.isTokenExpired(this)) {
            // Stored data is cleared before the dialog so later checks, including onResume's, also
            // see the user as logged out.
            UserPreferencesManager.clearUserData(this);
            isUserLoggedIn = false;
            showLoginRequiredDialog();
            return false;
        }

        // Check if user is logged in
        isUserLoggedIn = UserPreferencesManager.isUserLoggedIn(this);
        // This branch leaves stored data as it is and only records the state and asks the user to
        // log in.
        if (!isUserLoggedIn) {
            showLoginRequiredDialog();
            return false;
        }

        // Validate token and user ID
        String token = UserPreferencesManager.getAuthToken(this);
        int userId = UserPreferencesManager.getUserId(this);

        // A set logged-in flag is not enough on its own. For example, userId 0 or a token of only
        // spaces clears stored data and shows the dialog just like an expired token.
        if (token == null || token.trim().isEmpty() || userId <= 0) {
            Log.w(TAG, "Invalid token or user ID");
            UserPreferencesManager.clearUserData(this);
            isUserLoggedIn = false;
            showLoginRequiredDialog();
            return false;
        }

        return true;
    }

    /**
     * Load applications from API
     */
    private void loadApplications() {
        // While a request is in flight, further calls return here. This stops onCreate and
        // onResume, for example, from both sending a request.
        if (isLoading) {
            Log.d(TAG, "Already loading applications");
            return;
        }

        if (!validateLoginStatus()) {
            return;
        }

        int candidateId = UserPreferencesManager.getUserId(this);
        if (candidateId <= 0) {
            showError("Không tìm thấy thông tin người dùng");
            showEmptyState(true);
            return;
        }

        // Loading state is set before the call is enqueued. Both callbacks reset it first thing,
        // so every outcome clears it.
        isLoading = true;
        showLoading(true);

        Log.d(TAG, "Loading applications for candidate ID: " + candidateId);

        Call<ApplicationListResponse> call = apiService.getApplications(candidateId);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so the handlers can touch views directly.
        call.enqueue(new Callback<ApplicationListResponse>() {
            @Override
            public void onResponse(Call<ApplicationListResponse> call, Response<ApplicationListResponse> response) {
                handleApplicationsResponse(response);
            }

            @Override
            public void onFailure(Call<ApplicationListResponse> call, Throwable t) {
                handleApplicationsFailure(t);
            }
        });
    }

    /**
     * Refresh applications list
     */
    private void refreshApplications() {
        if (!validateLoginStatus()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Clearing the flag bypasses the in-flight guard in loadApplications, so a swipe always
        // sends a new request even if one is still pending.
        isLoading = false; // Reset loading state for refresh
        loadApplications();
    }

    private void handleApplicationsResponse(Response<ApplicationListResponse> response) {
        // Both spinners are stopped before anything else, so every branch below leaves the screen
        // out of its loading state.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        showLoading(false);

        Log.d(TAG, "API Response Code: " + response.code());

        // Success needs two levels: an HTTP 2xx with a parsed body, then the body's own isSuccess
        // flag. Failing either leads to a toast and/or the empty state.
        if (response.isSuccessful() && response.body() != null) {
            ApplicationListResponse applicationResponse = response.body();
            Log.d(TAG, "Response Success: " + applicationResponse.isSuccess());

            if (applicationResponse.isSuccess()) {
                List<ApplicationResponse.Application> applications = applicationResponse.getData();
                // A null or empty list shows the empty state without clearing applicationList;
                // earlier items stay in memory but the list view is hidden.
                if (applications != null && !applications.isEmpty()) {
                    Log.d(TAG, "Applications count: " + applications.size());
                    updateApplicationList(applications);
                } else {
                    Log.d(TAG, "No applications found");
                    showEmptyState(true);
                }
            } else {
                String message = applicationResponse.getMessage();
                showError(message != null ? message : "Không thể tải danh sách đơn ứng tuyển");
                showEmptyState(true);
            }
        } else {
            // Also reached by a 2xx reply with no body. For example, a 204 has code 204, falls to
            // the default case and shows the generic load error.
            handleApiError(response);
        }
    }

    private void handleApplicationsFailure(Throwable t) {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        showLoading(false);

        Log.e(TAG, "API Call Failed", t);

        // Transport failures never touch applicationList. Only the toast and the empty state
        // change.
        String errorMessage = getErrorMessage(t);
        showError(errorMessage);
        showEmptyState(true);
    }

    private String getErrorMessage(Throwable t) {
        // Order matters: SocketTimeoutException and UnknownHostException are both IOException
        // subclasses. Testing IOException first would give them the generic network message.
        if (t instanceof SocketTimeoutException) {
            return "Kết nối bị timeout. Vui lòng thử lại.";
        } else if (t instanceof UnknownHostException) {
            return "Không thể kết nối đến server. Vui lòng kiểm tra kết nối mạng.";
        } else if (t instanceof IOException) {
            return "Lỗi kết nối mạng. Vui lòng thử lại.";
        } else {
            return "Đã xảy ra lỗi không mong muốn. Vui lòng thử lại.";
        }
    }

    private void updateApplicationList(List<ApplicationResponse.Application> applications) {
        // The shared list is emptied and refilled in place rather than replaced, because the
        // adapter keeps a reference to this exact object.
        applicationList.clear();

        for (ApplicationResponse.Application app : applications) {
            // Convert Application to ApplicationData
            ApplicationData data = mapApplicationResponseToData(app);
            applicationList.add(data);
        }

        // Callers already run on the main thread, and runOnUiThread then runs the block at once
        // rather than queueing it.
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
            // Normally false here, since callers only pass non-empty lists and each item maps to
            // exactly one entry, so the list becomes visible.
            showEmptyState(applicationList.isEmpty());
            Log.d(TAG, "Updated application list size: " + applicationList.size());
        });
    }

    private ApplicationData mapApplicationResponseToData(ApplicationResponse.Application app) {
        ApplicationData data = new ApplicationData();
        data.setApplication_id(app.getApplicationId());
        data.setCandidate_id(app.getCandidateId());

        // Set candidate name - check if API provides it, otherwise use current user's name
        String candidateName = app.getCandidateName();
        // Name fallback chain: the API's name, then the stored user name, then "Tôi". A blank
        // string counts as missing at each step.
        if (candidateName == null || candidateName.trim().isEmpty()) {
            candidateName = UserPreferencesManager.getUserName(this);
            if (candidateName == null || candidateName.trim().isEmpty()) {
                candidateName = "Tôi";
            }
        }
        data.setCandidate_name(candidateName);

        data.setJob_posting_id(app.getJobPostingId());
        data.setJob_title(app.getJobTitle() != null ? app.getJobTitle() : "Không có tiêu đề");
        data.setCv_id(app.getCvId());
        data.setCv_title(app.getCvTitle() != null ? app.getCvTitle() : "CV không có tiêu đề");
        data.setCv_path(app.getCvPath());
        data.setIntroduction(app.getIntroduction());
        // Missing text fields get display defaults, so the row binder never receives a null title,
        // CV title, status or approval text from this mapper.
        data.setStatus(app.getStatus() != null ? app.getStatus() : "pending");
        // Because this default is non-null, setStatusAppearance always takes its approval branch
        // for rows from this screen. "Chờ duyệt" lowercases to "chờ duyệt", matches no case, and
        // gets the warning color and pending icon.
        data.setApprove_application(app.getApproveApplication() != null ? app.getApproveApplication() : "Chờ duyệt");
        return data;
    }

    private void onApplicationClick(ApplicationData application) {
        // Navigate to JobDetailActivity with job details
        Intent intent = new Intent(this, JobDetailActivity.class);
        // These extra keys must match the ones the receiving activity reads; both values come
        // straight from the mapped API data.
        intent.putExtra("job_id", application.getJob_posting_id());
        intent.putExtra("application_id", application.getApplication_id());
        startActivity(intent);
    }

    private void showEmptyState(boolean show) {
        // The empty state and the list are mutually exclusive: each branch shows one and hides the
        // other.
        if (show) {
            tvEmptyState.setVisibility(View.VISIBLE);
            ivEmptyState.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvEmptyState.setVisibility(View.GONE);
            ivEmptyState.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading(boolean show) {
        // Show/hide loading view if there is one
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Hide content while loading
        if (show) {
            // showLoading(false) does not show anything again. The caller's next step,
            // updateApplicationList or showEmptyState, decides which view becomes visible.
            recyclerView.setVisibility(View.GONE);
            tvEmptyState.setVisibility(View.GONE);
            ivEmptyState.setVisibility(View.GONE);
        }
    }

    private void showError(String message) {
        // Null or empty messages are dropped silently, so callers can pass a server message
        // without checking it first.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoginRequiredDialog() {
        // If the activity is already finishing, for example after another path called finish(), no
        // dialog is shown.
        if (isFinishing()) {
            return;
        }

        // Being non-cancelable, the dialog can only be left through its two buttons, and both
        // finish this activity, so the list is never shown without a login.
        new AlertDialog.Builder(this)
                .setTitle("Yêu cầu đăng nhập")
                .setMessage("Bạn cần đăng nhập để xem danh sách đơn ứng tuyển.")
                .setPositiveButton("Đăng nhập", (dialog, which) -> {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                    // Finishing removes this screen from the back stack, so pressing back from
                    // login does not return to an unauthenticated list.
                    finish();
                })
                .setNegativeButton("Hủy", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void handleApiError(Response<?> response) {
        String errorMessage;

        // 401 has its own logout path, 404 counts as "no applications" with no toast, and every
        // other code shows a toast plus the empty state.
        switch (response.code()) {
            case 401:
                handleUnauthorizedError();
                return;
            case 403:
                errorMessage = "Bạn không có quyền thực hiện hành động này";
                break;
            case 404:
                showEmptyState(true);
                return;
            case 500:
                errorMessage = "Lỗi server. Vui lòng thử lại sau.";
                break;
            default:
                errorMessage = "Không thể tải danh sách đơn ứng tuyển";
        }

        showError(errorMessage);
        showEmptyState(true);
    }

    private void handleUnauthorizedError() {
        showError("Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại.");
        // Clearing here means a later onResume skips the reload, because isUserLoggedIn is now
        // false and the stored login check would fail anyway.
        UserPreferencesManager.clearUserData(this);
        isUserLoggedIn = false;

        // The 1500 ms delay gives the toast time to be seen before login opens. Stored data is
        // already cleared, so later login checks fail. onDestroy cancels it if the screen closes
        // first.
        handler.postDelayed(() -> {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Validate login status when returning to activity. Once a check has failed, its dialog
        // or the login redirect is already on its way, so none is shown again.
        if (isUserLoggedIn && validateLoginStatus() && !isLoading) {
            loadApplications();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed login
        // redirect, so it never runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the custom back button: both just go back.
        onBackPressed();
        return true;
    }

    // Interface for click listener
    public interface OnApplicationClickListener {
        /**
         * Single-method interface, so a lambda or method reference can be passed; the activity
         * supplies onApplicationClick.
         */
        void onApplicationClick(ApplicationData application);
    }

    // RecyclerView Adapter
    private static class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationViewHolder> {

        /**
         * Holds the caller's list without copying it, so the activity's clear and add on that list
         * are what the adapter displays.
         */
        private final List<ApplicationData> applications;
        private final OnApplicationClickListener clickListener;

        public ApplicationAdapter(List<ApplicationData> applications, OnApplicationClickListener clickListener) {
            this.applications = applications;
            this.clickListener = clickListener;
        }

        @Override
        public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_application, parent, false);
            return new ApplicationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ApplicationViewHolder holder, int position) {
            ApplicationData application = applications.get(position);
            holder.bind(application, clickListener);
        }

        @Override
        public int getItemCount() {
            return applications.size();
        }

        /**
         * Static, so holders keep no reference to the adapter or the activity beyond their item
         * view's context.
         */
        static class ApplicationViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvJobTitle;
            private final TextView tvCandidateName;
            private final TextView tvCvTitle;
            private final TextView tvStatus;
            private final TextView tvApproveStatus;
            private final TextView tvIntroduction;
            private final TextView tvApplicationDate;
            private final ImageView ivStatusIcon;
            private final View statusIndicator;

            public ApplicationViewHolder(View itemView) {
                super(itemView);
                tvJobTitle = itemView.findViewById(R.id.tv_job_title);
                tvCandidateName = itemView.findViewById(R.id.tv_candidate_name);
                tvCvTitle = itemView.findViewById(R.id.tv_cv_title);
                tvStatus = itemView.findViewById(R.id.tv_status);
                tvApproveStatus = itemView.findViewById(R.id.tv_approve_status);
                tvIntroduction = itemView.findViewById(R.id.tv_introduction);
                tvApplicationDate = itemView.findViewById(R.id.tv_application_date);
                ivStatusIcon = itemView.findViewById(R.id.iv_status_icon);
                statusIndicator = itemView.findViewById(R.id.status_indicator);
            }

            /**
             * Every view is set on every bind, including the GONE branches, because recycled
             * holders still show the previous item's values.
             */
            public void bind(ApplicationData application, OnApplicationClickListener clickListener) {

                tvJobTitle.setText(application.getJob_title());
                tvCandidateName.setText(application.getCandidate_name());
                tvCvTitle.setText(application.getCv_title());
                tvStatus.setText(application.getStatus());

                // Xử lý trạng thái duyệt
                String approveStatus = application.getApprove_application();
                if (approveStatus != null && !approveStatus.isEmpty()) {
                    tvApproveStatus.setText(approveStatus);
                    tvApproveStatus.setVisibility(View.VISIBLE);
                } else {
                    tvApproveStatus.setVisibility(View.GONE);
                }

                // Xử lý introduction
                String intro = application.getIntroduction();
                if (intro != null && !intro.isEmpty()) {
                    // Long introductions are cut to 100 characters plus "...". For example, a
                    // 150-character intro becomes 103 characters, while one of exactly 100 stays
                    // unchanged.
                    String shortIntro = intro.length() > 100 ? intro.substring(0, 100) + "..." : intro;
                    tvIntroduction.setText(shortIntro);
                    tvIntroduction.setVisibility(View.VISIBLE);
                } else {
                    tvIntroduction.setVisibility(View.GONE);
                }

                // Set màu sắc và icon dựa trên trạng thái
                setStatusAppearance(application.getStatus(), approveStatus);

                // The click listener is set again on each bind so it refers to the item now shown,
                // not the one the recycled holder last displayed.
                itemView.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onApplicationClick(application);
                    }
                });
            }

            /**
             * The approval text takes priority over status. Matching is case-insensitive through
             * toLowerCase, which uses the default locale, and accepts both English and Vietnamese
             * labels.
             */
            private void setStatusAppearance(String status, String approveStatus) {
                int colorRes;
                int iconRes;

                // Ưu tiên hiển thị dựa trên approve_application
                if (approveStatus != null) {
                    // Unknown approval text, including "chờ duyệt", falls to the default case:
                    // warning color and pending icon.
                    switch (approveStatus.toLowerCase()) {
                        case "approved":
                        case "đã duyệt":
                            colorRes = R.color.colorSuccess;
                            iconRes = R.drawable.ic_check_circle;
                            break;
                        case "rejected":
                        case "từ chối":
                            colorRes = R.color.colorError;
                            iconRes = R.drawable.ic_cancel;
                            break;
                        default:
                            colorRes = R.color.colorWarning;
                            iconRes = R.drawable.ic_pending;
                            break;
                    }
                } else if (status != null) {
                    // Fallback với status cũ
                    switch (status.toLowerCase()) {
                        case "processed":
                        case "đã xử lý":
                            colorRes = R.color.colorSuccess;
                            iconRes = R.drawable.ic_check_circle;
                            break;
                        case "pending":
                        case "đang xử lý":
                            colorRes = R.color.colorWarning;
                            iconRes = R.drawable.ic_pending;
                            break;
                        default:
                            colorRes = R.color.colorPrimary;
                            iconRes = R.drawable.ic_pending;
                            break;
                    }
                } else {
                    colorRes = R.color.colorPrimary;
                    iconRes = R.drawable.ic_pending;
                }

                // The same resolved color is used for the indicator background and the icon tint,
                // so the two always match.
                statusIndicator.setBackgroundColor(itemView.getContext().getResources().getColor(colorRes));
                ivStatusIcon.setImageResource(iconRes);
                ivStatusIcon.setColorFilter(itemView.getContext().getResources().getColor(colorRes));
            }
        }
    }
}
