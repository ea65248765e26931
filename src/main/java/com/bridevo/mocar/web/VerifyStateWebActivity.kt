/*
 * Shows a verification status page and reports the received state back to the caller. parseIntent
 * picks the page from the type extra. The toolbar home button and back both return RESULT_OK with
 * that state and finish, and a matching deep link also sends a local broadcast.
 */
package com.bridevo.mocar.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import android.view.MenuItem

import com.bridevo.mocar.data.VerifyType

class VerifyStateWebActivity : AndroidWebActivity() {

    private var verifyState = ""

    companion object {
        /**
         * The "state" and "type" keys must match the ones read in parseIntent.
         */
        fun newIntent(context: Context, state: String, type: String): Intent {
            val intent = Intent()
            intent.putExtra("state", state)
            intent.putExtra("type", type)
            intent.setClass(context, VerifyStateWebActivity::class.java)
            return intent
        }

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> setResult()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        setResult()
    }

    /**
     * verifyState is set only from the launch intent, so the caller gets back the same state it
     * sent. Passing isFinish as false would set the result without closing the screen.
     */
    private fun setResult(isFinish: Boolean = true) {
        val intent = Intent()
        intent.putExtra("state", verifyState)
        setResult(RESULT_OK, intent)
        if (isFinish) {
            finish()
        }
    }

    /**
     * The parent handling runs first. Only a URI with scheme xinte and host home also sends the
     * com.zallerex.faceId broadcast, which reaches receivers in this process only.
     */
    override fun dispatchDeeplink(uri: Uri) {
        super.dispatchDeeplink(uri)
        // 发送广播
        if ("xinte" == uri.scheme && "home" == uri.host) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.zallerex.faceId"))
        }
    }

    override fun parseIntent(intent: Intent?) {
        super.parseIntent(intent)
        intent?.let {
            val state = it.getStringExtra("state")
            val type = it.getStringExtra("type")
            verifyState = state
            // ManualVerify loads a page without the state, while FaceVerify puts the state into
            // the URL. Any other type leaves the page URL unchanged.
            if (type == VerifyType.ManualVerify.value){
                wit?.url = WebPage.vertificationStateManual()
            }else if (type == VerifyType.FaceVerify.value){
                wit?.url = WebPage.vertificationState(state)
            }
        }
    }

}
