/*
 * Wraps a platform WebView, found inside the inflated layout, behind the BaseWebView contract, and
 * forwards loading, navigation, history, settings and lifecycle calls to it. initWebVieSetting
 * must run before nearly every other method, because androidWeb is lateinit and is only assigned
 * there. Zoom and file-access values set earlier are held in nullable fields and applied during
 * that setup. The inner view client turns page events into iViewClient callbacks and loading-state
 * changes, and diverts non-network URLs. The chrome client sends progress back to this object and
 * titles to the chrome listener.
 */
package com.bridevo.mocar.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bridevo.mocar.R
import com.bridevo.mocar.bridge.XinteMetaJsInterface
import com.bridevo.mocar.lib.core.android.app.androidApp

class AndroidWebView(context: Context) : BaseWebView(context) {
    /**
     * Buffered settings, where null means "leave the WebView value alone". They hold values set
     * before the WebView exists, so initWebVieSetting can apply them later.
     */
    private var builtInZoomControls: Boolean? = null
    private var allowFileAccess: Boolean? = null
    private var displayZoomControls: Boolean? = null

    /**
     * Assigned only in initWebVieSetting; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var androidWeb: WebView
    private var url: String? = null
    /**
     * 加载 javascript代码, API 19 及以上通过 evaluateJavascript 执行
     *
     * @param bridge js代码
     */
    override fun loadJsBridge(bridge: String?) {
        // Below API 19 the script runs as a URL load, so it must keep its javascript: scheme. From
        // 19 on the prefix is stripped because evaluateJavascript takes bare script, and the null
        // callback discards the result.
        if (Build.VERSION.SDK_INT < 19) {
            androidWeb.loadUrl(bridge)
        } else {
            androidWeb.evaluateJavascript(bridge?.replace("javascript:", ""), null)
        }
    }

    internal fun setAndroidViewClient(viewClient: WebViewClient) {
        androidWeb.webViewClient = viewClient
    }


    internal fun setAndroidChromeClient(chromeClient: WebChromeClient) {
        androidWeb.webChromeClient = chromeClient
    }

    /**
     * 获取实际webView 这里主要是android 通过View 添加到View上
     */
    override fun getWebView(): View {
        return androidWeb
    }

    override fun setSupportZoom(isEnable: Boolean) {
        androidWeb.settings.setSupportZoom(isEnable)
    }



    override fun setBuiltInZoomControls(builtInZoomControls: Boolean?) {
        this.builtInZoomControls = builtInZoomControls
        // Writes to settings only once the WebView exists; otherwise the value waits in the field.
        // A null argument changes nothing.
        if (::androidWeb.isInitialized) builtInZoomControls?.let { androidWeb.settings.builtInZoomControls = it }
    }



    /**
     * Reads the live settings rather than the buffered field, so it needs initWebVieSetting to
     * have run.
     */
    override fun getBuiltInZoomControls(): Boolean? {
       return androidWeb.settings.builtInZoomControls
    }

    override fun setAllowFileAccess(allowFileAccess: Boolean?) {
        this.allowFileAccess = allowFileAccess
        if (::androidWeb.isInitialized) allowFileAccess?.let { androidWeb.settings.allowFileAccess = it }
    }



    override fun getAllowFileAccess(): Boolean? {
        return androidWeb.settings.allowFileAccess
    }

    override fun setDisplayZoomControls(displayZoomControls: Boolean?) {
        this.displayZoomControls = displayZoomControls
        if (::androidWeb.isInitialized) displayZoomControls?.let { androidWeb.settings.displayZoomControls = it }
    }

    override fun getDisplayZoomControls(): Boolean? {
        return androidWeb.settings.displayZoomControls
    }

    override fun setUrl(url: String?) {
        this.url = url
    }

    override fun getUrl() :String?{
        return androidWeb.url
    }


