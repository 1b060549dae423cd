package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of language-training.php: the courses in data, or just the one asked for by id.
 */
public class LanguageTrainingResponse extends BaseResponse {
    @SerializedName("data")
    private List<LanguageTraining> data;

    public List<LanguageTraining> getData() {
        return data;
    }

    public void setData(List<LanguageTraining> data) {
        this.data = data;
    }
}
