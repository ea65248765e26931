/*
 * Shows a web page in a full-screen dialog, loading the URL from the fragment arguments into a
 * WebView with JavaScript, DOM storage and an app-tagged user agent. Navigations to non-network
 * schemes go to the activity's deep-link dispatcher instead of the WebView. A Wormhole bridge
 * routes the "close", "open" and "finish" commands to handleBridgeCallBack and posts results back
 * to the page as JavaScript callbacks. The WebViewClient keeps status moving between loading, done
 * and error, and sends load errors to retry(), which reloads a few times and then dismisses.
 * onCreate must read url before onViewCreated calls initWebView, which builds the wormhole and
 * then starts the load.
 */
package com.bridevo.mocar.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.bridevo.mocar.R
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.bridge.Wormhole
import com.bridevo.mocar.bridge.XinteMetaJsInterface
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.callback.WormHoleCallback
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.linkdispatch.dispatchDeepLink
import com.bridevo.mocar.ui.theme.dialog.BaseDialogFragment
import com.bridevo.utils.WebpageQueryHelper

open class WebDialogFragment : BaseDialogFragment() {

    /**
     * Set in onCreate from the "url" argument, or to an empty string when that argument is
     * missing, so it is always initialised before initWebView reads it.
     */
    lateinit var url: String

    val LIMIT_RETRY = 2
    val DELAY_RETRY = 300
    val STATE_WEBVIEW_DONE = 0      // 页面加载完成
    val STATE_WEBVIEW_LOADING = 1   // 页面正在加载中
    val STATE_WEBVIEW_ERROR = 2     // 页面加载有错误
    /**
     * Reset to 0 by startloadUrl and raised by retry, so each fresh load gets the full retry
     * budget.
     */
    private var retryCount: Int = 0

    /**
     * Written by onPageStarted, by the delayed runnable after a page finishes, and by retry.
     */
    var status: Int = STATE_WEBVIEW_LOADING

    protected var wormHole: Wormhole? = null

    companion object {
        /**
         * Stores the URL under the "url" key that onCreate reads back; arguments are kept when the
         * fragment is re-created.
         */
        fun newInstance(url: String): WebDialogFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            val fragment = WebDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.web_dialog_fragment, container)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falling back to an empty string avoids an uninitialised lateinit access later.
        url = arguments?.getString("url") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subclass hook runs before initWebView, so any extra controls are in place before the
        // page starts loading.
        addControlView(view.findViewById(R.id.dialog_web_control))

