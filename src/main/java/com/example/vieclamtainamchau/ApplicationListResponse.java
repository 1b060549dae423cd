package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of get_applications.php: the candidate's applications in data.
 */
public class ApplicationListResponse extends BaseResponse {
    @SerializedName("data")
    private List<ApplicationResponse.Application> data;

    public List<ApplicationResponse.Application> getData() {
        return data;
    }

    public void setData(List<ApplicationResponse.Application> data) {
        this.data = data;
    }
}
