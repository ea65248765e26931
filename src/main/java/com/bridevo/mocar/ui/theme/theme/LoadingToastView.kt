/*
 * Loading indicator whose children come from XML inflation. Once inflated, it gives the background
 * child a rounded translucent drawable, keeps the text view, and takes its default text from a
 * hosting XinteThemeActivity. Switching visibility shows and hides it.
 */
package com.bridevo.mocar.ui.theme.theme

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bridevo.mocar.lib.core.android.graphics.colorDrawableRounded
import com.bridevo.mocar.lib.core.android.graphics.withAlpha
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.ui.theme.R
import com.bridevo.mocar.ui.theme.app.XinteThemeActivity

/**
 * 加载进度提示控件
 */
class LoadingToastView : FrameLayout {

    private lateinit var loadingText: TextView

    constructor(context: Context) :super(context)
    constructor(context: Context, attrs: AttributeSet) :super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Skipped in the layout editor preview, so loadingText stays uninitialized there.
        if (!isInEditMode) {
            // Corner radius is 4dp rounded to whole pixels. Density 3.0 gives 12.5, truncated to
            // 12, and density 1.5 gives 6.
            findViewById<View>(R.id.background).setBackgroundDrawable(colorDrawableRounded(XinTeTheme.xinteBlack.withAlpha(0.85f), (4 * displayDensity + 0.5f).toInt()))
            loadingText = findViewById(R.id.loading_toast_text)
            (context as? XinteThemeActivity)?.apply {
                loadingText.text = blockingProgressDialogDefaultText
            }
        }
    }

    @Deprecated("Use blockingProgressDialog instead")
    fun startLoading() {
        visibility = View.VISIBLE
    }

    @Deprecated("Use blockingProgressDialog instead")
    fun stopLoading() {
        visibility = View.GONE
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) startLoading() else stopLoading()
    }

    /**
     * Calling either setter before onFinishInflate throws, because loadingText is lateinit.
     */
    fun setLoadingText(resId: Int) {
        loadingText.setText(resId)
    }

    fun setLoadingText(text: String?) {
        loadingText.text = text
    }

}
