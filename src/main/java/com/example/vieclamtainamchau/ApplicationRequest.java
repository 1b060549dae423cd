/*
 * JSON body for application submissions, sent by submitApplication and submitApplicationDebug;
 * Gson writes each field under the snake_case key from its @SerializedName.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Request model cho application submission
 */
public class ApplicationRequest {

    @SerializedName("candidate_id")
    private int candidateId;

    @SerializedName("job_posting_id")
    private int jobPostingId;

    @SerializedName("cv_id")
    private int cvId;

    @SerializedName("introduction")
    private String introduction;

    /**
     * The no-argument form leaves the ids at 0 and introduction null until the setters fill them.
     */
    public ApplicationRequest() {
    }

    public ApplicationRequest(int candidateId, int jobPostingId, int cvId, String introduction) {
        this.candidateId = candidateId;
        this.jobPostingId = jobPostingId;
        this.cvId = cvId;
        this.introduction = introduction;
    }

    public int getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(int candidateId) {
        this.candidateId = candidateId;
    }

    public int getJobPostingId() {
        return jobPostingId;
    }

    public void setJobPostingId(int jobPostingId) {
        this.jobPostingId = jobPostingId;
    }

    public int getCvId() {
        return cvId;
    }

    public void setCvId(int cvId) {
        this.cvId = cvId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Includes every field, introduction text too, so logging it prints the whole request.
     */
    @Override
    public String toString() {
        return "ApplicationRequest{" +
                "candidateId=" + candidateId +
                ", jobPostingId=" + jobPostingId +
                ", cvId=" + cvId +
                ", introduction='" + introduction + '\'' +
                '}';
    }
}
