/*
 * Signs outgoing POST requests inside the OkHttp chain. The form fields of a POST, or an empty set
 * when it has no body, are merged with time, client_id and, when the headers carry them, mobileNo
 * and accesstoken. The merged pairs are sorted by key, empty values are dropped, and the rest are
 * joined as key=value with '&' and passed to SafeUtil.getJniString to make a "sign" field. The
 * body is then rebuilt as a form that has the sign but no time or header-sourced extras. Non-form
 * bodies and non-POST requests are passed on unchanged.
 */
package com.bridevo.mocar.net.network.okhttp.interceptor

import android.text.TextUtils

import com.zallerex.mobikeapp.util.SafeUtil

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class SignRequestInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (request.method() == "POST") {
            request = refactorPostRequest(request)
        }

        return chain.proceed(request)
    }

    private fun refactorPostRequest(request: Request): Request {
        val requestBody = request.body()
        val header = request.headers()

        val packagedRequestBody = handleRequestBody(requestBody, header)
        // Only the body is swapped; the mobileNo, time and accesstoken headers stay on the
        // request.
        val postBuilder = request.newBuilder().method(request.method(), packagedRequestBody)

        return postBuilder.build()
    }

    private fun handleRequestBody(requestBody: RequestBody?, header: Headers): RequestBody {
        var originalParams = mapOf<String, String>()
        if (requestBody != null) {
            if (requestBody is FormBody) {
                val map = HashMap<String, String>()
                val keySize = requestBody.size()
                var key: String
                var value: String
                for (i in 0 until keySize) {
                    key = requestBody.name(i)
                    value = requestBody.value(i)
                    // If a form repeats a name, the later value replaces the earlier one, so only
                    // one copy is signed and sent.
                    map.put(key, value)
                }
                originalParams = map
                return assembleBody(assembleSignParams(originalParams, header))
            } else {
                // JSON, multipart and other non-form bodies are not signed.
                return requestBody
            }
        } else {
            // A POST without a body still gets a form body, holding at least client_id and the
            // sign.
            return assembleBody(assembleSignParams(originalParams, header))
        }
    }

    private fun assembleBody(signedParams: Map<String, String>?): FormBody {
        signedParams?.let {
            val bodybuilder = FormBody.Builder()
            for ((key, value) in signedParams.entries) {
                bodybuilder.add(key, value)
            }
            return bodybuilder.build()
        }

        // This empty form is reached only when signedParams is null.
        return FormBody.Builder().build()
    }

    private fun assembleSignParams(originalParams: Map<String, String>, header: Headers): HashMap<String, String> {
        val mobileNo = header.get("mobileNo")
        val time = header.get("time")
        val accessToken = header.get("accesstoken")

        val signedParams = HashMap<String, String>(originalParams)
        // 可能某些接口参数中不需要mobileNo，此处判断如果参数中没有含'mobileNo'，则将'mobileNo'拼接到请求中
        var mobileNoIsConcatenativeStandby = false
        var accessTokenConcatenativeStandby = false
        // A missing time header becomes "", which generateSecurityToken filters out, so time then
        // adds nothing to the signature.
        signedParams.put("time", time ?: "")
        signedParams.put("client_id", "android")
        if (!signedParams.containsKey("mobileNo") && !mobileNo.isNullOrEmpty()) {
            signedParams.put("mobileNo", mobileNo!!)
            mobileNoIsConcatenativeStandby = true
        }
        // 有些接口参数中不需要accessToken，如果header中取出的accessToken非空，则拼接到请求中
        if (!accessToken.isNullOrEmpty()) {
            signedParams.put("accesstoken", accessToken!!)
            accessTokenConcatenativeStandby = true
        }

        val signTokenPair = generateSecurityToken(signedParams)
        signedParams.put(signTokenPair.first, signTokenPair.second)
        // 拼接完 token 后删除mobileNo、accesstoken
        signedParams.remove("time")
        if (mobileNoIsConcatenativeStandby) signedParams.remove("mobileNo")
        if (accessTokenConcatenativeStandby) signedParams.remove("accesstoken")
        return signedParams
    }

    private fun generateSecurityToken(originalParams: HashMap<String, String>): Pair<String, String> {

        // Example: {time=1, client_id=android, a=} sorts to a, client_id, time; "a" is dropped and
        // the string becomes "client_id=android&time=1".
        val sortedParamsKey = originalParams.toList().sortedBy { it.first } // sorted keys ASC
        val filteredParamsKey = sortedParamsKey.filter { !TextUtils.isEmpty(it.second) } // filter empty
        val sortedParamsKeyValue = filteredParamsKey.joinToString("&", "", "") { it.first+"="+it.second } // concat

        // A form field already named "sign" is overwritten by this value.
        return Pair("sign", SafeUtil.getJniString(sortedParamsKeyValue)) // sign
    }
}
