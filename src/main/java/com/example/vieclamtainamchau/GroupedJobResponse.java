package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of jobs.php?grouped=true: jobs grouped by genre, then by country.
 */
public class GroupedJobResponse extends BaseResponse {
    @SerializedName("data")
    private List<GenreGroup> data;

    public List<GenreGroup> getData() {
        return data;
    }

    public void setData(List<GenreGroup> data) {
        this.data = data;
    }
}
