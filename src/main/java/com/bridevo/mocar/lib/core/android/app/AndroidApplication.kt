/*
 * Keeps a process-wide handle to the application object and, only in the app's main process, sets
 * up RxJava error handling, creates the connectivity receiver and reads the installed version. It
 * saves each launch's version code in preferences, so the next launch can compare against the
 * version that ran before. The other members give the system services and a language tag built
 * from the default locale.
 */
package com.bridevo.mocar.lib.core.android.app

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.NotificationManagerCompat
import com.bridevo.mocar.lib.core.android.defaultPreferenceFn
import com.bridevo.mocar.lib.core.android.net.connectivityReceiver
import com.bridevo.mocar.lib.core.android.os.isMainProcess
import com.bridevo.mocar.lib.core.android.property.PreferenceProperty
import com.bridevo.mocar.lib.core.android.rxjava.setupRxJavaUncaughtExceptionHandler
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import timber.log.Timber
import java.util.Locale

open class AndroidApplication : Application() {

    var versionCode: Int = 1
        private set

    var versionName: String = "1.0"
        private set

    /**
     * Stays -1 on the first launch or when nothing was saved before.
     */
    var previousVersionCode: Int = -1
        private set

    val language: String
        get() {
            var res = Locale.getDefault().language
            if (res?.isEmpty() == true) {
                res = "en"
            } else if (res == "iw") {
                res = "he"
            } else if (res == "es" && Locale.getDefault().country.toLowerCase() != "es" || res == "pt" || Locale.getDefault().country.toLowerCase() == "tw") {
                res = res + "-" + Locale.getDefault().country.toLowerCase()
            }
            return res
        }

    val activityManager: ActivityManager
        get() {
            return this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }

    val notificationManagerCompat: NotificationManagerCompat
        get() {
            return NotificationManagerCompat.from(this)
        }

    val alarmManger: AlarmManager
        get() {
            return this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }

    override fun onCreate() {
        super.onCreate()

        // Set before the main-process check, so androidApp works in every process.
        _androidApp = this

        if (isMainProcess) onCreateMainProcess()
    }

    open fun onCreateMainProcess() {

        setupRxJavaUncaughtExceptionHandler()
        // touch the receiver so it gets created now
        connectivityReceiver.hashCode()
        var previousVersionCodeSp = PreferenceProperty<Int>(
            defaultPreferenceFn,
            "AndroidApplication.previousVersionCode",
            -1,
            JsonAdapter.intAdapter
        )

        // Read before the update below, so it holds the previous launch's version code.
        previousVersionCode = previousVersionCodeSp.get()
        try {
            val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            versionName = packageInfo.versionName
            versionCode = packageInfo.versionCode

            // Written only when the package lookup succeeds. On failure the defaults 1 and "1.0"
            // remain.
            previousVersionCodeSp.update(versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    open fun printError(throwable: Throwable) {
        Timber.d(throwable)
    }
}
