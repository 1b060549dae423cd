/*
 * Shows the full details of one language training course. onCreate reads the course id from the
 * "language_training_id" extra and requests that course from the server only when the id is
 * positive; views are looked up before the request, so the reply always has them to fill. The
 * reply's first data item is rendered by displayLanguageTrainingDetail, while a missing id, an
 * empty or unsuccessful reply, an HTTP error or a connection failure each show a toast and close
 * the screen. The toolbar's up arrow behaves like back.
 */
package com.example.vieclamtainamchau;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageTrainingDetailActivity extends AppCompatActivity {

    private ImageView ivLanguageTrainingImage;
    private TextView tvLanguageTrainingName;
    private TextView tvLanguageTrainingDescription;
    private TextView tvLanguageTrainingPeriod;
    private TextView tvLanguageTrainingStatus;
    private TextView tvLanguageTrainingCreatedAt;

    private ApiService apiService;
    private long languageTrainingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_training_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Chi tiết đào tạo ngoại ngữ");
        }

        // initViews must run before the request is sent, because the callback writes straight into
        // these views.
        initViews();
        setupApiService();

        // Get language training ID from intent
        languageTrainingId = getIntent().getLongExtra("language_training_id", 0);
        // A missing extra yields the default 0, so it and any negative id end here with a "course
        // not found" toast and the screen closes.
        if (languageTrainingId > 0) {
            loadLanguageTrainingDetail();
        } else {
            Toast.makeText(this, "Không tìm thấy thông tin khóa học", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        ivLanguageTrainingImage = findViewById(R.id.ivLanguageTrainingImage);
        tvLanguageTrainingName = findViewById(R.id.tvLanguageTrainingName);
        tvLanguageTrainingDescription = findViewById(R.id.tvLanguageTrainingDescription);
        tvLanguageTrainingPeriod = findViewById(R.id.tvLanguageTrainingPeriod);
        tvLanguageTrainingStatus = findViewById(R.id.tvLanguageTrainingStatus);
        tvLanguageTrainingCreatedAt = findViewById(R.id.tvLanguageTrainingCreatedAt);
    }

    private void setupApiService() {
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    private void loadLanguageTrainingDetail() {
        // The request runs asynchronously; Retrofit delivers the callback on the main thread, so
        // the views can be updated directly from it.
        Call<LanguageTrainingResponse> call = apiService.getLanguageTrainingById(languageTrainingId);

        call.enqueue(new Callback<LanguageTrainingResponse>() {
            @Override
            public void onResponse(Call<LanguageTrainingResponse> call, Response<LanguageTrainingResponse> response) {
                // The user may have left before the answer came; Glide can't load into a
                // destroyed activity.
                if (isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null) {
                    LanguageTrainingResponse languageTrainingResponse = response.body();
                    // The data comes as a list even for one id; only its first element is used,
                    // and a null or empty list counts as not found.
                    if (languageTrainingResponse.isSuccess() && languageTrainingResponse.getData() != null && !languageTrainingResponse.getData().isEmpty()) {
                        LanguageTraining languageTraining = languageTrainingResponse.getData().get(0);
                        displayLanguageTrainingDetail(languageTraining);
                    } else {
                        Toast.makeText(LanguageTrainingDetailActivity.this, "Không tìm thấy thông tin khóa học", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // Any non-2xx status, or a 2xx reply with no body, lands here as a loading
                    // error.
                    Toast.makeText(LanguageTrainingDetailActivity.this, "Lỗi khi tải thông tin khóa học", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LanguageTrainingResponse> call, Throwable t) {
                // The exception message is appended to the connection error text that the user
                // sees.
                Toast.makeText(LanguageTrainingDetailActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void displayLanguageTrainingDetail(LanguageTraining languageTraining) {
        // Set name
        tvLanguageTrainingName.setText(languageTraining.getName());

        // Set description
        tvLanguageTrainingDescription.setText(languageTraining.getDescription());

        // Set period
        String period = "";
        // Same date rule as the list rows but with longer labels: both dates give "Thời gian:
        // start - end", a start alone gives "Bắt đầu: start", and otherwise the field is set to
        // empty.
        if (languageTraining.getStartDate() != null && languageTraining.getEndDate() != null) {
            period = "Thời gian: " + languageTraining.getStartDate() + " - " + languageTraining.getEndDate();
        } else if (languageTraining.getStartDate() != null) {
            period = "Bắt đầu: " + languageTraining.getStartDate();
        }
        tvLanguageTrainingPeriod.setText(period);

        // Set status
        String status = languageTraining.isStatus() ? "Đang mở đăng ký" : "Đã đóng đăng ký";
        tvLanguageTrainingStatus.setText(status);

        // Set status color
        int color = languageTraining.isStatus() ? R.color.colorPrimary : R.color.gray;
        tvLanguageTrainingStatus.setTextColor(getResources().getColor(color));

        // Set created date
        if (languageTraining.getCreatedAt() != null) {
            // When there is no creation date this view keeps whatever text the layout gives it.
            tvLanguageTrainingCreatedAt.setText("Ngày tạo: " + languageTraining.getCreatedAt());
        }

        // Load image
        if (languageTraining.getImage() != null && !languageTraining.getImage().isEmpty()) {
            // Glide is tied to this activity, which the isDestroyed check in onResponse has
            // already confirmed is still alive.
            Glide.with(this)
                    .load(languageTraining.getImage())
                    .placeholder(R.drawable.ic_language_training_placeholder)
                    .error(R.drawable.ic_language_training_placeholder)
                    .into(ivLanguageTrainingImage);
        } else {
            ivLanguageTrainingImage.setImageResource(R.drawable.ic_language_training_placeholder);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates to back handling so the up arrow closes this screen like the back button;
        // returning true reports the event as handled.
        onBackPressed();
        return true;
    }
}
