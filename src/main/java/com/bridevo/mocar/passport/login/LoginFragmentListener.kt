/*
 * Callbacks that login content uses to report results to its host and drive the host's progress,
 * dialog and agreement-text UI.
 */
package com.bridevo.mocar.passport.login

import android.text.SpannableStringBuilder

import com.bridevo.mocar.data.LoginInfo

interface LoginFragmentListener {
    fun handleLoginResult(loginInfo: LoginInfo)

    fun showProgress(isShow: Boolean = true, progressText: String? = null)

    fun showVoiceVerifyCodeDialog()

    fun getProtocol(isChina: Boolean): SpannableStringBuilder
}
