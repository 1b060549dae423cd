package com.example.vieclamtainamchau;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail screen for one job posting, fetched by the id passed in the intent extra "job_id". When
 * opened from the user's applications ("application_id" > 0) the apply button is hidden; otherwise
 * it opens a dialog to pick a CV and submit an application.
 */
public class JobDetailActivity extends AppCompatActivity {
    private static final String TAG = "JobDetailActivity";

    // Views
    private TextView tvJobTitle, tvCompanyName, tvCity, tvSalary, tvDescription, tvClosingDate;
    private Button btnApply;

    // API and state
    private ApiService apiService;
    private int jobId;
    private int applicationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Chi tiết việc làm");
        }

        initViews();
        setupApiService();

        // Missing extras default to 0
        jobId = getIntent().getIntExtra("job_id", 0);
        applicationId = getIntent().getIntExtra("application_id", 0);

        if (jobId > 0) {
            setupApplyButton();
            loadJobDetail();
        } else {
            Toast.makeText(this, "Không tìm thấy thông tin việc làm", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        try {
            tvJobTitle = findViewById(R.id.tv_job_title);
            tvCompanyName = findViewById(R.id.tv_company_name);
            tvCity = findViewById(R.id.tv_city);
            tvSalary = findViewById(R.id.tv_salary);
            tvDescription = findViewById(R.id.tv_description);
            tvClosingDate = findViewById(R.id.tv_closing_date);
            btnApply = findViewById(R.id.btn_apply);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: ", e);
        }
    }

    private void setupApiService() {
        try {
            apiService = ApiClient.getClient().create(ApiService.class);
        } catch (Exception e) {
            Log.e(TAG, "Error setting up API service: ", e);
        }
    }

    private void loadJobDetail() {
        Call<JobResponse> call = apiService.getJobById(jobId);
        call.enqueue(new Callback<JobResponse>() {
            @Override
            public void onResponse(Call<JobResponse> call, Response<JobResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JobResponse jobResponse = response.body();
                    // The server returns a list. Only the first element is shown, and a failed
                    // flag, null data or an empty list all count as not found.
                    if (jobResponse.isSuccess() && jobResponse.getData() != null && !jobResponse.getData().isEmpty()) {
                        displayJobDetail(jobResponse.getData().get(0));
                    } else {
                        Toast.makeText(JobDetailActivity.this, "Không tìm thấy thông tin việc làm", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(JobDetailActivity.this, "Lỗi khi tải thông tin việc làm", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<JobResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load job detail: ", t);
                Toast.makeText(JobDetailActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void displayJobDetail(JobPosting job) {
        try {
            tvJobTitle.setText(job.getTitle());
            if (job.getEmployer() != null) {
                tvCompanyName.setText(job.getEmployer().getName());
            }
            tvCity.setText(job.getCity());
            tvSalary.setText(job.getSalary());
            tvDescription.setText(job.getDescription());
            if (job.getClosingDate() != null) {
                tvClosingDate.setText("Hạn nộp: " + job.getClosingDate());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error displaying job detail: ", e);
        }
    }

    private void setupApplyButton() {
        // An application id means the job was opened from the user's applications, so it was
        // already applied for.
        if (applicationId > 0) {
            btnApply.setVisibility(View.GONE);
            return;
        }

        btnApply.setOnClickListener(v -> {
            if (!UserPreferencesManager.isUserLoggedIn(this)) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            loadCVsAndShowDialog();
        });
    }

    /**
     * The dialog is shown only when the user has at least one CV to pick.
     */
    private void loadCVsAndShowDialog() {
        Call<CVListResponse> call = apiService.getCVList(UserPreferencesManager.getUserId(this));
        call.enqueue(new Callback<CVListResponse>() {
            @Override
            public void onResponse(Call<CVListResponse> call, Response<CVListResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        List<CV> cvs = response.body().getData();
                        if (response.body().isSuccess() && cvs != null && !cvs.isEmpty()) {
                            showApplicationDialog(cvs);
                        } else {
                            showMessage("Bạn chưa có CV nào. Vui lòng tải CV lên trước khi ứng tuyển");
                        }
                    } else {
                        showMessage("Không thể tải danh sách CV");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing CV list response: ", e);
                }
            }

            @Override
            public void onFailure(Call<CVListResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load CVs: ", t);
                showMessage("Lỗi kết nối: " + t.getMessage());
            }
        });
    }

    private void showApplicationDialog(List<CV> cvs) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_job_application, null);
        TextView tvDialogJobTitle = dialogView.findViewById(R.id.tv_dialog_job_title);
        Spinner spinnerCv = dialogView.findViewById(R.id.spinner_cv);
        EditText etIntroduction = dialogView.findViewById(R.id.et_introduction);
        Button btnSubmit = dialogView.findViewById(R.id.btn_submit_application);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // The title shown on screen is the loaded job's title
        tvDialogJobTitle.setText(tvJobTitle.getText());
        spinnerCv.setAdapter(new CVSpinnerAdapter(this, cvs));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        btnSubmit.setOnClickListener(v -> {
            CV cv = (CV) spinnerCv.getSelectedItem();
            submitApplication(dialog, cv.getId(), etIntroduction.getText().toString().trim());
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void submitApplication(AlertDialog dialog, int cvId, String introduction) {
        ApplicationRequest request = new ApplicationRequest(
                UserPreferencesManager.getUserId(this), jobId, cvId, introduction);

        Call<ApplicationResponse> call = apiService.submitApplication(
                UserPreferencesManager.getFormattedAuthToken(this), request);
        call.enqueue(new Callback<ApplicationResponse>() {
            @Override
            public void onResponse(Call<ApplicationResponse> call, Response<ApplicationResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        ApplicationResponse applicationResponse = response.body();
                        showMessage(applicationResponse.getMessage());
                        if (applicationResponse.isSuccess()) {
                            dialog.dismiss();
                            startActivity(new Intent(JobDetailActivity.this, MyApplicationActivity.class));
                        }
                    } else if (response.code() == 401) {
                        showMessage("Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại.");
                    } else {
                        showMessage(readErrorMessage(response));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error processing application response: ", e);
                }
            }

            @Override
            public void onFailure(Call<ApplicationResponse> call, Throwable t) {
                Log.e(TAG, "Failed to submit application: ", t);
                showMessage("Lỗi kết nối: " + t.getMessage());
            }
        });
    }

    /**
     * Reads "message" from a JSON error body. Anything else gives the generic text.
     */
    private String readErrorMessage(Response<?> response) {
        String message = "Nộp đơn thất bại";
        try {
            if (response.errorBody() != null) {
                JSONObject errorJson = new JSONObject(response.errorBody().string());
                if (errorJson.has("message")) {
                    message = errorJson.getString("message");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read error body: ", e);
        }
        return message;
    }

    private void showMessage(String message) {
        // Null or empty messages show no toast.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
