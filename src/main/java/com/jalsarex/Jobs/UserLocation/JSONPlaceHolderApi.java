/*
 * Retrofit interface whose data() call fetches an IpApiModel from json/, relative to the client's
 * base URL.
 */
package com.jalsarex.Jobs.UserLocation;

import retrofit2.Call;
import retrofit2.http.GET;

public interface JSONPlaceHolderApi {

    @GET("json/")
    Call<IpApiModel> data();

}