        initWebView()
    }

    private fun startloadUrl() {
        retryCount = 0
        view!!.findViewById<WebView>(R.id.dialog_web).loadUrl(WebpageQueryHelper.append(url, 0, 1))
    }

    private val wormHoleCallback = object : WormHoleCallback {
        override fun call(callback: String, output: PortalOutput) {
            val webView = view?.findViewById<WebView>(R.id.dialog_web) ?: return
            // The callback id is used as the index into window.xinteCallbacks, and the output is
            // encoded by the wormhole's transformer; if wormHole is null the template writes the
            // text null. Posting runs loadUrl on the WebView's thread, and a result that arrives
            // after the view is gone is dropped.
            webView.post { webView.loadUrl("javascript:window.xinteCallbacks[$callback](${wormHole?.transformer?.encode(output)})") }
        }
    }

    private val webCallback = object : WebCallback {
        override fun callBack(code: String, portalCallback: PortalCallback?, obj: Any?) {
            // Forwards to the open method so subclasses can change how commands are handled.
            handleBridgeCallBack(code, portalCallback, obj)
        }
    }

    open fun handleBridgeCallBack(code: String, portalCallback: PortalCallback?, obj: Any?) {
        // "close" allows state loss, so it also works after the state has been saved; "finish"
        // dismisses and then ends the whole process; "open" and any other code do nothing here.
        when (code) {
            "close" -> {
                dismissAllowingStateLoss()
            }
            "finish" -> {
                dismiss()
                //退出程序
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(0)
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webView = view!!.findViewById<WebView>(R.id.dialog_web)
        val context = context!!

        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        // A scale of 0 leaves the initial zoom to the WebView, which works with the wide viewport
        // and overview mode set below.
        webView.setInitialScale(0)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        // 开启WebStorge

        // 开启 DOM storage API 功能
        webView.settings.setDomStorageEnabled(true)

        val webSettings = webView.settings
        // 开启 JavaScript 支持
        webView.settings.javaScriptEnabled = true
        // 自适应屏幕
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        //确保H5能使用应用的User-Agent信息
        val userAgent = webSettings.userAgentString
        val sb = StringBuilder()
        // The default agent is kept and the app token is added after a space, so the page sees
        // both.
        sb.append(userAgent).append(" Xinte/1.0.0")
        webSettings.userAgentString = sb.toString()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, this controls how mixed HTTP and HTTPS content is handled on
            // secure pages.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed at 100 so the system font size does not scale the page text.
            webSettings.textZoom = 100
        }


        //移除没用的老版本 JS 接口防攻击
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        // Page scripts reach XinteMetaJsInterface as window.appmeta.
        webView.addJavascriptInterface(XinteMetaJsInterface(context), "appmeta")

        webView.webViewClient = object : WebViewClient() {
            //在页面加载开始时调用
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every navigation, including a retry's reload, marks the page as loading again.
                status = STATE_WEBVIEW_LOADING
            }

            //在页面加载结束时调用
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Each finished page leaves no back history in the WebView, and its cache is
                // cleared, disk files included.
                view.clearHistory()
                view.clearCache(true)
                doAfterFinished()
            }

            private fun doAfterFinished() {
                //延迟200ms执行，防止部分显示异常
                this@WebDialogFragment.view!!.findViewById<WebView>(R.id.dialog_web)?.postDelayed(Runnable {
                    if (this@WebDialogFragment?.status == STATE_WEBVIEW_LOADING) {
                        this@WebDialogFragment?.status = STATE_WEBVIEW_DONE
                    }
                }, 200)

            }

            //API24以前使用，加载的url地址，如果要终止加载该地址return true;正常进行加载则return false
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Only http and https URLs count as network URLs; any other scheme is handed to
                // dispatchDeeplink, and returning true stops the WebView from loading it.
                if (!URLUtil.isNetworkUrl(url)) {
                    val uri = Uri.parse(url)
                    dispatchDeeplink(uri)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (!URLUtil.isNetworkUrl(url)) {
                    val uri = request.getUrl()
                    dispatchDeeplink(uri)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            //网络加载错误的回调，比如百度的404页面或者取消网络连接
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Below API 23 only this callback starts a retry; on later versions the
                // request-based overload does, so one error is not counted twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) retry()
            }

            //网络加载错误的回调，比如百度的404页面或者取消网络连接
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Counts errors from any request, not only the main frame, so two failing
                // subresources can use up the retry budget.
                retry()
            }

            //网络加载错误的回调，比如网络请求的时候服务器返回了404/500错误时会回调该方法
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only main-frame HTTP errors count, so a failing image or script does not reload
                // the page.
                if (request.isForMainFrame) retry()
            }


            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The page waits on WebviewSSLDialog, which receives the handler and cancels the
                // load. super is not called, so the default cancel does not happen here. With no
                // context the handler is never answered.
                this@WebDialogFragment.context?.let {
                    WebviewSSLDialog.showDialog(it, handler)
                }
            }
        }

        // Built before startloadUrl, so wormHole is already set when the callback has output to
        // encode.
        wormHole = buildWormhole()

        startloadUrl()
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateDialog, so MATCH_PARENT here replaces the WRAP_CONTENT height set
        // there and the dialog fills the screen.
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        val dialog = dialog
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(width, height)
    }

    protected open fun buildWormhole(): Wormhole {
        val activity = activity
        val wormhole: Wormhole
        if (activity is XinteActivity) {
            // Only a XinteActivity host registers the three commands routed to webCallback; any
            // other host gets a bridge that only posts results.
            wormhole = Wormhole.Builder()
                    .withCallback(wormHoleCallback)
                    .handle(activity, "close", webCallback)
                    .handle(activity, "open", webCallback)
                    .handle(activity, "finish", webCallback)
                    .build()
        } else {
            wormhole = Wormhole.Builder()
                    .withCallback(wormHoleCallback)
                    .build()
        }

        return wormhole
    }

    override fun onResume() {

        super.onResume()
        // Keeps the WebView's own pause state in step with the fragment.
        view!!.findViewById<WebView>(R.id.dialog_web)?.onResume()
    }

    override fun onPause() {

        super.onPause()
        view!!.findViewById<WebView>(R.id.dialog_web)?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still attached during onDestroyView, so the WebView can be destroyed here to
        // release its resources.
        view!!.findViewById<WebView>(R.id.dialog_web)?.destroy()
    }

    open fun canFinish(): Boolean {
        // true makes the dialog cancelable with back and outside taps (see onCreateDialog);
        // subclasses can return false.
        return true
    }

    /**
     * Load errors and main-frame HTTP errors land here, each once. With LIMIT_RETRY =
     * 2 the page is reloaded at most twice, each time 300 ms later. The third error dismisses the
     * dialog.
     */
    fun retry() {
        if (retryCount < LIMIT_RETRY) {
            retryCount++
            status = STATE_WEBVIEW_ERROR
            // Status stays ERROR during the 300 ms wait; the runnable returns without reloading if
            // the view is gone, for example after a dismiss.
            view!!.findViewById<WebView>(R.id.dialog_web)?.postDelayed(Runnable {
                view?.findViewById<WebView>(R.id.dialog_web)?.reload() ?: return@Runnable
                status = STATE_WEBVIEW_LOADING
            }, DELAY_RETRY.toLong())
        } else {
            status = STATE_WEBVIEW_ERROR
            dismiss()
        }
    }

    fun dispatchDeeplink(uri: Uri) {
        activity?.let {
            // With no activity nothing happens; the lambda passes the URI as a string to the
            // wormhole, and dispatchDeepLink decides when it runs.
            it.dispatchDeepLink(uri) {
                wormHole?.dispatch(uri.toString())
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is set, so it is done here while the
        // dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 2.根据需求设置window属性
        dialog.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Sets the window animation to the DialogAnimationOnlyIn style.
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationOnlyIn
        // 3.将属性设置给window
        dialog.window?.attributes = dialog.window?.attributes
        // 4.点击返回键和空白区域是否可以关闭界面
        this.setCancelable(canFinish())
        return dialog
    }

    /**
     * Called once from onViewCreated with the dialog_web_control container; the default adds
     * nothing.
     */
    open fun addControlView(view: FrameLayout) {

    }
}
