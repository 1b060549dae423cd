/*
 * Read-only model of one study-abroad program that Gson fills from the JSON keys id, name,
 * description, short_detail and image. It has no setters, so its values come only from
 * deserialisation.
 */
package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

/**
 * Chương trình du học nghề from study-abroad.php.
 */
public class StudyAbroad {
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * The snake_case key short_detail maps onto this camelCase field.
     */
    @SerializedName("short_detail")
    private String shortDetail;

    @SerializedName("image")
    private String image;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDetail() {
        return shortDetail;
    }

    public String getImage() {
        return image;
    }
}
