package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Jobs of one country inside a GenreGroup.
 */
public class CountryGroup {
    @SerializedName("country_name")
    private String countryName;

    @SerializedName("jobs")
    private List<JobPosting> jobs;

    public String getCountryName() {
        return countryName;
    }

    public List<JobPosting> getJobs() {
        return jobs;
    }
}
