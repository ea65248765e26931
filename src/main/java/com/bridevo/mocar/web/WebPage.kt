/*
 * Builds the full URLs of the app's H5 web pages. Each page method fills a WebRequestParams with
 * its own values and passes a path to assemble, which goes through both buildUrl overloads.
 * buildUrl writes the language, city, country and belong ids into that same params object. It
 * takes scheme, host and port from the debug web base when one is set, or else https and the H5
 * domain, and then appends the encoded query. WebRequestParams keeps only non-empty string values,
 * so login fields with an empty fallback drop out of the query instead of being sent blank.
 */
package com.bridevo.mocar.web

import android.net.Uri
import android.text.TextUtils
import com.bridevo.mocar.api.Api
import com.bridevo.mocar.api.api
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.net.network.okhttp.ApiHttpNetworking
import com.bridevo.utils.PassportManager
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

object WebPage {

    /**
     * Shorthand for the three-argument buildUrl. When no query is given, buildUrl creates an empty
     * params object, so even a page with no parameters of its own still carries the common ones.
     */
    fun assemble(path: String, domain: String = Domain.NONE, query: WebRequestParams? = null): String {
        return buildUrl(path, domain, query)
    }

    fun buildUrl(host: String, path: String, domain: String, query: WebRequestParams?): String {
        return try {
            // The caller's object is written to directly, not copied, so a params instance passed
            // in gains these keys. A key the caller already set is replaced whenever the new value
            // is stored.
            val real = query ?: WebRequestParams()
            real.put("lang", androidApp.language)
            real.put("citycode", api.config.get()?.cityCode)
            // countryid falls back to 0 and, as an Int, is always sent. citycode goes through the
            // nullable String overload and is skipped when the config or its city code is null.
            real.put("countryid", api.config.get()?.country?.id ?: 0)
            real.put("belongid", PassportManager.getInstance().country.id)
            // The debug base is parsed first, so a string that is not a valid URL throws
            // MalformedURLException and ends in the fallback branch.
            val debugWeb = Api.debugWebBase?.get()?.let { URL(it) }
            // Without a debug base this gives https, host + domain and port -1, which java.net.URL
            // treats as the protocol's default port, so no port is printed. A debug base with http
            // and port 8080 replaces the scheme, host and port, while the path and query still
            // come from the arguments.
            URL(debugWeb?.protocol ?: "https", debugWeb?.host ?: (host + domain), debugWeb?.port ?: -1, path + "?" + real).toString()
        } catch (e: MalformedURLException) {
            "https://" + host + domain + path
        }
    }

    /**
     * Uses the networking layer's H5 domain, without scheme, as the host. Every page method in
     * this object reaches this overload through assemble.
     */
    fun buildUrl(path: String, domain: String, query: WebRequestParams?): String =
            buildUrl(ApiHttpNetworking.h5DomainWithoutScheme(), path, domain, query)

    /**
     * buildUrl overwrites this citycode from the same config source, so the URL holds one citycode
     * entry.
     */
    fun userTermsNew(): String {
        val params = WebRequestParams()
        params.put("citycode", api.config.get()?.cityCode)
        return assemble("/h5/user_terms/zh/index.html", query = params)
    }

