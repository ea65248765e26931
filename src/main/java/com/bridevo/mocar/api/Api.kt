/*
 * Api is the root of the networking layer: it owns one ApiHttpNetworking client and a preference
 * file name, and builds each feature API with itself as the argument so they all share that state.
 * errorInterceptor overrides the ObservableRunner hook, and an illegal-token code there forces a
 * logout. The region helpers decide whether to treat the user as Chinese, and the deprecated
 * helpers RSA-encrypt the user id together with a timestamp.
 */
package com.bridevo.mocar.api

import android.util.Base64

import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.os.isUiThread
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.net.common.ApiService
import com.bridevo.mocar.net.common.ApiStatusCodeException
import com.bridevo.mocar.net.common.GloballyInterceptedException
import com.bridevo.mocar.net.network.okhttp.ApiHttpNetworking
import com.bridevo.utils.RSAUtils

import java.io.IOException
import java.security.PublicKey

class Api : ObservableRunner() {
  companion object {
    // Run-time overrides of the API endpoints for debugging.
    @JvmField
    var debugApiName: PreferenceProperty<String>? = null
    @JvmField
    var debugApiBase: PreferenceProperty<String>? = null
    @JvmField
    var debugWebBase: PreferenceProperty<String>? = null
    @JvmField
    var debugDNSBaseDomain: PreferenceProperty<String>? = null
    var debugDefaultReserveDurationInSeconds = 15 * 60
  }

  val http = ApiHttpNetworking()

  @Deprecated("Don't use this!!, also change ApiHttpNetworking to private ")
  val httpForDeprecatedCode = http

  /**
   * The shared preference file name is the package name plus "_api". ConfigApi persists its store
   * under this same name.
   */
  internal val preferenceFn = "${androidApp.packageName}_api"

  @JvmField
  val login = LoginApi(this)
  @JvmField
  val register = RegisterApiAdapted(this)
  @JvmField
  val tos = TosApi(this)
  /**
   * The wallet API is created on first access rather than together with Api.
   */
  val wallet by lazy { WalletApi(this) }
  @JvmField
  val config = ConfigApi(this)
  @JvmField
  val misc = MiscApi(this)

  /**
   * An error raised off the UI thread is only logged, wrapped in an IOException. An illegal token
   * logs the user out, then rethrows as GloballyInterceptedException. Any other error returns
   * normally.
   */
  override fun errorInterceptor(error: Throwable) {
    if (!isUiThread) {
      androidApp.printError(IOException("API schedule is error happens on non-ui thread", error))
    }
    if (error is ApiStatusCodeException && error.code == ApiService.Code.ERROR_ILLEGAL_TOKEN) {
      login.logout(true, null)
      throw GloballyInterceptedException(error)
    }
  }

  /**
   * Fallback order is registered country, then cached login country, then location. For example, a
   * logged-out user with no cached country and no location yet counts as Chinese.
   */
  fun isChineseUser() =
      if (login.loggedIn()) {
        register.get().country == CountryEnum.China
      } else {
        val nullableCachedLoginInfo = login.nullableCachedLoginInfo
        @Suppress("IfThenToElvis")
        if (nullableCachedLoginInfo?.country != null) {
          nullableCachedLoginInfo.country == CountryEnum.China.id
        } else {
          val location = locationProvider.location.get()
          if (location != null) location.isChina else true
        }
      }

  /**
   * True only when logged in and registered in China.
   */
  fun loggedInChineseUser() = login.loggedIn() && register.get().country == CountryEnum.China

  fun cityCode(): String? = cityCode(locationProvider.location.get())

  /**
   * A null location gives a null city code.
   */
  fun cityCode(currentLocation: Location?): String? = currentLocation?.zallerexCityCode

  fun headCityCode() = cityCode()

  @Deprecated("copied code")
  @Suppress("MemberVisibilityCanBePrivate")
  internal fun appendEncryptedData(params: MutableMap<String, String>): MutableMap<String, String> {
    val timestamp = "${System.currentTimeMillis()}"
    // The plain text has the form "42#<millis>". userIdOrThrow fails when no user id is available.
    val plainText = "${login.userIdOrThrow()}#$timestamp"
    // The !! throws if there is no cached login info to take the RSA key from.
    val nullable = login.nullable!!
    val publicKey = RSAUtils.loadPublicKey(nullable.rsaCode)
    val encryptText = buildEncryptString(plainText, publicKey)
    params["timestamp"] = timestamp
    params["epdata"] = encryptText
    return params
  }

  @Deprecated("copied code")
  internal fun buildEncryptString(plainText: String, publicKey: PublicKey): String {
    val enBytes = plainText.toByteArray()
    val deBytes = RSAUtils.encryptData(enBytes, publicKey)
    // Base64.DEFAULT wraps lines, so the result can contain newline characters.
    return Base64.encodeToString(deBytes, Base64.DEFAULT)
  }
}
