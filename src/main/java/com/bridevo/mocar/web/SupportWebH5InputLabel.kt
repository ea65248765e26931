/*
 * Connects HTML file inputs in the web view to Android pickers and returns the chosen files to the
 * page. If the wrapped view is an AndroidWebView, construction installs a chrome client that sends
 * both the legacy single-Uri chooser call and the newer multi-Uri call back into this object. Each
 * call stores the page's callback, builds a chooser intent and gives it to the permissions
 * provider under REQUEST_CODE_IMG. The host must pass its activity results to onActivityResult,
 * which answers the stored callback once and then clears it. photoURI and filePath keep the
 * camera's output location between those two steps.
 */
package com.bridevo.mocar.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.app.AndroidPermissionsProvider

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * baseIve is both the view whose chrome client is replaced and that client's progress listener,
 * and permissionsProvider launches every chooser intent built here.
 */
class SupportWebH5InputLabel(private val baseIve: BaseWebView, private val permissionsProvider: AndroidPermissionsProvider, private val iChromeClientListener: IChromeClientListner?) : IWebViewChromeClientH5Input {

    init {
        if (baseIve is AndroidWebView) {
            androidWebViewSupportH5(baseIve)
        }
    }

    private fun androidWebViewSupportH5(androidWebView: AndroidWebView) {
        androidWebView.setAndroidChromeClient(createAndroidWebViewSupportH5WebChromeClient(this, iChromeClientListener,
                baseIve))
    }

    fun createAndroidWebViewSupportH5WebChromeClient(iWebViewChromeClientH5Input: IWebViewChromeClientH5Input,
                                                     iChromeClientListener: IChromeClientListner?,
                                                     clientProgressListener: IChromeClientProgressListener): AndroidWebViewSupportH5WebChromeClient {
        return AndroidWebViewSupportH5WebChromeClient(iWebViewChromeClientH5Input, iChromeClientListener, clientProgressListener)
    }

    /**
     * Keeps the common client's behaviour and only redirects the two file-chooser callbacks to the
     * given IWebViewChromeClientH5Input.
     */
    class AndroidWebViewSupportH5WebChromeClient(private val iWebViewChromeClientH5Input: IWebViewChromeClientH5Input,
                                                 iChromeClientListener: IChromeClientListner?,
                                                 listener: IChromeClientProgressListener
    ) : AndroidWebView.CommonZallerexWebChromeClient(iChromeClientListener, listener) {

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            iWebViewChromeClientH5Input.openFileChooser(uploadMsg, acceptType, capture)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            val acceptTypes = fileChooserParams.acceptTypes
            iWebViewChromeClientH5Input.onShowFileChooser(filePathCallback, acceptTypes.firstOrNull()?.takeIf { it.isNotBlank() })
            // Returning true tells WebView that filePathCallback will be invoked later, so the
            // page waits for onActivityResult.
            return true
        }
    }

    private val REQUEST_CODE_IMG = 1
    /**
     * These are the pending callbacks for the legacy path and the Lollipop-and-later path, and
     * each is answered once and then set to null.
     */
    private var mUM: ValueCallback<Uri>? = null
    private var mUMA: ValueCallback<Array<Uri>>? = null
    private var photoURI: Uri? = null
    private var filePath: String? = null

    /**
     * Returns true when the result belongs to REQUEST_CODE_IMG, and false when that code arrives
     * on the active path with no pending callback. On Lollipop and later, a cancelled result or a
     * different request code still reaches onReceiveValues with null and so answers any pending
     * mUMA.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMG) {
                if (null == mUMA) return false
                // A picked file comes back as the intent's data. A camera capture written to
                // EXTRA_OUTPUT usually returns no data, so the stored output location is used
                // instead.
                if (data != null && data.dataString != null) {
                    val uri = Uri.parse(data.dataString)
                    results = arrayOf(uri)
                } else {
                    // photoURI is set only above Marshmallow, as a FileProvider content URI, and
                    // on older versions the file: path in filePath is the fallback.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && null != photoURI) {
                        results = arrayOf(photoURI as Uri)
                    }
                    if (results == null) {
                        if (null != filePath) {
                            val uri = Uri.parse(filePath)
                            results = arrayOf(uri)
                        }
                    }
                }
            }
            onReceiveValues(results)
        } else {
            if (requestCode == REQUEST_CODE_IMG) {
                if (null == mUM) return false
                // A cancelled or empty result gives null, so the page's input is released with no
                // file.
                val uri: Uri? = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                onReceiveValue(uri)
            }
        }
        return REQUEST_CODE_IMG == requestCode
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        // Any callback still waiting is answered with null first, so the earlier request is not
        // left open when a new one replaces it.
        if (mUM != null) {
            mUM!!.onReceiveValue(null)
        }

        mUM = uploadMsg

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType(acceptType)

        val title = res.getString(R.string.chose)
        val requestIntent = Intent.createChooser(intent, title)

        //开始获取权限
        permissionsProvider.requestCameraAndReadExternalPermissionWithRequest(requestIntent, REQUEST_CODE_IMG)
    }

    override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>, acceptType: String?) {
        // The previous multi-file callback is closed with null before the new one is stored.
        if (mUMA != null) {
            mUMA!!.onReceiveValue(null)
        }

        mUMA = filePathCallback

        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera is offered only if some activity can handle image capture; otherwise
        // takePictureIntent is set to null and only the content picker remains.
        if (takePictureIntent!!.resolveActivity(androidApp.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                takePictureIntent.putExtra("PhotoPath", filePath)
            } catch (ex: IOException) {
                // Without a file the camera intent is offered without an output target
            }
            // Above Marshmallow a file: URI cannot be shared with another app, so a FileProvider
            // content URI with read permission is passed instead. getUriForFile needs the
            // authority to match a declared provider and the file to lie in that provider's
            // configured paths.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (photoFile != null) {
                    photoURI = FileProvider.getUriForFile(baseIve.context, "com.bridevo.mocar.provider", photoFile)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                }
            } else {
                if (photoFile != null) {
                    // The file: prefix lets onActivityResult parse this string straight into a
                    // Uri.
                    filePath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                }
            }
        } else {
            takePictureIntent = null
        }
        var contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.setType(if (acceptType != null) acceptType else "image/*")

        var intentArray: Array<Intent>
        if (takePictureIntent != null) {
            intentArray = arrayOf(takePictureIntent)
        } else {
            intentArray = emptyArray()
        }

        var chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, res.getString(R.string.chose))

        // The camera intent appears as an extra entry next to the content picker, and with an
        // empty array only the picker is shown.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        //开始获取权限
        permissionsProvider.requestCameraAndReadExternalPermissionWithRequest(chooserIntent, REQUEST_CODE_IMG)
    }

    /**
     * Delivers to the legacy callback at most once, then drops it.
     */
    private fun onReceiveValue(uri: Uri?) {
        if (null != mUM) {
            mUM!!.onReceiveValue(uri)
            mUM = null
        }
    }

    /**
     * Delivers the array (or null) to the multi-file callback at most once, then drops it.
     */
    private fun onReceiveValues(uris: Array<Uri>?) {
        if (null != mUMA) {
            mUMA!!.onReceiveValue(uris)
            mUMA = null
        }
    }

    /**
     * Creates an empty file named img_, then the date and time in yyyyMMdd_HHmmss form, then
     * random digits added by createTempFile, then .jpg, in the app's external Pictures directory.
     * If that directory is null, createTempFile uses the system temp directory instead. An
     * IOException is caught by onShowFileChooser, which then leaves the camera intent without an
     * output target.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = baseIve.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        return imageFile

    }
}
