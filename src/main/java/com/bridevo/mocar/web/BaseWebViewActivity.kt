/*
 * A page runs first through inflateView, which parses the intent into wit, lets the subclass
 * create the web view, and stacks an optional toolbar above it. onCreate then registers the view
 * and chrome clients, builds the wormhole and loads the URL. URLs the web view overrides become
 * deep links, handed to dispatchDeepLink with a lambda that passes them to wormhole.dispatch.
 * Portal results come back through callBack, which keeps each pending PortalCallback in a field
 * until a menu click, back press, login result or photo result answers it. Replies reach the page
 * as JavaScript calling window.xinteCallbacks with the callback id.
 */
package com.bridevo.mocar.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.ToolbarConfig
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.app.defaultToolbarConfig
import com.bridevo.mocar.bridge.CameraMode
import com.bridevo.mocar.bridge.Wormhole
import com.bridevo.mocar.bridge.callback.PortalCallback
import com.bridevo.mocar.bridge.callback.WebPayListener
import com.bridevo.mocar.bridge.callback.WormHoleCallback
import com.bridevo.mocar.bridge.input.AddMenuHandlerInput
import com.bridevo.mocar.bridge.input.PortalOutput
import com.bridevo.mocar.bridge.porthandler.LoginPortHandler
import com.bridevo.mocar.bridge.porthandler.PayPortalHandler
import com.bridevo.mocar.bridge.urlintercept.UrlIntercept
import com.bridevo.mocar.bridge.urlintercept.XinteUrlIntercept
import com.bridevo.mocar.linkdispatch.dispatchDeepLink
import com.bridevo.mocar.linkdispatch.dispatchLink
import com.bridevo.mocar.pay.util.PayManager
import java.io.ByteArrayOutputStream

/**
 * Hosts one H5 page: title bar, back handling, the `xinte://bridge/...` portals and the photo
 * permission hooks of its dispatcher. Subclasses supply the web view in [initWebView].
 */
