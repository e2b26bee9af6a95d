/*
 * An OkHttp interceptor that writes the request and response lines, and at HEADERS also their
 * headers, to the SDK logger. It passes each call on unchanged, and another thread can switch the
 * level at any time.
 */
package com.daltedex.network.http;

import com.daltedex.network.utils.DalteDexSDkLoger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call through DalteDexSDkLoger: BASIC the request and response lines, HEADERS also
 * their headers.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";

    public enum Level {
        NONE, BASIC, HEADERS
    }

    /**
     * Volatile, so a setLevel from another thread is seen by later calls. It starts at NONE, so
     * nothing is logged until a level is set.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local, so one call logs consistently even if the level changes partway
        // through.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        DalteDexSDkLoger.d(TAG, "--> " + request.method() + " " + request.url());
        if (level == Level.HEADERS) {
            logHeaders(request.headers());
        }
        Response response = chain.proceed(request);
        // response.request().url() is the URL that actually answered, which can differ from the
        // sent one after a redirect.
        DalteDexSDkLoger.d(TAG, "<-- " + response.code() + " " + response.message() + " " + response.request().url());
        if (level == Level.HEADERS) {
            logHeaders(response.headers());
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            DalteDexSDkLoger.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }
}
