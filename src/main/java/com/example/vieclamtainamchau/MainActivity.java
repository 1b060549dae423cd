/*
 * Builds the signed-in home screen: a welcome line, a logout button, a search box, bottom
 * navigation and five lists (job groups, categories, news, language training, study abroad), each
 * filled by its own Retrofit request. onCreate checks the login state, then binds views, builds
 * the API service and the adapters, wires the UI and calls loadData. Each later step skips itself
 * when the view, service or adapter it needs is null, so that order matters. The job list swaps
 * between a grouped adapter and a flat search-result adapter on one RecyclerView, and
 * isUsingGroupedView records which one is attached and whether pull-to-refresh refetches jobs. A
 * signed-out state found on create, resume or refresh sends the user to LoginActivity on a cleared
 * task, and most steps log their own exceptions while request errors show as short toasts.
 */
package com.example.vieclamtainamchau;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag used by every Log call in this activity.
     */
    private static final String TAG = "MainActivity";

    // Views
    private RecyclerView rvJobs, rvCategories, rvNews, rvLanguageTraining, rvStudyAbroad;
    private TextView tvWelcome;
    private Button btnLogout;
    private BottomNavigationView bottomNavigationView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;

    // Adapters
    private GenreSectionAdapter genreSectionAdapter;
    /**
     * This adapter and genreSectionAdapter above share rvJobs, and only one of them is attached at
     * a time. This one holds flat search results and is attached only after a search succeeds.
     */
    private JobAdapter jobAdapter;
    private CategoryAdapter categoryAdapter;
    private NewsAdapter newsAdapter;
    private LanguageTrainingAdapter languageTrainingAdapter;
    private StudyAbroadAdapter studyAbroadAdapter;

    // API and state
    private ApiService apiService;
    /**
     * True while rvJobs shows genreSectionAdapter. switchToSearchView sets it to false and
     * switchToGroupedView sets it back to true. loadJobs reads it to decide whether a refresh
     * refetches the job list.
     */
    private boolean isUsingGroupedView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);

            // The login check comes before any view or network setup. The early return keeps a
            // signed-out launch from wiring views or sending requests, and redirectToLogin also
            // finishes this activity.
            if (!UserPreferencesManager.isUserLoggedIn(this)) {
                redirectToLogin();
                return;
            }

            // The order is required. Views must exist before the adapters are attached. The
            // service and adapters must exist before loadData, because each loader returns early
            // when the service or its adapter is null.
            initViews();
            setupApiService();
            setupRecyclerViews();
            setupUI();
            setupBottomNavigation();
            loadData();

        } catch (Exception e) {
            // Each setup helper catches its own exceptions, so this mostly covers setContentView
            // and the login check. The user gets a toast and the activity stays open with whatever
            // was set up.
            Log.e(TAG, "Error in onCreate: ", e);
            showError("Lỗi khởi tạo ứng dụng");
        }
    }

    private void initViews() {
        try {
            // findViewById returns null when the layout lacks an id. Later setup methods check
            // each field for null, so they skip that part instead of failing.
            rvJobs = findViewById(R.id.rvJobs);
            rvCategories = findViewById(R.id.rvCategories);
            rvNews = findViewById(R.id.rvNews);

            rvLanguageTraining = findViewById(R.id.rvLanguageTraining);
            rvStudyAbroad = findViewById(R.id.rvStudyAbroad);

            bottomNavigationView = findViewById(R.id.bottomNavigationView);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            tvWelcome = findViewById(R.id.tvWelcome);
            btnLogout = findViewById(R.id.btnLogout);
            searchView = findViewById(R.id.searchView);

            // Hide the toggle view
            TextView tvToggleView = findViewById(R.id.tvToggleView);
            if (tvToggleView != null) {
                tvToggleView.setVisibility(View.GONE);
            }

            Log.d(TAG, "Views initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: ", e);
        }
    }

    private void setupApiService() {
        try {
            // If building the client throws, apiService stays null. Every load method and
            // searchJobs then returns early without sending a request.
            apiService = ApiClient.getClient().create(ApiService.class);
            Log.d(TAG, "API service initialized");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up API service: ", e);
        }
    }

    private void setupRecyclerViews() {
        try {
            // Categories RecyclerView
            if (rvCategories != null) {
                // Categories scroll as a horizontal strip. The other lists in this method use
                // vertical LinearLayoutManagers.
                rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                // Adapters start with empty lists and are filled later by the load callbacks. If a
                // RecyclerView is missing, its adapter stays null and the matching loader sends no
                // request.
                categoryAdapter = new CategoryAdapter(this, new ArrayList<>());
                rvCategories.setAdapter(categoryAdapter);
            }

            // News RecyclerView
            if (rvNews != null) {
                rvNews.setLayoutManager(new LinearLayoutManager(this));
                newsAdapter = new NewsAdapter(this, new ArrayList<>());
                rvNews.setAdapter(newsAdapter);
            }

            // Language Training RecyclerView
            if (rvLanguageTraining != null) {
                rvLanguageTraining.setLayoutManager(new LinearLayoutManager(this));
                languageTrainingAdapter = new LanguageTrainingAdapter(this, new ArrayList<>());
                rvLanguageTraining.setAdapter(languageTrainingAdapter);

                // Set click listener for language training items
                languageTrainingAdapter.setOnLanguageTrainingClickListener(training -> {
                    openLanguageTrainingDetail(training);
                });
            }

            // Study Abroad RecyclerView
            if (rvStudyAbroad != null) {
                rvStudyAbroad.setLayoutManager(new LinearLayoutManager(this));
                studyAbroadAdapter = new StudyAbroadAdapter(this, new ArrayList<>());
                rvStudyAbroad.setAdapter(studyAbroadAdapter);

                // Set click listener for study abroad items
                studyAbroadAdapter.setOnStudyAbroadClickListener(abroad -> {
                    openStudyAbroadDetail(abroad);
                });
            }

            // Jobs RecyclerView
            setupJobsRecyclerView();

            Log.d(TAG, "RecyclerViews setup completed");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up RecyclerViews: ", e);
        }
    }

    private void setupJobsRecyclerView() {
        try {
            if (rvJobs != null) {
                // One vertical layout manager serves both job adapters, because swapping the
                // adapter leaves the layout manager attached.
                rvJobs.setLayoutManager(new LinearLayoutManager(this));

                // Initialize both adapters
                genreSectionAdapter = new GenreSectionAdapter(this, new ArrayList<>());
                // Both adapters are created once here and only swapped later, never rebuilt. The
                // flat adapter keeps its last search results while the grouped list is shown,
                // until the next successful search replaces them.
                jobAdapter = new JobAdapter(this, new ArrayList<>());

                // Set grouped view as default
                rvJobs.setAdapter(genreSectionAdapter);
                // Keeps the flag in step with the adapter just attached. loadJobs and the view
                // switches rely on the two matching.
                isUsingGroupedView = true;

                // Set click listener for grouped adapter
                genreSectionAdapter.setOnJobClickListener(job -> {
                    openJobDetail(job);
                });

                // Set click listener for single job adapter
                if (jobAdapter != null) {
                    // Both listeners go to openJobDetail, so a tap on a job opens the same detail
                    // screen in either mode.
                    jobAdapter.setOnJobClickListener(job -> {
                        openJobDetail(job);
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up jobs RecyclerView: ", e);
        }
    }

    private void setupUI() {
        try {
            displayWelcomeMessage();
            setupLogoutButton();
            setupSearch();
            setupSwipeRefresh();

            Log.d(TAG, "UI setup completed");
        } catch (Exception e) {
            Log.e(TAG, "Error setting up UI: ", e);
        }
    }

    private void displayWelcomeMessage() {
        try {
            if (tvWelcome != null) {
                // With a stored name such as "Minh", the text reads "Chào mừng, Minh!". An empty
                // name falls back to the generic greeting.
                String userName = UserPreferencesManager.getUserName(this);
                if (!userName.isEmpty()) {
                    tvWelcome.setText("Chào mừng, " + userName + "!");
                } else {
                    tvWelcome.setText("Chào mừng đến với Việc làm tại năm châu!");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying welcome message: ", e);
        }
    }

    private void setupLogoutButton() {
        try {
            if (btnLogout != null) {
                // Logout goes through a confirmation dialog. Only its positive button calls
                // performLogout.
                btnLogout.setOnClickListener(v -> showLogoutDialog());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up logout button: ", e);
        }
    }

    private void setupSearch() {
        try {
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // A blank or whitespace-only submit sends no request. Other queries are
                        // trimmed first, so "  cook " searches for "cook".
                        if (query != null && !query.trim().isEmpty()) {
                            searchJobs(query.trim());
                        }
                        // Returning true marks the submit as handled, so SearchView does not run
                        // its default search action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // This runs on every text change but acts only when the box becomes blank,
                        // for example after the query is cleared. It then restores grouped mode
                        // and refetches the groups, even if grouped mode was already active.
                        if (newText == null || newText.trim().isEmpty()) {
                            switchToGroupedView();
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up search: ", e);
        }
    }

    private void setupSwipeRefresh() {
        try {
            if (swipeRefreshLayout != null) {
                // Pull-to-refresh re-runs the whole of loadData. Every section is requested again,
                // but jobs are refetched only in grouped mode.
                swipeRefreshLayout.setOnRefreshListener(this::loadData);
                swipeRefreshLayout.setColorSchemeResources(
                        android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light
                );
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up swipe refresh: ", e);
        }
    }

    private void setupBottomNavigation() {
        try {
            if (bottomNavigationView != null) {
                bottomNavigationView.setOnItemSelectedListener(item -> {
                    int itemId = item.getItemId();

                    // Home needs no action because this activity is the home screen. Top connect
                    // and notification only accept the selection. An unknown id returns false, so
                    // that item is not shown as selected.
                    if (itemId == R.id.nav_home) {
                        return true;
                    } else if (itemId == R.id.nav_cv_profile) {
                        // The CV and account screens open on top of this activity, which stays in
                        // the back stack. onResume reselects home when the user comes back.
                        startActivity(new Intent(MainActivity.this, CVProfileActivity.class));
                        return true;
                    } else if (itemId == R.id.nav_top_connect) {
                        return true;
                    } else if (itemId == R.id.nav_notification) {
                        return true;
                    } else if (itemId == R.id.nav_account) {
                        startActivity(new Intent(MainActivity.this, AccountActivity.class));
                        return true;
                    }
                    return false;
                });

                // This is set after the listener is attached, so the call passes through it and
                // hits the no-op home branch.
                bottomNavigationView.setSelectedItemId(R.id.nav_home);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting up bottom navigation: ", e);
        }
    }

    private void loadData() {
        try {
            // The login state is checked again because pull-to-refresh also calls loadData. A
            // session that ended in the meantime redirects instead of calling the API.
            if (!UserPreferencesManager.isUserLoggedIn(this)) {
                redirectToLogin();
                return;
            }

            // The five requests go out together and can finish in any order. Each callback updates
            // only its own adapter, so a slow or failed section does not hold up the others.
            loadCategories();
            loadNews();
            loadJobs();
            loadLanguageTraining();
            loadStudyAbroad();

        } catch (Exception e) {
            // Only exceptions thrown while starting the calls reach this catch. Network and
            // response errors arrive later in each callback.
            Log.e(TAG, "Error loading data: ", e);
            showError("Lỗi tải dữ liệu");
        }
    }

    private void loadJobs() {
        try {
            // Only the grouped view is refetched here. While search results are shown, a refresh
            // leaves the job list as it is and stops the indicator at once, and the list returns
            // to grouped mode only when the query is cleared.
            if (isUsingGroupedView) {
                loadGroupedJobs();
            } else if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading jobs: ", e);
        }
    }

    private void loadGroupedJobs() {
        // Without a service there is no request and no callback, so nothing here clears the
        // refresh indicator.
        if (apiService == null) return;

        Call<GroupedJobResponse> call = apiService.getGroupedJobs(true);
        call.enqueue(new Callback<GroupedJobResponse>() {
            @Override
            public void onResponse(Call<GroupedJobResponse> call, Response<GroupedJobResponse> response) {
                try {
                    // In grouped mode the refresh indicator is cleared only by the grouped-jobs
                    // callbacks, on both success and failure. The other sections' callbacks never
                    // touch it.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // There are three outcomes. An HTTP error or empty body gives a generic toast.
                    // A body whose success flag is false shows the server's message. Otherwise the
                    // grouped adapter receives the new genre groups.
                    if (response.isSuccessful() && response.body() != null) {
                        GroupedJobResponse groupedResponse = response.body();
                        if (groupedResponse.isSuccess()) {
                            if (genreSectionAdapter != null) {
                                genreSectionAdapter.updateGenreGroups(groupedResponse.getData());
                            }
                        } else {
                            showError("Lỗi tải việc làm: " + groupedResponse.getMessage());
                        }
                    } else {
                        showError("Không thể tải danh sách việc làm");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing grouped jobs response: ", e);
                    // Unlike the other sections, a failure while processing the job response also
                    // shows a toast, not just a log entry.
                    showError("Lỗi xử lý dữ liệu việc làm");
                }
            }

            @Override
            public void onFailure(Call<GroupedJobResponse> call, Throwable t) {
                try {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Log.e(TAG, "Failed to load grouped jobs: ", t);
                    showError("Lỗi kết nối: " + t.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "Error in onFailure: ", e);
                }
            }
        });
    }

    private void loadCategories() {
        // The adapter is checked before enqueueing, so the callback can use categoryAdapter
        // without a null check.
        if (apiService == null || categoryAdapter == null) return;

        Call<CategoryResponse> call = apiService.getCategories();
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                try {
                    // Same three-way outcome as the grouped jobs. Server-reported failures show
                    // getMessage(), and HTTP errors or empty bodies show a fixed text.
                    if (response.isSuccessful() && response.body() != null) {
                        CategoryResponse categoryResponse = response.body();
                        if (categoryResponse.isSuccess()) {
                            categoryAdapter.updateCategories(categoryResponse.getData());
                        } else {
                            showError("Lỗi tải danh mục: " + categoryResponse.getMessage());
                        }
                    } else {
                        showError("Không thể tải danh sách danh mục");
                    }
                } catch (Exception e) {
                    // Processing errors in this section are only logged and show no toast.
                    Log.e(TAG, "Error processing categories response: ", e);
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load categories: ", t);
                showError("Lỗi kết nối danh mục: " + t.getMessage());
            }
        });
    }

    private void loadNews() {
        // Follows the same pattern as loadCategories, guarded by newsAdapter.
        if (apiService == null || newsAdapter == null) return;

        Call<NewsResponse> call = apiService.getNews();
        call.enqueue(new Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        NewsResponse newsResponse = response.body();
                        if (newsResponse.isSuccess()) {
                            newsAdapter.updateNews(newsResponse.getData());
                        } else {
                            showError("Lỗi tải tin tức: " + newsResponse.getMessage());
                        }
                    } else {
                        showError("Không thể tải tin tức");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing news response: ", e);
                }
            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load news: ", t);
                showError("Lỗi kết nối tin tức: " + t.getMessage());
            }
        });
    }

    private void loadLanguageTraining() {
        // Follows the same pattern, guarded by languageTrainingAdapter. The adapter's click
        // listener was attached in setupRecyclerViews.
        if (apiService == null || languageTrainingAdapter == null) return;

        Call<LanguageTrainingResponse> call = apiService.getLanguageTraining();
        call.enqueue(new Callback<LanguageTrainingResponse>() {
            @Override
            public void onResponse(Call<LanguageTrainingResponse> call, Response<LanguageTrainingResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        LanguageTrainingResponse languageTrainingResponse = response.body();
                        if (languageTrainingResponse.isSuccess()) {
                            languageTrainingAdapter.updateLanguageTraining(languageTrainingResponse.getData());
                        } else {
                            showError("Lỗi tải đào tạo ngoại ngữ: " + languageTrainingResponse.getMessage());
                        }
                    } else {
                        showError("Không thể tải đào tạo ngoại ngữ");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing language training response: ", e);
                }
            }

            @Override
            public void onFailure(Call<LanguageTrainingResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load language training: ", t);
                showError("Lỗi kết nối đào tạo ngoại ngữ: " + t.getMessage());
            }
        });
    }

    private void loadStudyAbroad() {
        // Follows the same pattern, guarded by studyAbroadAdapter.
        if (apiService == null || studyAbroadAdapter == null) return;

        Call<StudyAbroadResponse> call = apiService.getStudyAbroad();
        call.enqueue(new Callback<StudyAbroadResponse>() {
            @Override
            public void onResponse(Call<StudyAbroadResponse> call, Response<StudyAbroadResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        StudyAbroadResponse studyAbroadResponse = response.body();
                        if (studyAbroadResponse.isSuccess()) {
                            studyAbroadAdapter.updateStudyAbroad(studyAbroadResponse.getData());
                        } else {
                            showError("Lỗi tải du học nghề: " + studyAbroadResponse.getMessage());
                        }
                    } else {
                        showError("Không thể tải du học nghề");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing study abroad response: ", e);
                }
            }

            @Override
            public void onFailure(Call<StudyAbroadResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load study abroad: ", t);
                showError("Lỗi kết nối du học nghề: " + t.getMessage());
            }
        });
    }

    private void searchJobs(String keyword) {
        // The keyword arrives already trimmed and non-blank from onQueryTextSubmit. A missing
        // service or flat adapter makes the search a silent no-op.
        if (apiService == null || jobAdapter == null) return;

        Call<JobResponse> call = apiService.searchJobs(keyword);
        call.enqueue(new Callback<JobResponse>() {
            @Override
            public void onResponse(Call<JobResponse> call, Response<JobResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        JobResponse jobResponse = response.body();
                        if (jobResponse.isSuccess()) {
                            // The switch happens only when the server reports success, and before
                            // the list is updated. A failed search leaves whichever list was
                            // showing, including the grouped one. A successful reply with no
                            // matches still switches and shows whatever getData returns.
                            switchToSearchView();
                            jobAdapter.updateJobs(jobResponse.getData());
                        } else {
                            // Any success=false reply is shown as "no matching jobs", whatever
                            // message the server sent.
                            showError("Không tìm thấy việc làm phù hợp");
                        }
                    } else {
                        showError("Lỗi tìm kiếm");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing search response: ", e);
                    showError("Lỗi xử lý kết quả tìm kiếm");
                }
            }

            @Override
            public void onFailure(Call<JobResponse> call, Throwable t) {
                Log.e(TAG, "Failed to search jobs: ", t);
                showError("Lỗi kết nối tìm kiếm: " + t.getMessage());
            }
        });
    }

    private void switchToSearchView() {
        try {
            // If either reference is null, the view stays as it is and the flag stays true.
            if (rvJobs != null && jobAdapter != null) {
                // Grouped mode is left here, so a later refresh no longer refetches the job list
                // and loadJobs stops the refresh indicator itself.
                rvJobs.setAdapter(jobAdapter);
                isUsingGroupedView = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error switching to search view: ", e);
        }
    }

    private void switchToGroupedView() {
        try {
            // This does not check whether grouped mode is already active, so each call reattaches
            // the adapter and sends a new grouped-jobs request.
            if (rvJobs != null && genreSectionAdapter != null) {
                rvJobs.setAdapter(genreSectionAdapter);
                isUsingGroupedView = true;
                // Refetches so the grouped list is current when the user leaves search mode.
                loadGroupedJobs();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error switching to grouped view: ", e);
        }
    }

    private void showError(String message) {
        try {
            // Null or empty messages are dropped. Every caller in this file passes a non-empty
            // text, since the dynamic ones start with a fixed prefix.
            if (message != null && !message.isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing error message: ", e);
        }
    }

    private void showLogoutDialog() {
        try {
            // The negative button has no listener, so "Hủy" only dismisses the dialog.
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
            // The steps are: clear stored user data, confirm with a toast, then redirect. If
            // clearing throws, the user stays here and sees the error toast instead.
            UserPreferencesManager.clearUserData(this);
            Toast.makeText(this, "Đăng xuất thành công", Toast.LENGTH_SHORT).show();
            redirectToLogin();
        } catch (Exception e) {
            Log.e(TAG, "Error during logout: ", e);
            Toast.makeText(this, "Lỗi khi đăng xuất", Toast.LENGTH_SHORT).show();
        }
    }

    private void redirectToLogin() {
        try {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task with the old back
            // stack removed, so Back cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // finish() ends this instance as well, which is why callers return right after calling
            // this method.
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error redirecting to login: ", e);
        }
    }

    private void openJobDetail(JobPosting job) {
        if (job != null) {
            try {
                Intent intent = new Intent(this, JobDetailActivity.class);
                // Only the id is sent, under the key "job_id". A null item opens nothing.
                intent.putExtra("job_id", job.getId());
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error opening job detail: ", e);
            }
        }
    }

    private void openLanguageTrainingDetail(LanguageTraining training) {
        if (training != null) {
            try {
                Intent intent = new Intent(this, LanguageTrainingDetailActivity.class);
                // Only the id is sent, under the key "language_training_id", with the same null
                // skip as openJobDetail.
                intent.putExtra("language_training_id", training.getId());
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error opening language training detail: ", e);
            }
        }
    }

    private void openStudyAbroadDetail(StudyAbroad studyAbroad) {
        if (studyAbroad != null) {
            try {
                Intent intent = new Intent(this, StudyAbroadDetailActivity.class);
                // Only the id is sent, under the key "study_abroad_id", with the same null skip.
                intent.putExtra("study_abroad_id", studyAbroad.getId());
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Error opening study abroad detail: ", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rechecked on every resume, so a session that ended while another activity was in
            // front sends the user to login on return.
            if (!UserPreferencesManager.isUserLoggedIn(this)) {
                redirectToLogin();
                return;
            }

            if (bottomNavigationView != null) {
                // Brings the highlight back to home after the CV or account screen selected its
                // own item.
                bottomNavigationView.setSelectedItemId(R.id.nav_home);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume: ", e);
        }
    }

    // Display user info for debugging
    private void displayUserInfo() {
        try {
            // If no stored user comes back, nothing is logged. Otherwise the name, the email and
            // the verification flag are written at debug level.
            LoginResponse.Candidate currentUser = UserPreferencesManager.getCurrentUser(this);
            if (currentUser != null) {
                Log.d(TAG, "Current user: " + currentUser.getName());
                Log.d(TAG, "User email: " + currentUser.getEmail());
                Log.d(TAG, "Account verified: " + UserPreferencesManager.isAccountVerified(this));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying user info: ", e);
        }
    }

    private String getAuthHeader() {
        // The token is read from UserPreferencesManager on each call rather than kept in a field,
        // so it reflects the latest stored login data.
        return UserPreferencesManager.getFormattedAuthToken(this);
    }

}
