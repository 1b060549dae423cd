package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of application.php and get_application_detail.php: one application in data.
 */
public class ApplicationResponse extends BaseResponse {
    @SerializedName("data")
    private Application data;

    public Application getData() {
        return data;
    }

    /**
     * Đơn ứng tuyển như server trả về.
     */
    public static class Application {
        @SerializedName("id")
        private int applicationId;

        @SerializedName("candidate_id")
        private int candidateId;

        @SerializedName("candidate_name")
        private String candidateName;

        @SerializedName("job_posting_id")
        private int jobPostingId;

        @SerializedName("job_title")
        private String jobTitle;

        @SerializedName("cv_id")
        private int cvId;

        @SerializedName("cv_title")
        private String cvTitle;

        @SerializedName("cv_path")
        private String cvPath;

        @SerializedName("introduction")
        private String introduction;

        @SerializedName("status")
        private String status;

        @SerializedName("approve_application")
        private String approveApplication;

        @SerializedName("created_at")
        private String createdAt;

        public int getApplicationId() {
            return applicationId;
        }

        public int getCandidateId() {
            return candidateId;
        }

        public String getCandidateName() {
            return candidateName;
        }

        public int getJobPostingId() {
            return jobPostingId;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public int getCvId() {
            return cvId;
        }

        public String getCvTitle() {
            return cvTitle;
        }

        public String getCvPath() {
            return cvPath;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getStatus() {
            return status;
        }

        public String getApproveApplication() {
            return approveApplication;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
