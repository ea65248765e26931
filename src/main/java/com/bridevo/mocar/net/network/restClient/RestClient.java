/*
 * Runs legacy POST requests through the app's current HTTP layer and reports the results to
 * old-style callbacks. post and postFilesMultipart build a Single<Response> via
 * getHttpForDeprecatedCode, and ioRequest subscribes to it. ioRequest reads the body on an IO
 * thread, then calls onSuccess or onFailure followed by onFinish on the main thread; onStart runs
 * earlier, on the caller's thread. When the context is an AndroidLifecycleProvider, the
 * subscription is handed to its beforeDestroy.
 */
package com.bridevo.mocar.net.network.restClient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.bridevo.mocar.api.ApiKt;
import com.bridevo.mocar.lib.core.android.app.AndroidLifecycleProvider;
import com.bridevo.mocar.lib.core.android.okhttp.HttpStatusCodeException;
import com.zallerex.common.model.asynchttp.AsyncHttpResponseHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

@Deprecated
public class RestClient {
    public static void post(
            @NonNull String urlString,
            @Nullable SortRequestParams params,
            @Nullable AsyncHttpResponseHandler responseHandler) {
        post(null, urlString, params, responseHandler);
    }

    public static void post(
            @Nullable Context activity,
            String urlString,
            @Nullable SortRequestParams params,
            @Nullable AsyncHttpResponseHandler handler) {
        // A null params map is replaced by an empty HashMap, so the request is still sent, with no
        // fields.
        ioRequest(activity, handler, ApiKt.getApi().getHttpForDeprecatedCode()
                .ioRequestNoErrorHandlingUsedByOldCode(urlString, params == null ? new HashMap() : params));
    }

    private static void ioRequest(Context activity, AsyncHttpResponseHandler handler, Single<Response> single) {
        if (handler != null) handler.onStart();

        Disposable disposable = single
                .observeOn(Schedulers.io())
                .map(response -> new Pair<>(response,
                        response.body() != null ? response.body().bytes() : new byte[0]))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    Response response = res.first;
                    byte[] resBdy = res.second;

                    // Any status of 300 or more, redirects included, goes to onFailure with an
                    // HttpStatusCodeException carrying the URL and status; anything below 300 goes
                    // to onSuccess with the URL.
                    if (response.code() >= 300) {
                        if (handler != null)
                            handler.onFailure(response.code(), response.headers(), resBdy,
                                    new HttpStatusCodeException(response.request().url().toString(),
                                            response.code(), ""));
                    } else {
                        if (handler != null)
                            handler.onSuccess(response.code(), response.headers(), resBdy,
                                    response.request().url().toString());
                    }

                    // The response is closed only after its bytes are handed over, and close
                    // errors are swallowed so onFinish still runs.
                    try {
                        response.close();
                    } catch (Exception e) {
                    }
                    if (handler != null) handler.onFinish();

                }, t -> {
                    // Errors from the Single or from the body read arrive here as status -1, with
                    // null headers and an empty body, and are followed by onFinish.
                    if (handler != null) {
                        handler.onFailure(-1, null, new byte[0], t);
                        handler.onFinish();
                    }
                });

        // Dispose the request together with the owning lifecycle
        if (activity instanceof AndroidLifecycleProvider) {
            ((AndroidLifecycleProvider) activity).beforeDestroy(disposable);
        }
    }

    public static void postFilesMultipart(
            @Nullable Context context,
            String url, String fileKey,
            @Nullable File[] files,
            @Nullable AsyncHttpResponseHandler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            builder.addFormDataPart(fileKey, file.getAbsolutePath(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        ioRequest(context, handler, ApiKt.getApi().getHttpForDeprecatedCode()
                .ioRequestNoErrorHandlingUsedByOldCode(url, builder.build()));
    }


    public static void cancelAsyncHttpRequest(Context context) {
        //TODO Implement it
    }
}