    /**
     * mocarPayUrl, h5PayUrl and mocarPayDepositeUrl put the same ten parameters and differ only in
     * the PayPath constant. When no user is logged in, userId and accesstoken fall back to "", and
     * put drops them, so those keys are simply absent.
     */
    fun mocarPayUrl(payID: String, fee: Int, support: String, title: String): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.put("fee", fee)
        // Map keys are case-sensitive, so this cityCode entry sits beside the citycode that
        // buildUrl adds.
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("supportPaySource", support)
        return assemble(PayPath.MOCAR_PAY_WAY, query = params)
    }

    fun mocarUserCertification(): String {
        return assemble("/h5/user_auth/zh/index.html")
    }

    fun h5PayUrl(payID: String, fee: Int, support: String, title: String): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.put("fee", fee)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("supportPaySource", support)
        return assemble(PayPath.PAY_WAY, query = params)
    }

    fun mocarPayDepositeUrl(payID: String, fee: Int, support: String, title: String): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.put("fee", fee)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("supportPaySource", support)
        return assemble(PayPath.MOCAR_DEPOSIT_PAY_WAY, query = params)
    }

    /**
     * Sends the same login, platform, city, device and country fields as the pay URLs, without the
     * payment fields.
     */
    fun mocarCustomService(): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        return assemble("/h5/custom_service/zh/index.html", query = params)
    }

    /**
     * balanceCent goes through the Long overload, so it is always sent in decimal form, including
     * 0.
     */
    fun mocarRefund(balanceCent: Long): String {
        val params = WebRequestParams()
        params.put("balanceCent", balanceCent)
        return assemble("/h5/foregift_return/zh/index.html", query = params)
    }

    fun createMCFapiao(): String {
        return assemble("/h5/car_mc_invoice/zh/index.html")
    }

    fun aboutUs(): String {
        val params = WebRequestParams()
        params.put("version", "1.0.0")
        return assemble("/h5/aboutus/zh/index.html", query = params)
    }

    /**
     * Uses the common login and device fields plus bookingId. An empty bookingId is left out of
     * the query.
     */
    fun mocarCancelBooking(bookingId: String): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("bookingId", bookingId)
        return assemble("/h5/cancel_order/zh/index.html", query = params)
    }

    fun mocarUserGuide(): String {
        val params = WebRequestParams()
        return assemble("/h5/helps/zh/index.html?key=6&index=1#/guide", query = params)
    }

    //DL认证
    fun mocarUserCertificationOfDL(): String {
        return assemble("/h5/user_auth/zh/index.html#/DLAuth")
    }

    //认证结果
    fun mocarUserCertificationOfResult(source: String): String {
        val params = WebRequestParams()
        params.put("errsource", source)
        return assemble("/h5/user_auth/zh/index.html#/ResultPage", query = params)
    }

    //ID
    fun mocarUserCertificationOfID(isBikeAuth: Boolean, name: String, id: String): String {
        // isBikeAuth uses the Boolean overload and always gives "true" or "false". An empty name
        // or id is left out.
        val params = WebRequestParams()
        params.put("isbikeauth", isBikeAuth)
        params.put("realname", name)
        params.put("idcard", id)
        return assemble("/h5/user_auth/zh/index.html#/IDAuth", query = params)
    }

    /*
     * 说明：carType作为carTypeId参数传入，用于查看特定车型的价格规则
     */
    fun mocarPricingRules(carType: Int): String {
        // Builds the same query as the no-argument overload below, plus carTypeId, which as an Int
        // is always present.
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("carTypeId", carType)
        return assemble("/h5/pricing_rules/zh/index.html", query = params)
    }

    fun mocarPricingRules(): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        return assemble("/h5/pricing_rules/zh/index.html", query = params)
    }

    fun mocarEvaluateUrl(oid: String?, title: String?, isEvaluate: Int?): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("orderId", oid)
        // isEvalute is true only when isEvaluate is exactly 1, so null or any other number gives
        // false. A null oid leaves orderId out.
        params.put("isEvalute", isEvaluate == 1)
        return assemble(CarPath.MOCAR_EVALUATE, query = params)
    }

    fun mocarCarHelps(): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("platform", 1)
        params.put("cityCode", api.cityCode())
        params.put("deviceSize", 3)
        params.put("country", PassportManager.getInstance().country.id)
        params.put("key", 5)
        params.put("index", 0)
        return assemble("/h5/helps/zh/index.html", query = params)
    }

    /**
     * Only orderId and accesstoken are added here. A null orderId or a missing login leaves the
     * matching key out.
     */
    fun mocarPayDetail(orderId: String?): String {
        val params = WebRequestParams()
        params.put("orderId", orderId)
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        return assemble("/h5/order_detail/zh/index.html", query = params)
    }

    fun mocarCouponList(couponId: String?): String {
        val params = WebRequestParams()
        // A null or empty couponId leaves only the common parameters in the query.
        params.put("couponId", couponId)
        return assemble("/h5/car_coupon/zh/index.html", query = params)
    }

    fun vertificationState(state: String): String {
        val params = WebRequestParams()
        params.put("certificationstate", state)
        return assemble("/h5/auth_face/zh/index.html", query = params)
    }

    fun vertificationStateManual(): String {
        return assemble("/h5/auth_manual/zh/index.html")
    }

    fun myTripUrl(tabName: String?): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("cityCode", api.cityCode())
        // The currency id is put with whichever overload matches its type. tab is added below only
        // for a non-empty name.
        params.put("currencyid", api.register.get().currency.id)

        if (!TextUtils.isEmpty(tabName)) {
            params.put("tab", tabName)
        }

        return assemble("/h5/track/zh/index.html", query = params)
    }

    fun userCoupon(): String {
        val params = WebRequestParams()
        params.put("userId", api.login.get().toNullable()?.userId ?: "")
        params.put("accesstoken", api.login.get().toNullable()?.authToken ?: "")
        params.put("cityCode", api.cityCode())
        params.put("currencyid", api.register.get().currency.id)
        return assemble("/h5/ticket/zh/index.html", query = params)
    }

    interface Domain {
        companion object {
            const val NONE = ""
        }
    }

    interface Parameter {
        companion object {
            val ACTIONBAR = "actionbar"
            val ACTIONBAR_SHOW = "0"
            val ACTIONBAR_HIDE = "1"
        }
    }

    interface PayPath {
        companion object {
            const val MOCAR_PAY_WAY = "/h5/pay/zh/index.html"
            const val PAY_WAY = "/h5/car_pay/zh/index.html"
            const val MOCAR_DEPOSIT_PAY_WAY = "/h5/foregift/zh/index.html"
        }
    }

    interface CarPath {
        companion object {
            const val MOCAR_EVALUATE = "/h5/appraise/zh/index.html"
        }
    }

    /**
     * Holds query parameters as strings keyed by name. A later put with the same key replaces the
     * earlier value, and every overload ignores an empty key.
     */
    class WebRequestParams {
        protected val webParams = ConcurrentHashMap<String, String>()

        fun put(key: String, value: String?) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // The emptiness check also rules out null, which keeps the !! from failing.
                // ConcurrentHashMap does not accept null values.
                webParams[key] = value!!
            }
        }

        /**
         * The numeric and Boolean overloads skip only on an empty key, so values such as 0 and
         * false are still stored.
         */
        fun put(key: String, value: Int) {
            if (!TextUtils.isEmpty(key)) {
                webParams[key] = value.toString()
            }
        }

        fun put(key: String, value: Long) {
            if (!TextUtils.isEmpty(key)) {
                webParams[key] = value.toString()
            }
        }

        fun put(key: String, value: Boolean) {
            if (!TextUtils.isEmpty(key)) {
                webParams[key] = value.toString()
            }
        }

        /**
         * Keys are joined verbatim and values are percent-encoded, and the order follows the
         * hash map's iteration, not the insertion order. For example, {fee=100, lang=en} can give
         * "lang=en&fee=100". An empty map gives "".
         */
        override fun toString(): String {
            val result = StringBuilder()
            for ((key, value) in webParams) {
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append(key).append("=").append(Uri.encode(value))
            }
            return result.toString()
        }
    }
}
