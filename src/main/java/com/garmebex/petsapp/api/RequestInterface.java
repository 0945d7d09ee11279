/*
 * Posts a ServerRequest as the request body to api.php and parses the reply as a ServerResponse.
 */
package com.garmebex.petsapp.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RequestInterface {
    @POST("api.php")
    Call<ServerResponse> operation(@Body ServerRequest request);
    
}
