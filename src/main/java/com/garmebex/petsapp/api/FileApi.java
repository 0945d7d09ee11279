/*
 * Retrofit interface for one multipart POST to api.php, carrying the named text parts from the map
 * plus one file part, with the reply parsed as a Respond.
 */
package com.garmebex.petsapp.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface FileApi {
    @Multipart
    @POST("api.php")
    Call<Respond> uploadImage(@PartMap Map<String, RequestBody> params,
                              @Part MultipartBody.Part file);
}
