/*
 * Holds one language course as Gson reads it from JSON: each field is filled from the key named in
 * its annotation, and the getters only hand those values back, with no setters and no checks.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Khóa đào tạo ngoại ngữ. status true means registration is open.
 */
public class LanguageTraining {
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    /**
     * Gson fills this from a JSON true or false; when the key is missing the field keeps its
     * default of false, so the course then reads as not open.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("created_at")
    private String createdAt;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
