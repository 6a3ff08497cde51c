/*
 * Declares the server's three GET calls for Retrofit. Each answer comes wrapped in HttpResult and
 * is unwrapped by ReGlassServiceImpl. The arguments go into the URL as query values.
 */
package com.veldebex.library.base.retrofit.service;

import com.veldebex.library.base.model.app.OrderDetailBean;
import com.veldebex.library.base.retrofit.utils.http.HttpResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReGlassService {
    @GET("verify")
    Observable<HttpResult<OrderDetailBean>> verify(@Query("serial") String serial, @Query("taskId") String taskId,
                                                   @Query("version") String version);

    @GET("checkExperOnline")
    Observable<HttpResult<Boolean>> checkExperOnline(@Query("id") int id);

    @GET("getExperToken")
    Observable<HttpResult<String>> getExperToken(@Query("id") int id);
}
