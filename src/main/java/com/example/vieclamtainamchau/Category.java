package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Job category from categories.php.
 */
public class Category {
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
