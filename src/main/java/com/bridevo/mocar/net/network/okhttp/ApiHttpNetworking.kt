/*
 * Sends POST and GET calls through one lazily built OkHttp client and returns the results as Rx
 * Singles. Each public method builds a Request, using createRequest for form or raw bodies and
 * requestGet for query strings, and every request gets its headers from XinteOkHttpHeader.
 * Execution goes through runRequestWithStat, which times the call and buffers the body. The typed
 * methods then pass the response through executeRequestForResponse, which accepts only 2xx
 * responses whose BaseResponse code is OK or ALPAY_REFUND_SUCCESS, while the deprecated methods
 * return the Response without that check.
 */
package com.bridevo.mocar.net.network.okhttp

import android.os.SystemClock
import android.text.TextUtils

import com.bridevo.mocar.api.Api
import com.bridevo.mocar.data.BaseResponse
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.okhttp.HttpStatusCodeException
import com.bridevo.mocar.net.common.ApiService
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.net.common.IXinteHeader
import com.bridevo.mocar.net.network.okhttp.header.XinteOkHttpHeader
import com.bridevo.mocar.net.network.okhttp.interceptor.SignRequestInterceptor
import com.bridevo.mocar.net.utils.NetworkUtils
import com.zallerex.mobikeapp.util.SafeUtil

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.zaldafen.kotlinparsergenerator.JsonAdapter

import timber.log.Timber

@SuppressWarnings("checkResult")
class ApiHttpNetworking {

    /**
     * Read only when okHttp is first built, so a change made after that does not reach the
     * existing client.
     */
    var debuggable: Boolean = false

    /**
     * Built once on first use, with HTTP/1.1 only, a 4 s connect timeout, 30 s read and write
     * timeouts, redirects followed and connection failures retried.
     */
    private val okHttp: OkHttpClient by lazy {
        val clientBuilder = OkHttpClient().newBuilder()
            .protocols(listOf(Protocol.HTTP_1_1))
            .connectTimeout(4, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .retryOnConnectionFailure(true)


        //add https configuration
        val certificateInputStream = androidApp.assets.open("cert/newZallerex.bks")
        val certificateInputStreamPassword =  SafeUtil.getBKSString()
        // If createSSLParams returns null, the builder keeps OkHttp's default TLS setup.
        NetworkUtils.createSSLParams(certificateInputStream, certificateInputStreamPassword, debuggable)?.let {
            clientBuilder.sslSocketFactory(it.sslSocketFactory, it.x509TrustManager)
        }

        // addDebugInterceptors returns the same builder, and SignRequestInterceptor is then added
        // as an application interceptor.
        clientBuilder.addDebugInterceptors()
            .addInterceptor(SignRequestInterceptor())
            .build()
    }

    private val zallerexHeader: IXinteHeader<Headers> by lazy {
        XinteOkHttpHeader()
    }

    fun <T> ioRequest(
        path: String, params: Map<String, String>,
        adapter: JsonAdapter<T>,
        customHeaders: Map<String, String>? = null,
        scheduler: Scheduler = Schedulers.io(),
        autoCancel: Boolean = false
    ): Single<T> {
        // createRequest tags each request with its unprefixed path, so in-flight calls to the same
        // path are cancelled here, when ioRequest is called rather than when the Single is
        // subscribed.
        if (autoCancel) {
            okHttp.dispatcher().runningCalls().forEach {
                if (path == it.request()?.tag()) {
                    it.cancel()
                }
            }
        }
        // The request is built inside the callable, so header values such as time and login are
        // taken at subscription.
        return Single.fromCallable {
            val request = createRequest(path, params, customHeaders = customHeaders)
            executeRequestForResponse(request, { adapter.parse(it) }, adapter.empty)
        }.subscribeOn(scheduler)
    }

    fun <T> ioRequestFile(
        path: String, adapter: JsonAdapter<T>,
        body: RequestBody, customHeaders: Map<String, String>? = null
    ): Single<T> {
        return Single.fromCallable {
            val request = createRequest(path, null, body, customHeaders)
            executeRequestForResponse(request, { adapter.parse(it) }, adapter.empty)
        }.subscribeOn(Schedulers.io())
    }


    fun ioRequestRaw(
        path: String, params: Map<String, String>,
        customHeaders: Map<String, String>? = null
    ): Single<String> {
        return Single.fromCallable {
            val request = createRequest(path, params, customHeaders = customHeaders)
            // Returns the body string unparsed, or "" when a 2xx response has no body.
            executeRequestForResponse(request, { it }, "")
        }.subscribeOn(Schedulers.io())
    }

    fun <T> ioRequestJsonParam(
        path: String,
        json: String,
        responseAdapter: JsonAdapter<T>, useCompletePath: Boolean = false
    ): Single<T> {
        // Unlike ioRequest, this builds the request and its headers at once on the caller's
        // thread, so every subscription reuses the same time and trace headers. With
        // useCompletePath the path is the whole URL.
        val request = createRequest(
            path, null, RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json
            ), completePath = useCompletePath
        )
        return Single.fromCallable {
            executeRequestForResponse(request, { responseAdapter.parse(it) }, responseAdapter.empty)
        }.subscribeOn(Schedulers.io())
    }

    fun <T> requestGet(
        url: String, params: Map<String, String>,
        responseAdapter: JsonAdapter<T>,
        customHeaders: Map<String, String>? = null
    ): Single<T> {
        // Keys whose values are null or blank are left out, and the others are appended as
        // key=value with the value URL-encoded.
        val parameter = StringBuilder()
        params.keys.forEachIndexed { index, s ->
            val v = params[s]
            if (!v.isNullOrBlank()) {
                if (index > 0) {
                    parameter.append("&")
                }
                parameter.append("$s=${URLEncoder.encode(params[s])}")
            }
        }

        // The URL is used as given, without the apiPathRoot prefix, and no tag is set.
        val request = Request.Builder().url("$url?$parameter")
            .headers(
                zallerexHeader.assembleHeaders(
                    customHeaders
                )
            ).build()
        Timber.d("request get ${request.url()}")
        return Single.fromCallable {
            executeRequestForResponse(request, { responseAdapter.parse(it) }, responseAdapter.empty)
        }.subscribeOn(Schedulers.io())
    }

