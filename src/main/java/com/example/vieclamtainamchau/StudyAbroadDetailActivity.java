/*
 * Fetches one study-abroad program from the API by the id in the intent and shows its name, short
 * detail, description and image. If the id is missing, the request fails, or the answer is empty,
 * it shows a toast and finishes. onCreate must set the layout and find the views and the API
 * service before the asynchronous request starts, because the callback writes straight into those
 * views.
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

/**
 * Detail screen for one study-abroad program, fetched by the id passed in the intent extra
 * "study_abroad_id".
 */
public class StudyAbroadDetailActivity extends AppCompatActivity {

    private ImageView ivStudyAbroadImage;
    private TextView tvStudyAbroadName;
    private TextView tvStudyAbroadShortDetail;
    private TextView tvStudyAbroadDescription;

    private ApiService apiService;
    /**
     * Read once in onCreate and used as the only argument of the detail request.
     */
    private long studyAbroadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_abroad_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Chi tiết du học nghề");
        }

        initViews();
        // Must run before loadStudyAbroadDetail, which dereferences apiService.
        setupApiService();

        // Get study abroad ID from intent
        studyAbroadId = getIntent().getLongExtra("study_abroad_id", 0);
        // A missing extra defaults to 0. Only positive ids are fetched.
        if (studyAbroadId > 0) {
            loadStudyAbroadDetail();
        } else {
            Toast.makeText(this, "Không tìm thấy thông tin chương trình", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        ivStudyAbroadImage = findViewById(R.id.ivStudyAbroadImage);
        tvStudyAbroadName = findViewById(R.id.tvStudyAbroadName);
        tvStudyAbroadShortDetail = findViewById(R.id.tvStudyAbroadShortDetail);
        tvStudyAbroadDescription = findViewById(R.id.tvStudyAbroadDescription);
    }

    private void setupApiService() {
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    private void loadStudyAbroadDetail() {
        // The request is queued asynchronously. Retrofit delivers its callbacks on the main
        // thread, where the views can be changed.
        Call<StudyAbroadResponse> call = apiService.getStudyAbroadById(studyAbroadId);

        call.enqueue(new Callback<StudyAbroadResponse>() {
            @Override
            public void onResponse(Call<StudyAbroadResponse> call, Response<StudyAbroadResponse> response) {
                // The user may have left before the answer came; Glide can't load into a
                // destroyed activity.
                if (isDestroyed()) return;
                // A non-2xx status or an empty body counts as a load error, not a missing program,
                // and shows a different message.
                if (response.isSuccessful() && response.body() != null) {
                    StudyAbroadResponse studyAbroadResponse = response.body();
                    // The server returns a list. Only the first element is shown, and a failed
                    // flag, null data or an empty list all count as not found.
                    if (studyAbroadResponse.isSuccess() && studyAbroadResponse.getData() != null && !studyAbroadResponse.getData().isEmpty()) {
                        StudyAbroad studyAbroad = studyAbroadResponse.getData().get(0);
                        displayStudyAbroadDetail(studyAbroad);
                    } else {
                        Toast.makeText(StudyAbroadDetailActivity.this, "Không tìm thấy thông tin chương trình", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(StudyAbroadDetailActivity.this, "Lỗi khi tải thông tin chương trình", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<StudyAbroadResponse> call, Throwable t) {
                // The exception message is appended to the toast, for example a timeout or an
                // unreachable host.
                Toast.makeText(StudyAbroadDetailActivity.this, "Lỗi kết nối: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Fills the views with the program's fields. The image follows the same rules as the list
     * rows: a missing or empty URL shows the placeholder without calling Glide.
     */
    private void displayStudyAbroadDetail(StudyAbroad studyAbroad) {
        // Set texts
        tvStudyAbroadName.setText(studyAbroad.getName());
        tvStudyAbroadShortDetail.setText(studyAbroad.getShortDetail());
        tvStudyAbroadDescription.setText(studyAbroad.getDescription());

        // Load image
        if (studyAbroad.getImage() != null && !studyAbroad.getImage().isEmpty()) {
            Glide.with(this)
                    .load(studyAbroad.getImage())
                    .placeholder(R.drawable.placeholder_image)
                    .error(R.drawable.placeholder_image)
                    .into(ivStudyAbroadImage);
        } else {
            ivStudyAbroadImage.setImageResource(R.drawable.placeholder_image);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back
        onBackPressed();
        // Returning true marks the up navigation as handled.
        return true;
    }
}
