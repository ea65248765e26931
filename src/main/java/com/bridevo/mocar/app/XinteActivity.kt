/*
 * Default app activity that requires a valid location and config, with login optional, and wires a
 * view with id toolbar as the action bar. Both setContentView overloads call initToolbar, so the
 * toolbar exists only after content is set. initToolbar stores the toolbar in mToolbar and applies
 * the ToolbarConfig from getToolbarConfig for the title, home spinner and up-indicator icon.
 */
package com.bridevo.mocar.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.bridevo.mocar.R

@SuppressLint("Registered")
open class XinteActivity @JvmOverloads constructor(requireLogin: Boolean = false) : XinteActivityBeforeSplash(true, requireLogin), XinteActionAndUiComponentProvider {

    override var isFragmentShow = false
    override val activity: XinteActivity
        get() = this
    open var mToolbar: Toolbar? = null

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
    }


    fun initToolbarAsActionBarByViewId() {
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.let {
            initToolbarAsActionBar(it)
        }
    }


    protected open fun checkOnSaveInstance(savedInstanceState: Bundle?) {
    }


    override fun setContentView(view: View?) {
        super.setContentView(view)
        initToolbar()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbar()
    }


    protected open fun initToolbar() {
        // Returns quietly when the layout has no Toolbar with id toolbar, leaving mToolbar
        // unchanged.
        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as? Toolbar ?: return
        with(toolbar) {
            mToolbar = toolbar
            val config = getToolbarConfig()
            initToolbarAsActionBar(toolbar, config.isShowTitle, config.isShowHomeSp)
            supportActionBar!!.setHomeAsUpIndicator(config.resources)
        }
    }

    /**
     * 子类重写这个方法可以自定义toolbar
     */
    protected open fun getToolbarConfig(): ToolbarConfig = defaultToolbarConfig
}
