package com.example.vieclamtainamchau;

/**
 * Dữ liệu một đơn ứng tuyển để hiển thị trong danh sách, filled from ApplicationResponse.Application.
 */
public class ApplicationData {
    private int application_id;
    private int candidate_id;
    private String candidate_name;
    private int job_posting_id;
    private String job_title;
    private int cv_id;
    private String cv_title;
    private String cv_path;
    private String introduction;
    private String status;
    private String approve_application;

    public int getApplication_id() {
        return application_id;
    }

    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public void setCandidate_id(int candidate_id) {
        this.candidate_id = candidate_id;
    }

    public String getCandidate_name() {
        return candidate_name;
    }

    public void setCandidate_name(String candidate_name) {
        this.candidate_name = candidate_name;
    }

    public int getJob_posting_id() {
        return job_posting_id;
    }

    public void setJob_posting_id(int job_posting_id) {
        this.job_posting_id = job_posting_id;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public void setCv_id(int cv_id) {
        this.cv_id = cv_id;
    }

    public String getCv_title() {
        return cv_title;
    }

    public void setCv_title(String cv_title) {
        this.cv_title = cv_title;
    }

    public void setCv_path(String cv_path) {
        this.cv_path = cv_path;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApprove_application() {
        return approve_application;
    }

    public void setApprove_application(String approve_application) {
        this.approve_application = approve_application;
    }
}
