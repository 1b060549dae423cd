package com.example.vieclamtainamchau;

import java.util.List;

/**
 * Server reply that carries a list of job postings in data, next to BaseResponse's fields.
 */
public class JobResponse extends BaseResponse {
    private List<JobPosting> data;

    public List<JobPosting> getData() {
        return data;
    }

    public void setData(List<JobPosting> data) {
        this.data = data;
    }
}
