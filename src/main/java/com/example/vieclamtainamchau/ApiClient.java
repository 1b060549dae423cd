package com.example.vieclamtainamchau;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Retrofit instance for ApiService. The base URL comes from the api.base.url setting.
 */
public class ApiClient {
    private static final String DEFAULT_BASE_URL = "https://api-host.example/api2/";

    private static Retrofit retrofit;

    /**
     * Builds the Retrofit instance on first use, and again whenever getBaseUrl() no longer matches
     * the URL it was built with.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    // Retrofit needs a base URL that ends in "/", so one is added when the setting lacks it.
    public static String getBaseUrl() {
        String baseUrl = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    // Uploaded files (CVs, images) are served at storage/<file_path>.
    public static String getStorageBaseUrl() {
        return getBaseUrl() + "storage/";
    }
}
