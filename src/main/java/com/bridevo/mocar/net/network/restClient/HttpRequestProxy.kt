/*
 * Runs an HttpRequest through the api's old-code request path and reports the outcome to an
 * HttpStringResponseHandler. doHttpRequest strips the API root from the URL and passes the path
 * and params on. wireUp calls onStart, reads the body on an io thread, and then calls onSuccess or
 * onFailure and finally onFinish on the main thread.
 */
package com.bridevo.mocar.net.network.restClient

import com.bridevo.mocar.api.api
import com.bridevo.mocar.net.network.okhttp.ApiHttpNetworking

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.support.v4.util.Pair

import okhttp3.Response

class HttpRequestProxy {
    companion object {
        @JvmStatic
        fun doHttpRequest(request: HttpRequest,
                          isAsync: Boolean,
                          responseHandler: HttpStringResponseHandler) {

            // url must be set, or !! throws. Only the first match of the root is removed, so root
            // + "user/login" becomes "user/login".
            val urlPath = request.url!!.replaceFirst(ApiHttpNetworking.apiPathRoot(), "")

            wireUp(responseHandler,
                    api.httpForDeprecatedCode
                .ioRequestNoErrorHandlingUsedByOldCode(urlPath, request.params)
            )
        }

        private fun wireUp(handler: HttpStringResponseHandler,
                           responseSingle: Single<Response>) {
            handler.onStart()
            responseSingle.observeOn(Schedulers.io())
                .map { res -> Pair(res, res.body()?.string() ?: "") }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    val res = pair.first
                    val string = pair.second
                    // success
                    if ((res?.code() ?: -1) >= 300) {
                        handler.onFailure(StringResponse(StringResult(string, res?.code()), res?.request()?.url()?.toString() ?: ""))
                    } else {
                        handler.onSuccess(StringResponse(StringResult(string, res?.code()), res?.request()?.url()?.toString() ?: ""))
                    }
                    // Errors from close are swallowed so onFinish still runs.
                    if (res != null) try {
                        res.close()
                    } catch (ignored: Exception) {
                    }
                    handler.onFinish()
                }, { error ->
                    // fail
                    handler.onFailure(StringResponse(StringResult("", -1), ""))
                    handler.onFinish()
                })
        }
    }
}
