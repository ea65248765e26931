/*
 * Hosts the login screen: it inflates a data-bound layout and implements the listener callbacks
 * that login content uses to report a successful login, toggle the loading overlay, show a notice
 * dialog and build the agreement text. The binding is a lateinit field assigned in inflateView and
 * read by onCreate and showProgress, so inflateView must run before either, or Kotlin throws on
 * the unset field. A successful login hides progress, confirms the login through api, asks
 * PassportManager for register progress, then closes the screen. The companion functions start
 * this activity, with or without a result code.
 */
package com.bridevo.mocar.passport.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.bridevo.mocar.R
import com.bridevo.mocar.api.api
import com.bridevo.mocar.app.ToolbarConfig
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.app.noShowTitleToolbarConfig
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.databinding.ActivityLoginBinding
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.mocar.lib.core.android.app.TitleAction
import com.bridevo.mocar.lib.core.android.view.statusBarHeight
import com.bridevo.mocar.lib.core.android.view.toast
import com.bridevo.mocar.passport.login.LoginFragmentListener
import com.bridevo.mocar.ui.theme.dialog.BaseAlertDialog
import com.bridevo.utils.PassportManager

class LoginActivity : XinteActivity(), LoginFragmentListener {
    // ViewDataBinding
    private lateinit var databinding: ActivityLoginBinding

    /**
     * Delegates to handleLoginFinalResult, which ends by finishing this activity.
     */
    override fun handleLoginResult(loginInfo: LoginInfo) {
        handleLoginFinalResult(loginInfo)
    }

    /**
     * Passes both arguments to the binding's loading view, so a null text goes through unchanged.
     */
    override fun showProgress(isShow: Boolean, progressText: String?) {
        databinding.loadingToastView.apply {
            setLoadingText(progressText)
            showLoading(isShow)
        }
    }

    override fun showVoiceVerifyCodeDialog() {
        // Builds an alert with a title, a message and a single positive action labelled with the
        // acknowledgement string.
        val dialog: BaseAlertDialog = alert(
            res.getString(R.string.zallerex_alert)!!,
            res.getString(R.string.zallerex_voice_verify_code_message)!!,
            positive = TitleAction(res.getString(R.string.zallerex_info_known_text)!!)
        )
    }

    // show protocol
    override fun getProtocol(isChina: Boolean): SpannableStringBuilder {
        // The result is the protocol text followed by the disclaimer, with each part colored
        // differently: a 10-char protocol string plus a space gives length 11 and a dark span over
        // 0..10, then a 5-char disclaimer gives length 16 and a light span over 11..16.
        return SpannableStringBuilder().apply {
            val protocolStr = getString(R.string.zallerex_login_agree_protocol)
            val disclaimer = getString(R.string.zallerex_disclaimer_title_new)
            val darkColor = resources.getColor(R.color.protocol_dark_color)
            val lightColor = resources.getColor(R.color.protocol_light_color)

            append("$protocolStr ")
            // The trailing space is left outside both spans.
            setSpan(
                ForegroundColorSpan(darkColor),
                0,
                protocolStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            append(disclaimer)
            // The start is counted back from the current end, so the span covers exactly the
            // disclaimer whatever the prefix length is.
            setSpan(
                ForegroundColorSpan(lightColor),
                this.length - disclaimer.length,
                this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun preCreateView(sis: Bundle?) {
        super.preCreateView(sis)
        window.decorView.apply {
            // OR-ing keeps the flags already set and adds stable layout, which sizes content as if
            // the system bars were visible.
            systemUiVisibility =
                systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        // With attachToParent false, the root is returned without being added to parent.
        databinding = ActivityLoginBinding.inflate(inflater, parent, false)
        return databinding.root
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        // on KitKat the content is pushed below the status bar by hand
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only API 19 and 20 reach here; the other three sides are set to 0.
            databinding.linearRootview.setPadding(
                0, statusBarHeight,
                0, 0
            )
        }

        // Skipped when there is no support action bar.
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's close icon, set in onCreate, is routed to the same back handling as
            // the system back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun handleLoginFinalResult(loginInfo: LoginInfo) {
        // Progress is hidden first so the overlay does not stay visible, and finish comes last
        // after the login is confirmed.
        showProgress(false, null)
        api.login.loginConfirm(true)
        PassportManager.getInstance().getRegisterProgress(this)
        finish()
    }

    private fun handleLoginFail() {
        showProgress(false, null)
        api.login.clearCachedLoginInfo()
        toast(R.string.zallerex_login_fail)
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }

    companion object {
        fun doLogin(context: Context?) {
            // A null context does nothing; a non-Activity context needs NEW_TASK to start an
            // activity.
            context?.let {
                val intent = Intent(context, LoginActivity::class.java)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }

        fun doLoginForResult(context: Activity?, code: Int) {
            context?.let {
                val intent = Intent(context, LoginActivity::class.java)
                // The result comes back to the caller's onActivityResult with this code; a null
                // caller does nothing.
                context.startActivityForResult(intent, code)
            }
        }
    }
}
