/*
 * Owns the process's single Retrofit client, built with RxJava 2 and Gson. It turns the server's
 * HttpResult answers into streams that either emit data or fail. Every call passes through check,
 * so a non-zero code arrives as an error on the stream, not as a value.
 */
package com.veldebex.library.base.retrofit.service.impl;

import com.veldebex.library.base.model.app.OrderDetailBean;
import com.veldebex.library.base.retrofit.service.ReGlassService;
import com.veldebex.library.base.retrofit.utils.http.HttpResult;
import com.veldebex.library.base.retrofit.utils.http.exception.ResultException;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReGlassServiceImpl {
    /** The server's address: the system property glass.server, else the stub server on this machine. */
    private static final String BASE_URL = System.getProperty("glass.server", "http://localhost:8080/");

    /**
     * BASE_URL is read once, when this class loads, so glass.server must be set before that. The
     * instance created here keeps that URL for the whole process.
     */
    private static ReGlassServiceImpl mInstance;
    private final ReGlassService mService;

    private ReGlassServiceImpl() {
        mService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ReGlassService.class);
    }

    public static synchronized ReGlassServiceImpl getInstance() {
        if (mInstance == null) {
            mInstance = new ReGlassServiceImpl();
        }
        return mInstance;
    }

    public Observable<OrderDetailBean> verify(String serial, String taskId, String version) {
        return mService.verify(serial, taskId, version).map(result -> check(result).data);
    }

    public Observable<Boolean> checkExperOnline(int professId) {
        return mService.checkExperOnline(professId).map(result -> check(result).data);
    }

    public Observable<HttpResult<String>> getExperToken(int id) {
        // Unlike the other calls, this keeps the whole checked result, so the caller reads the
        // token from its data.
        return mService.getExperToken(id).map(ReGlassServiceImpl::check);
    }

    private static <T> HttpResult<T> check(HttpResult<T> result) {
        // The exception is thrown inside map, so it ends the stream with onError. Code 0 passes
        // the result through; any other code becomes a ResultException carrying the server's
        // message.
        if (result.code != 0) {
            throw new ResultException(result.message);
        }
        return result;
    }
}
