/*
 * Wraps a web engine in a FrameLayout that shows a progress bar and a network-unavailable view.
 * Subclasses choose the layout and set up the engine through the abstract members. Loads go
 * through startLoad or startReload: both do nothing when offline, and otherwise hide the
 * unavailable view. Progress reports arrive through onProgressChange, which animates the bar or,
 * when offline before completion, shows the unavailable view instead. The register methods store
 * listeners in protected fields or in the click handler.
 */
package com.bridevo.mocar.web

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Picture
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.bridevo.mocar.R
import com.bridevo.utils.Utility
import com.bridevo.utils.WebpageQueryHelper
import timber.log.Timber

/**
 * showProgress gives ObjectAnimator the property name "progress", which is resolved by reflection
 * to ProgressBar.setProgress.
 */
@SuppressLint("ObjectAnimatorBinding")
abstract class BaseWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : FrameLayout(context, attrs, defStyleAttr),
        IChromeClientProgressListener {

    /**
     * Read at click time, not at inflate time, so registerUnavailableClick still takes effect
     * after construction.
     */
    private var unavailableListener: View.OnClickListener? = null
    lateinit protected var mContext: Context
    lateinit protected var view: View
    private var unavailableView: View? = null
    private var progressBar: ProgressBar? = null

    /**
     * Wall-clock milliseconds recorded at the last START loading state.
     */
    protected var loadStartTime: Long = 0

    abstract fun initWebVieSetting()

    /**
     * initView runs first, so mContext, view and the child views exist before the subclass's setup
     * hook runs.
     */
    init {
        initView(context)
        initWebVieSetting()
    }

    /**
     * 初始化 view
     */
    fun initView(context: Context) {
        this.mContext = context
        // With this as root, the layout is attached to this FrameLayout, and the returned root is
        // this view itself.
        view = View.inflate(mContext, layoutId, this)
        // Either lookup is null if the layout lacks the id; every later use goes through a safe
        // call.
        unavailableView = view.findViewById(R.id.network_unavailable_view)
        // Forwards to whatever listener is registered when the click happens, and does nothing if
        // none is.
        unavailableView?.setOnClickListener { unavailableListener?.onClick(it) }
        progressBar = view.findViewById(R.id.webview_progress) as ProgressBar?
        setVerticalScrollBarEnabled(false)
        setHorizontalScrollBarEnabled(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    abstract fun setUrl(progressUrl: String?)

    abstract fun goBack()

    abstract fun canGoBack(): Boolean?

    abstract fun setCacheMode(cacheMode: Int)

    abstract fun loadJsBridge(bridge: String?);

    abstract fun loadUrl(url: String?)

    abstract fun reload(url: String?)

    /**
     * 获取布局 id
     */
    @get:LayoutRes
    protected abstract val layoutId: Int

    /**
     * 获取 webView
     */
    abstract fun getWebView(): View

    abstract fun setSupportZoom(support: Boolean)

    abstract fun setBuiltInZoomControls(support: Boolean?)

    abstract fun getBuiltInZoomControls(): Boolean?

    abstract fun setDisplayZoomControls(support: Boolean?)

    abstract fun getDisplayZoomControls(): Boolean?

    abstract fun setAllowFileAccess(allowFile: Boolean?)

    abstract fun getAllowFileAccess(): Boolean?

    abstract fun capturePicture(): Picture?

    abstract val testResult: TestResult

    abstract fun clearHistory()

    abstract fun getUrl(): String?

    abstract fun onResume()

    abstract fun onPause()

    abstract fun destroy()

    abstract fun onDestroy()

    override fun onProgressChange(value: Int) {
        showProgress(value)
    }

    /**
     * Null, or any value other than the two LoadingType constants, changes nothing.
     */
    protected fun changeLoadingState(type: Int?) {
        when (type) {
            IViewClient.LoadingType.START -> {
                // Reset to 0 so the animation in showProgress starts from an empty bar on each new
                // load.
                progressBar?.progress = 0
                progressBar?.visibility = VISIBLE
                loadStartTime = System.currentTimeMillis()
            }
            IViewClient.LoadingType.END -> {
                val timeSpend = System.currentTimeMillis() - loadStartTime
                progressBar?.visibility = GONE
            }
        }
    }

    /**
     * When offline, nothing is loaded and the unavailable view keeps its current visibility.
     */
    fun startLoad(progressUrl: String?) {
        if (!Utility.isNetworkConnected(mContext)) {
            return
        }
        var url = progressUrl
        // Query parameters are appended only to a non-empty URL; null or "" goes to loadUrl
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            url = WebpageQueryHelper.append(url, 1, 0, 4)
        }
        Timber.d(" webview url %s", url)
        loadUrl(url)
        unavailableView?.visibility = GONE
    }

    protected var iViewClient: IViewClient? = null
    protected var iChromeClientListner: IChromeClientListner? = null

    /**
     * For example, 40 animates the bar from its current value to 40 over 120 ms, and 100 hides the
     * bar. Below 100 while offline, the animation still starts, but the bar is then hidden and the
     * unavailable view is shown.
     */
    protected fun showProgress(newProgress: Int) {
        if (newProgress != 100) {
            ObjectAnimator.ofInt(progressBar, "progress", newProgress).apply {
                duration = 120
                interpolator = DecelerateInterpolator()
                start()
            }
        } else {
            progressBar?.visibility = GONE
        }
        if (100 != newProgress && !Utility.isNetworkConnected(mContext)) {
            unavailableView?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * 刷新 webPage
     *
     * @param url 要刷新的地址
     */
    fun startReload(url: String) {
        // Same offline guard as startLoad; the unavailable view is hidden only when a reload is
        // actually issued.
        if (!Utility.isNetworkConnected(mContext)) {
            return
        }
        unavailableView?.visibility = GONE
        reload(url)
    }

    /**
     * 注册 viewClient
     *
     * @param viewClient [IViewClient]
     */
    fun registerViewClient(viewClient: IViewClient?) {
        iViewClient = viewClient
    }

    /**
     * 注册网络错误页点击事件
     *
     * @param listener the error page click listener
     */
    fun registerUnavailableClick(listener: View.OnClickListener?) {
        unavailableListener = listener
    }

    /**
     * 注册 chromeClient
     *
     * @param chromeClient [IChromeClientListner]
     */
    fun registerChromeClient(chromeClient: IChromeClientListner?) {
        iChromeClientListner = chromeClient
    }

    /**
     * Mutable holder of a type code and an extra string, exposed by subclasses through testResult.
     */
    data class TestResult(var type: Int?, var extra: String?)
}
