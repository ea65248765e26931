/*
 * Delegates both callbacks to whatever handler the static HACK function returns for the wrapped
 * one. HACK must be assigned before any instance is built, because the constructor invokes it. The
 * code that sets HACK therefore decides what wrapping every handler passed in here receives.
 */
package com.bridevo.mocar.net.network.restClient;

import android.support.annotation.Nullable;

import com.zallerex.common.model.asynchttp.AsyncHttpResponseHandler;

import kotlin.jvm.functions.Function1;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class HttpHandlerInterceptor extends AsyncHttpResponseHandler {
    public static Function1<AsyncHttpResponseHandler, AsyncHttpResponseHandler> HACK;

    private AsyncHttpResponseHandler hack = null;

    public HttpHandlerInterceptor(@Nullable AsyncHttpResponseHandler handler) {
        hack = HACK.invoke(handler);
    }

    @Override
    public void onSuccess(int statusCode, @Nullable Headers headers, @NotNull byte[] responseBody, String responseUrl) {
        hack.onSuccess(statusCode, headers, responseBody, responseUrl);
    }

    @Override
    public void onFailure(int statusCode, @NotNull Headers headers, @NotNull byte[] responseBody, @NotNull Throwable error) {
        hack.onFailure(statusCode, headers, responseBody, error);
    }
}
