package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of study-abroad.php: the programs in data, or just the one asked for by id.
 */
public class StudyAbroadResponse extends BaseResponse {
    @SerializedName("data")
    private List<StudyAbroad> data;

    public List<StudyAbroad> getData() {
        return data;
    }

    public void setData(List<StudyAbroad> data) {
        this.data = data;
    }
}