    //Print netgateway request log
    private fun runRequestWithStat(request: Request): Response {
        // Blocks the calling thread for the whole call.
        val startTime = SystemClock.elapsedRealtime()
        var res = okHttp.newCall(request).execute()
        val latency = SystemClock.elapsedRealtime() - startTime
        res.body()?.let { body ->
            try {
                // Reading the body consumes its stream, so the bytes are wrapped in a new
                // ResponseBody and the response is rebuilt for later readers. On any failure the
                // original response object is returned.
                val data = body.bytes()
                val length = data.size
                Timber.v(
                    "api url---" + request.url() + "+api response size: " + length + " vs" +
                            data.size + " ; latency: " + latency
                )

                res = res.newBuilder().body(
                    ResponseBody.create(body.contentType(), data)
                ).build()
            } catch (e: IOException) {
                Timber.e(e)
            } catch (e: Throwable) {
                // any other failure keeps the original response
            }
        }
        return res
    }

    @Deprecated(message = "Used by old code")
    fun syncRequestNoErrorHandlingUsedByOldCode(
        path: String, params: Map<String, *>?
    ): Response {
        // Non-string parameter values are turned into strings with toString, and a null map
        // becomes an empty form body.
        val request = createRequest(path, params?.mapValues { it.value.toString() } ?: emptyMap())
        return runRequestWithStat(request)
    }

    @Deprecated(message = "Used by old code")
    fun ioRequestNoErrorHandlingUsedByOldCode(
        path: String, params: Map<String, String>
    ): Single<Response> {
        return Single.fromCallable {
            val request = createRequest(path, params)
            runRequestWithStat(request)
        }.subscribeOn(Schedulers.io())
    }

    @Deprecated(message = "Used by old code")
    fun ioRequestNoErrorHandlingUsedByOldCode(
        path: String, body: RequestBody
    ): Single<Response> {
        return Single.fromCallable {
            val request = createRequest(path, null, body, null)
            runRequestWithStat(request)
        }.subscribeOn(Schedulers.io())
    }

    private inline fun <T> executeRequestForResponse(
        request: Request,
        transformer: (String) -> T,
        empty: T
    ): T {
        var result = empty
        // use closes the response after its body has been read or an exception has been thrown.
        runRequestWithStat(request).use { response ->
            when {
                // Any 2xx status passes this check. The body is then parsed twice, once as
                // BaseResponse for the code and once by the transformer, and a 2xx with no body
                // leaves result as empty.
                response.code() / 100 == 2 -> {
                    response.body()?.string()?.let {
                        // Any code other than the two accepted ones throws ApiStatusCodeException,
                        // which carries the code, message, warnings, URL and raw body.
                        val base = BaseResponse.parse(it)
                        // codes 0 and 320 are both accepted as success
                        if (!(base.code != ApiService.Code.OK && base.code != ApiService.Code.ALPAY_REFUND_SUCCESS)) {
                            result = transformer(it)
                        } else {
                            val url = request.url()?.toString() ?: ""
                            throw ApiStatusCodeException(base.code, base.message, base.warnMessages, url, it)
                        }
                    }
                }
                else -> throw HttpStatusCodeException(
                    response.request().url().toString(),
                    response.code(),
                    try {
                        // A failure while reading the error body only leaves the body null, so
                        // HttpStatusCodeException still carries the URL and the status code.
                        response.body()?.string()
                    } catch (e: Exception) {
                        null
                    }
                )
            }
        }
        return result
    }

    private fun createRequest(
        path: String, urlEncodedBody: Map<String, String>? = null,
        okHttpBody: RequestBody? = null, customHeaders: Map<String, String>? = null,
        completePath: Boolean = false
    ): Request {
        val completeUrl: String = if (completePath) path else apiPathRoot() + path
        // A form map takes precedence over okHttpBody. An empty map still gives an empty form
        // body, and passing neither throws.
        val body: RequestBody = if (urlEncodedBody != null) {
            var bb = FormBody.Builder()
            for ((k, v) in urlEncodedBody) {
                bb = bb.add(k, v)
            }
            bb.build()
        } else if (okHttpBody != null) {
            okHttpBody
        } else {
            throw IllegalStateException("Body type not supported")
        }
        return Request.Builder().url(completeUrl).tag(path).headers(
            zallerexHeader.assembleHeaders(customHeaders)
        ).post(body).build()
    }

    companion object {
        const val HOST_API = "service.rental.example"
        const val HOST_H5 = "service.rental.example"

        @JvmField
        var dynamicDomainH5: String? = null

        @JvmStatic
        fun apiPathRoot(): String {
            // Api.debugApiBase, when present and holding a value, replaces the default https host.
            return Api.debugApiBase?.get() ?: ("https://" + HOST_API)
        }

        @JvmStatic
        fun h5DomainWithoutScheme(): String {
            // dynamicDomainH5 replaces HOST_H5 whenever it is non-null and non-empty.
            return if (!TextUtils.isEmpty(dynamicDomainH5)) dynamicDomainH5!! else HOST_H5
        }
    }
}

/**
 * Only logs a line and adds nothing to the builder.
 */
fun OkHttpClient.Builder.addDebugInterceptors(): OkHttpClient.Builder {

    Timber.e("add stetho interceptor")

    return this
}
