/*
 * Hosts the main screen: it inflates a data-bound layout, builds the drawer and home-button logic
 * in onCreate, and places the car map fragment only on first creation. A restored state skips that
 * step, which relies on the fragment manager keeping the existing fragment. Once config loading
 * finishes, a terms dialog may be shown through a single reused fragment. Back closes an open
 * drawer before any default handling runs.
 */
package com.bridevo.mocar

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.databinding.MainTabActivityBinding
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.mocar.ui.MocarIndexFragment
import com.bridevo.mocar.tos.NewTosShowListener
import com.bridevo.mocar.tos.ShowTosLogic
import com.bridevo.mocar.tos.TosDialogFragment
import com.bridevo.mocar.ui.theme.dialog.alertIDialog

class MainTabActivity: XinteActivity(false), ShowTosLogic {

    private lateinit var ui: MainTabActivityBinding
    private var webDialogFragment: TosDialogFragment? = null


    companion object {

        /**
         * Adds the deep-link extra only when the value is non-null and non-empty; otherwise the
         * intent carries no extra.
         */
        fun newIntent(weChatDeepLink: String?) = Intent(androidApp, MainTabActivity::class.java).apply {
            when{
                !weChatDeepLink.isNullOrEmpty() -> {
                    putExtra("weChatDeepLink", weChatDeepLink)
                }
            }
        }
    }

    private lateinit var drawerLogic: HomeDrawerLogic

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        // ORs in LAYOUT_STABLE so that any flags already set on the decor view are kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        ui = DataBindingUtil.inflate(inflater, R.layout.main_tab_activity, parent, false)
        return ui.getRoot()
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)

        drawerLogic = HomeDrawerLogic(this, ui.drawerLayout)
        val home = ui.home
        HomeNavigationButtonLogic(this, drawerLogic, home)
        // The car map fills the main area.
        if (sis == null) supportFragmentManager.beginTransaction().replace(R.id.mc_group, MocarIndexFragment()).commit()
        routeToDialogsAndPermissionChecksAndActivities()
    }

    private fun routeToDialogsAndPermissionChecksAndActivities() {

        tryShowTosDialogsWhenConfigLoadFinished(object : NewTosShowListener {
            override fun onShowDialog(url: String) {
                // Creates a new fragment when none exists or the current one is not in dialog
                // mode; otherwise the same instance is shown again.
                if (webDialogFragment == null || webDialogFragment?.showsDialog == false) {
                    webDialogFragment = TosDialogFragment.newInstance(url)
                }
                webDialogFragment?.let {
                    this@MainTabActivity.alertIDialog(it)
                }
            }
        })

    }


    override fun onBackPressed() {
        // Back closes an open drawer with animation and stops there; only when nothing was closed
        // does the default back handling run.
        if (!drawerLogic.openDrawer(false, animate = true)) {
            super.onBackPressed()
        }
    }

}
