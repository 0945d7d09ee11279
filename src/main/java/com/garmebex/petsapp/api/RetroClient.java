/*
 * Builds a new Retrofit client on each call, with Gson for JSON, and returns the FileApi service
 * bound to BASE_URL.
 */
package com.garmebex.petsapp.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;

public class RetroClient {
    public static FileApi getApiService() {
        return new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(FileApi.class);
    }
}
