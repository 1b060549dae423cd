package com.example.vieclamtainamchau;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One genre of jobs.php?grouped=true, holding its jobs grouped by country.
 */
public class GenreGroup {
    @SerializedName("genre_name")
    private String genreName;

    @SerializedName("countries")
    private List<CountryGroup> countries;

    public String getGenreName() {
        return genreName;
    }

    public List<CountryGroup> getCountries() {
        return countries;
    }
}
