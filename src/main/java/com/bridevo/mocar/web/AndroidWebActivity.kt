/*
 * Activity that creates an AndroidWebView as its page view and lets subclasses plug in their own
 * WebViewClient and WebChromeClient. When no chrome client is supplied, it builds a
 * SupportWebH5InputLabel for the view and gives it the first chance at activity results. Denied
 * camera and storage permissions produce a toast.
 */
package com.bridevo.mocar.web

import android.content.Intent
import android.webkit.WebViewClient

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.view.toast

/**
 * 基于AndroidWebView的Activity。
 * 本类对AndroidWebView进行了封装，子类能很方便的对AndroidWebView进行自定义化。
 */
open class AndroidWebActivity : BaseWebViewActivity() {
    /**
     * Stays null when a subclass supplies its own chrome client.
     */
    private var supportWebH5InputLabel: com.bridevo.mocar.web.SupportWebH5InputLabel? = null
    private lateinit var androidWebView: com.bridevo.mocar.web.AndroidWebView
    override fun initWebView(): BaseWebView {
        setWebView(AndroidWebView(context))
        // The view is read back after setWebView so this field holds the same instance that the
        // client setup below uses.
        androidWebView = webView as AndroidWebView
        customizeViewClient()?.let {
            androidWebView.setAndroidViewClient(it)
        }
        customizeChromeClient()?.let {
            androidWebView.setAndroidChromeClient(it)
        } ?: kotlin.run {
            supportWebH5InputLabel = com.bridevo.mocar.web.SupportWebH5InputLabel(webView, this, this)
        }
        return webView
    }

    /**
     * 用于子类自定义WebViewClient。
     */
    open fun customizeViewClient(): WebViewClient? {
        return null
    }

    /**
     * 用于子类自定义ChromeClient。
     */
    open fun customizeChromeClient(): android.webkit.WebChromeClient? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The != true check treats a missing helper and an unhandled result alike, so both pass
        // the result to the superclass.
        if (supportWebH5InputLabel?.onActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCameraAndReadExternalPermissionDenied() {
        toast(R.string.camera_permission_hint_text_1)
    }


    /**
     * The never-ask-again case shows the same hint as a plain denial.
     */
    override fun onCameraAndReadExternalPermissionNeverAskAgain() {
        toast(R.string.camera_permission_hint_text_1)
    }
}
