/*
 * Helpers that use the global androidApp for a system-managed download with a completion callback,
 * for an intent to the app's settings page and for copying text.
 */
package com.bridevo.mocar.lib.core.android.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import io.reactivex.functions.Consumer

fun requestSystemDownload(url: String, appName: String, title: String, onComplete: Consumer<SystemDownloadResult>) {
    try {
        // The download runs only over Wi-Fi. It is saved under the public Downloads directory,
        // with appName as the file name.
        val r = DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName)

        val dm = androidApp.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(r)

        // The receiver is registered after enqueue and hears every completed download. It acts
        // only on a matching id and then unregisters itself, so other downloads finishing first
        // leave it in place.
        androidApp.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id0 = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                if (id0 == id) {
                    androidApp.unregisterReceiver(this)

                    // The callback runs only when the system returns a URI for the file. An
                    // exception the callback throws is caught and printed, so it does not escape
                    // onReceive.
                    val uri = dm.getUriForDownloadedFile(id)

                    if (uri != null) {
                        try {
                            onComplete.accept(SystemDownloadResult(id, uri, appName))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

    } catch (e: Exception) {
        // Any failure while building or enqueuing the request is only printed, and onComplete is
        // never called.
        e.printStackTrace()
    }
}

fun appDetailSettingsIntent(): Intent {
    val localIntent = Intent()
    // NEW_TASK lets the intent start from a non-activity context such as the application.
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
    localIntent.data = Uri.fromParts("package", androidApp.packageName, null)
    return localIntent
}

fun copyToClipboard(label: String, content: String) {
    // When no clipboard service is returned, the copy is skipped without any error.
    val manager = androidApp.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    if (manager != null) {
        val clipData = ClipData.newPlainText(label, content)
        manager.setPrimaryClip(clipData)
    }
}
