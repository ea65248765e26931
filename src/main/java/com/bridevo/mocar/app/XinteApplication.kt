/*
 * Application class that installs MultiDex, sets up debugging, user info and Bugly crash reporting
 * in the main process, and tracks whether the app is in the foreground. Process-wide lifecycle
 * events toggle isForeground and, on each return to the foreground, request a fresh location.
 * reportError forwards caught exceptions to Bugly.
 */
package com.bridevo.mocar.app

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex

import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.CountryEnum
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.net.network.restClient.HttpHandlerInterceptor
import com.bridevo.mocar.net.network.asynchttp.HttpHandlerInterceptor2
import com.bridevo.utils.PassportManager
import com.facebook.stetho.Stetho
import com.tencent.bugly.crashreport.CrashReport

import timber.log.Timber

open class XinteApplication : ModelApplication(), LifecycleObserver {

  /**
   * Set by the ON_START and ON_STOP callbacks below, so it follows the whole process rather than a
   * single activity.
   */
  var isForeground = false

  override fun attachBaseContext(base: Context?) {
    super.attachBaseContext(base)
    // Runs in attachBaseContext so secondary dex files are loaded before onCreate code touches
    // classes in them.
    MultiDex.install(this)
  }

  override fun onCreateMainProcess() {
    super.onCreateMainProcess()

    Stetho.initializeWithDefaults(this)
    // Registering here is what makes the @OnLifecycleEvent methods below fire.
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    PassportManager.getInstance().deprecated_initUserInfo(this)
    initThirdParty()
    HttpHandlerInterceptor.HACK = { HttpHandlerInterceptor2(it) }
  }

  @SuppressLint("CheckResult")
  private fun initThirdParty() {
    // Each step has its own try, so a Bugly init failure still lets the user-data step run;
    // failures are only logged as warnings.
    try {
      initBuglyReport()
    } catch (e: Exception) {
      Timber.w(e)
    }

    try {
      val cfg = api.config.get()
      val ce = cfg?.country
      val city = api.cityCode()
      // Build.ID, the platform build identifier, is passed as the Bugly user id.
      initBuglyParams(Build.ID, ce, city)
    } catch (e: Exception) {
      Timber.w(e)
    }
  }

  private fun initBuglyReport() {
    val context = applicationContext
    val packageName = context.packageName
    val processName = currentProcessName
    val strategy = CrashReport.UserStrategy(context)
    // Only the main process (or an unknown one) uploads crash reports
    strategy.isUploadProcess = processName == null || processName == packageName
    strategy.appVersion = "${androidApp.versionName}"
    CrashReport.setIsDevelopmentDevice(this, false)
    CrashReport.initCrashReport(this, "BUGLY_APP_ID", false, strategy)
  }

  private fun initBuglyParams(userId:String?, country: CountryEnum?, city:String?) {
    Timber.d("init bugly params: $userId, $country")
    CrashReport.setAppChannel(this, "$umengChannel")
    // Null country, city or user id is skipped, so only known values are attached to crash
    // reports.
    country?.name?.let { CrashReport.putUserData(this, "country", it) }
    city?.let { CrashReport.putUserData(this, "city", it) }
    userId?.let { CrashReport.setUserId(this, it) }
  }

  fun reportError(throwable: Throwable) {
    CrashReport.postCatchedException(throwable)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onAppBackgrounded() {
    isForeground = false
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onAppForegrounded() {
    isForeground = true
    // Every foreground transition triggers a new location request.
    locationProvider.requestNew()
  }
}
