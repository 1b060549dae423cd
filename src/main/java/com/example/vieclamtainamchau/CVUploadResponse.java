package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of upload_cv.php: the stored CV in data.
 */
public class CVUploadResponse extends BaseResponse {
    @SerializedName("data")
    private CV data;

    public CV getData() {
        return data;
    }
}
