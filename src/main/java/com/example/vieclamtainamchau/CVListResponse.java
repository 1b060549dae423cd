package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of get_cvs.php: the candidate's CVs in data.
 */
public class CVListResponse extends BaseResponse {
    @SerializedName("data")
    private List<CV> data;

    public List<CV> getData() {
        return data;
    }

    public void setData(List<CV> data) {
        this.data = data;
    }
}