abstract class BaseWebViewActivity : XinteActivity(), IViewClient, IChromeClientListner, WebCallback,
        WebPayListener, PayManager.IWXPayResultListener {

    companion object {
        /**
         * Id of the single menu entry the page can add, matched in onOptionsItemSelected.
         */
        private const val MENU_ID = 0x7e01
        /**
         * Album and camera share this request code, so onActivityResult handles both the same way.
         */
        private const val REQUEST_CODE_PHOTO = 3

        /**
         * Opens the page in the app's web activity (the `xinte://home/web` filter).
         */
        fun newIntent(title: String?, url: String): Intent = WebViewIntent.raw(url, title)

        /** Portals a page in this activity can call. */
        private val PORTALS = arrayOf("env.user", "env.location", "env.platform", "env.all", "close", "finish",
                "open", "login", "logout", "clipboard", "response", "photo", "listen.navi", "menu.add", "menu.remove", "pay")
    }

    /**
     * Null until a subclass calls setWebView; reading webView before then fails with a null
     * pointer exception.
     */
    private var mWebView: BaseWebView? = null

    val webView: BaseWebView
        get() = mWebView!!

    val context: Context
        get() = this

    /**
     * Filled by parseIntent; the null-safe reads below treat a missing wit like default values.
     */
    var wit: WebViewIntent? = null

    protected lateinit var wormhole: Wormhole

    /**
     * Created only when the intent asks for interception; otherwise the page hooks and back
     * handling skip it.
     */
    private var urlIntercept: UrlIntercept? = null
    private var menuInput: AddMenuHandlerInput? = null
    /**
     * Pending portal callbacks, each kept until the event it waits for; photoCallback also gates
     * whether a picker may start.
     */
    private var menuCallback: PortalCallback? = null
    private var naviCallback: PortalCallback? = null
    private var loginCallback: PortalCallback? = null
    private var photoCallback: PortalCallback? = null
    /**
     * 0 when no mode was given; 2 opens the album, 3 a chooser of camera and album, and any other
     * value the camera.
     */
    private var photoMode = 0
    /**
     * Page loaded once the payment result arrives; null leaves the current page in place.
     */
    private var payReturnUrl: String? = null

    abstract fun initWebView(): BaseWebView

    fun setWebView(webView: BaseWebView) {
        mWebView = webView
    }

    /**
     * Overrides that adjust wit must call super first, since this assignment replaces wit.
     */
    open fun parseIntent(intent: Intent?) {
        wit = WebViewIntent.fromIntent(intent)
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        parseIntent(intent)
        // The returned view is not stored here; mWebView is set only through setWebView, so
        // implementations must call it before webView is read below.
        initWebView()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        // Added only when disableTitle is not true; the toolbar takes the id R.id.toolbar.
        if (wit?.disableTitle != true) {
            val toolbar = Toolbar(this)
            toolbar.id = R.id.toolbar
            root.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Zero height with weight 1 lets the web view fill whatever space the toolbar leaves.
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    /**
     * Only an explicit false shows the close icon; null keeps the default configuration.
     */
    override fun getToolbarConfig(): ToolbarConfig =
            if (wit?.backIcOtherwiseCloseIc == false) ToolbarConfig(resources = R.drawable.common_ab_close_black) else defaultToolbarConfig

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        // The splash guard may have finished the activity before any view was made.
        if (mWebView == null) return
        // An empty title is skipped, which leaves room for the page's own title in
        // onReceivedTitle.
        wit?.title?.takeIf { it.isNotEmpty() }?.let { title = it }
        webView.registerViewClient(this)
        webView.registerChromeClient(this)
        // The retry reloads the intent URL, or an empty string when none was given.
        webView.registerUnavailableClick(View.OnClickListener { webView.startReload(wit?.url ?: "") })
        if (wit?.needIntercept == true) {
            urlIntercept = XinteUrlIntercept()
        }
        if (wit?.isOpenCache == false) {
            webView.setCacheMode(WebSettings.LOAD_NO_CACHE)
        }
        // Built before the first load, because link handling during loading calls
        // wormhole.dispatch, which would throw while the lateinit is unset.
        wormhole = buildWormhole()
        webView.startLoad(wit?.url)
    }

    protected open fun buildWormhole(): Wormhole {
        val builder = Wormhole.Builder().withCallback(object : WormHoleCallback {
            override fun call(callback: String, output: PortalOutput) {
                // Example: callback id 5 gives javascript:window.xinteCallbacks[5](...) with the
                // encoded output inside; the id is inserted as received.
                val js = "javascript:window.xinteCallbacks[$callback](${wormhole.transformer.encode(output)})"
                // Posted to the view's thread, and mWebView is read again when the post runs, so
                // nothing loads if it is null by then.
                webView.post { mWebView?.loadJsBridge(js) }
            }
        })
        // Registers each name in PORTALS, passing this activity as both the first and the last
        // argument.
        PORTALS.forEach { builder.handle(this, it, this) }
        return builder.build()
    }

    open fun dispatchDeeplink(uri: Uri) {
        dispatchDeepLink(uri) { wormhole.dispatch(it.toString()) }
    }

    /**
     * Both override paths route a URL the same way, and a null URL is ignored.
     */
    override fun shouldOverrideUrlRequestLoading(url: String?) {
        url?.let { dispatchDeeplink(Uri.parse(it)) }
    }

    override fun shouldOverrideUrlLoading(url: String?) {
        url?.let { dispatchDeeplink(Uri.parse(it)) }
    }

    /**
     * Page starts and history updates both keep the interceptor's current URL in step.
     */
    override fun onPageStarted(url: String?) {
        url?.let { urlIntercept?.setCurrentUrl(it) }
    }

    override fun onPageFinished(url: String?) {
        url?.let { urlIntercept?.onPageFinish(webView, it) }
    }

    override fun doUpdateVisitedHistory(url: String?) {
        url?.let { urlIntercept?.setCurrentUrl(it) }
    }

    override fun onReceivedTitle(chromeTitle: String?) {
        // A title given by the caller wins over the page's own.
        if (wit?.title.isNullOrEmpty() && chromeTitle != null) {
            title = chromeTitle
        }
    }

    override fun callBack(code: String, portalCallback: PortalCallback?, obj: Any?) {
        // For login, obj true answers at once; otherwise the callback waits for the login
        // activity's result. For listen.navi, obj true starts listening and any other value stops
        // it.
        when (code) {
            "close", "finish" -> finish()
            "login" -> if (obj == true) replyLogin(portalCallback) else loginCallback = portalCallback
            "menu.add" -> {
                // An input of the wrong type clears the menu input, so the rebuilt menu then shows
                // no entry.
                menuInput = obj as? AddMenuHandlerInput
                menuCallback = portalCallback
                invalidateOptionsMenu()
            }
            "menu.remove" -> {
                menuInput = null
                menuCallback = null
                invalidateOptionsMenu()
            }
            "listen.navi" -> naviCallback = if (obj == true) portalCallback else null
            "photo" -> {
                photoCallback = portalCallback
                photoMode = (obj as? CameraMode)?.mode ?: 0
                if (photoMode == 2) capturePhotoWithPermissionCheck() else openCameraWithPermissionCheck()
            }
            "pay" -> payReturnUrl = (obj as? PayPortalHandler.UrlPay)?.url
        }
    }

    private fun replyLogin(callback: PortalCallback?) {
        // Answers with JSON holding the current login state, whatever happened on the login
        // screen.
        callback?.callback(PortalOutput.Code.OK, "success", "{\"login\":${api.login.loggedIn()}}")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInput?.let {
            menu.add(Menu.NONE, MENU_ID, Menu.NONE, it.title ?: "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ID) {
            // An empty or missing link opens nothing, but the page is still told about the click.
            menuInput?.link?.takeIf { it.isNotEmpty() }?.let { dispatchLink(it, menuInput?.title ?: "") }
            menuCallback?.callback(PortalOutput.Code.OK, "click", null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // A page listening for navigation handles back itself.
        naviCallback?.let {
            it.callback(PortalOutput.Code.OK, "back", null)
            return
        }
        if (mWebView != null) {
            // The interceptor gets the next chance. The web history is used only when
            // backOtherwiseClose is true; otherwise the activity closes.
            if (urlIntercept?.onBackPressed(webView) == true) return
            if (wit?.backOtherwiseClose == true && webView.canGoBack() == true) {
                webView.goBack()
                return
            }
        }
        super.onBackPressed()
    }

    /** Album, once read access is granted. */
    open fun capturePhoto() {
        // Only a pending "photo" call starts a picker; codes shared with other dispatchers do not.
        if (photoCallback == null) return
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_CODE_PHOTO)
    }

    /** Camera (mode 1), or a choice of camera and album (mode 3), once granted. */
    open fun openCamera() {
        if (photoCallback == null) return
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Mode 3 offers album picking with the camera added as an extra choice.
        val intent = if (photoMode == 3)
            Intent.createChooser(Intent(Intent.ACTION_PICK).setType("image/*"), null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(capture))
        else capture
        startActivityForResult(intent, REQUEST_CODE_PHOTO)
    }

    /**
     * All three refusals answer the pending photo call with the same permission error and then
     * clear it.
     */
    open fun neverCapturePhoto() = replyPhoto(PortalOutput.Code.ERROR_PERMISSION_REQUIRED, "permission denied", null)

    open fun denyCapturePhoto() = replyPhoto(PortalOutput.Code.ERROR_PERMISSION_REQUIRED, "permission denied", null)

    open fun denyCamera() = replyPhoto(PortalOutput.Code.ERROR_PERMISSION_REQUIRED, "permission denied", null)

    private fun replyPhoto(code: Int, msg: String, data: String?) {
        photoCallback?.callback(code, msg, data)
        // Clearing after the reply means each photo call is answered once, and later permission
        // hooks do nothing.
        photoCallback = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to the two-argument overload used by the permission dispatcher.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no web view, onCreate returned before building the wormhole, so reading it here
        // would throw.
        if (mWebView == null) return
        // The login request code is read from the registered login handler; when that handler is
        // missing or of another type, the comparison is with null and fails.
        if (requestCode == (wormhole.handler("login") as? LoginPortHandler)?.REQUEST_CODE_LOGIN) {
            replyLogin(loginCallback)
            loginCallback = null
        } else if (requestCode == REQUEST_CODE_PHOTO) {
            // A cancel and an unreadable result both reply ERROR_CANCELED.
            val image = if (resultCode == Activity.RESULT_OK) readImage(data) else null
            if (image == null) {
                replyPhoto(PortalOutput.Code.ERROR_CANCELED, "canceled", null)
            } else {
                // The page receives a data URI: the prefix followed by one unwrapped line of
                // Base64.
                replyPhoto(PortalOutput.Code.OK, "success", "data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP))
            }
        }
    }

    /** The picked image's bytes, or the camera's thumbnail as JPEG. */
    private fun readImage(data: Intent?): ByteArray? {
        // A content URI is read in full; if its stream cannot be opened, the result is null and
        // the thumbnail is not tried.
        data?.data?.let { uri ->
            return contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }
        // Without a URI, the camera's small preview bitmap in the data extra is compressed as JPEG
        // at quality 90.
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    override fun payCall(type: Int, succeed: Boolean, `object`: Any?) {
        // 3 is sent when a payment starts; anything after it ends the wait.
        if (type == 3 && succeed) blockingProgressDialog() else dismissProgressDialog()
    }

    /**
     * Loads the return URL whatever resultCode says.
     */
    override fun notifyPayResult(resultCode: Int) {
        dismissProgressDialog()
        payReturnUrl?.let { webView.startLoad(it) }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only when asked to and a view exists, preferring the current URL over the intent
        // URL.
        if (wit?.needReload == true && mWebView != null) {
            webView.startReload(webView.getUrl() ?: wit?.url ?: "")
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }

    override fun onPause() {
        // The web view pauses before the activity does and is destroyed before it.
        mWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mWebView?.destroy()
        super.onDestroy()
    }
}