    @SuppressLint("AddJavascriptInterface")
    override fun initWebVieSetting() {
        // The WebView comes from the layout named by layoutId, which `view` is expected to hold.
        androidWeb = view.findViewById<View>(R.id.webview_container) as WebView
        // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
        androidWeb.setInitialScale(0)
        // Page scripts reach XinteMetaJsInterface through the global name appmeta.
        androidWeb.addJavascriptInterface(XinteMetaJsInterface(androidWeb.context), "appmeta")
        androidWeb.isVerticalScrollBarEnabled = false
        // 移除部分系统JavaScript接口
        androidWeb.removeJavascriptInterface("searchBoxJavaBridge_")
        androidWeb.removeJavascriptInterface("accessibility")
        androidWeb.removeJavascriptInterface("accessibilityTraversal")
        // Calling setAndroidViewClient or setAndroidChromeClient after this replaces these
        // clients, which drops the loading-state and progress wiring below.
        androidWeb.webViewClient =  ZallerexViewClient()
        androidWeb.webChromeClient = CommonZallerexWebChromeClient(iChromeClientListner, this)
        val mSettings = androidWeb.settings

        if (mSettings != null) {
            mSettings.useWideViewPort = true
            mSettings.loadWithOverviewMode = true
            mSettings.domStorageEnabled = true
            mSettings.setAppCacheEnabled(true)
            mSettings.databaseEnabled = true
            mSettings.savePassword = false

            mSettings.cacheMode = WebSettings.LOAD_DEFAULT
            mSettings.javaScriptEnabled = true
            mSettings.pluginState = WebSettings.PluginState.ON
            mSettings.textZoom = 100
            // The tag is appended to the existing agent, so "Mozilla/5.0 …" becomes "Mozilla/5.0 …
            // Xinte/1.0.0". Each extra call to this method appends it again.
            mSettings.userAgentString = mSettings.userAgentString + " Xinte/" + "1.0.0"
            // Applies whatever the setters stored before the WebView existed.
            builtInZoomControls?.let { mSettings.builtInZoomControls = it }
            allowFileAccess?.let { mSettings.allowFileAccess = it }
            displayZoomControls?.let { mSettings.displayZoomControls = it }

            if (Build.VERSION.SDK_INT >= 21) {
                // Compatibility mode lets an HTTPS page load some HTTP subresources. The mode
                // setting only exists from API 21.
                mSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }


    override val layoutId: Int
        get() = R.layout.layout_normal_webview

    override fun onResume() {
        androidWeb.onResume()
    }

    override fun onPause() {
        androidWeb.onPause()
    }

    override fun onDestroy() {
        /** Xinte：销毁WebView  */
        androidWeb.stopLoading()
        androidWeb.removeAllViews()
        androidWeb.clearHistory()
        androidWeb.destroy()
    }

    override fun loadUrl(url: String?) {
        // Records the start time in loadStartTime before the request begins.
        loadStartTime = System.currentTimeMillis()
        androidWeb.loadUrl(url)
    }

    override fun reload(url: String?) {
        // If a page is already loaded, it is reloaded and the argument is ignored. For example, on
        // the first call androidWeb.url is null, so the given url is loaded instead.
        if(!TextUtils.isEmpty(androidWeb.url)){
            androidWeb.reload()
        }else{
            androidWeb.loadUrl(url)
        }

    }

    override val testResult: TestResult
        get() {
            // Reads hitTestResult twice; both type and extra may be null and are passed on as they
            // are.
            val type = androidWeb.hitTestResult?.type
            val extra = androidWeb.hitTestResult?.extra


            return TestResult(type, extra)
        }

    override fun canGoBack(): Boolean? {
        return androidWeb.canGoBack()
    }

    override fun goBack() {
        androidWeb.goBack()
    }

    override fun clearHistory() {
        androidWeb.clearHistory()
    }

    override fun capturePicture(): Picture? {
        return androidWeb.capturePicture()
    }

    override fun setCacheMode(mode: Int) {
        androidWeb.settings?.let {
            it.cacheMode = mode

        }


    }

    override fun destroy() {

        // Unlike onDestroy, this first detaches the WebView from its parent and turns off
        // JavaScript before tearing it down.
        val parent = androidWeb.parent

        if (parent != null) {
            (parent as ViewGroup).removeView(androidWeb)
        }
        androidWeb.stopLoading()

        androidWeb.settings.javaScriptEnabled = false

        androidWeb.clearHistory()
        androidWeb.clearView()
        androidWeb.removeAllViews()

        // Any exception from destroy is logged through androidApp rather than passed to the
        // caller.
        try {
            androidWeb.destroy()
        } catch (e: Exception) {
            androidApp.printError(e)
        }


    }


    /**
     * Inner class, so it reaches iViewClient, changeLoadingState and context on the outer object.
     */
    inner class ZallerexViewClient : WebViewClient() {
        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            iViewClient?.doUpdateVisitedHistory(url)

        }

        /**
         * Listener callbacks run before the loading state is switched to START.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            iViewClient?.onPageStarted(url)
            // 加载中
            changeLoadingState(IViewClient.LoadingType.START)

        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            iViewClient?.onPageFinished(url)
            // 加载完成
            changeLoadingState(IViewClient.LoadingType.END)

        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // A URL is diverted when URLUtil does not class it as http or https. It goes to
            // iViewClient, and returning true stops the WebView from trying to load it. Network
            // URLs get the default handling.
            return if (!URLUtil.isNetworkUrl(url)) {
                iViewClient?.shouldOverrideUrlLoading(url)
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
            //处理其他协议，例如weixin://wap/pay，alipay://alipayclient/，taobao://amh/等
        }

        /**
         * Used from API 24. It applies the same rule to the request's URL but reports through
         * shouldOverrideUrlRequestLoading.
         */
        @TargetApi(24)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return if (!URLUtil.isNetworkUrl(request.url.toString())) {
                iViewClient?.shouldOverrideUrlRequestLoading(request.url.toString())
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // super is not called, so the default cancel does not happen. Whether to proceed or
            // cancel is left to the dialog, which receives the handler.
            WebviewSSLDialog.showDialog(context, handler)
        }
    }


    /**
     * A nested, not inner, class: it has no access to the outer instance and gets both listeners
     * through its constructor.
     */
    open class CommonZallerexWebChromeClient( private val iChromeClientListner: IChromeClientListner?,private val  listener: IChromeClientProgressListener):WebChromeClient(){
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Progress, from 0 to 100, reaches the listener before the base handling.
            listener.onProgressChange(newProgress)
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            iChromeClientListner?.onReceivedTitle(title)
        }
    }




}
