/*
 * Open base fragment that keeps its host MocarDetailActivity in callback only while attached, set
 * in onAttach and cleared in onDetach, and gives subclasses an overridable back-press hook that
 * returns false by default.
 */
package com.bridevo.mocar.mocar.ui.detail.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View

import com.bridevo.mocar.mocar.ui.MocarDetailActivity

open class DetailBaseFragment : Fragment(){

    var callback : MocarDetailActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // callback stays null when the host is any other kind of context.
        if(context is MocarDetailActivity){
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing here stops the fragment from keeping the activity after detach.
        callback = null
    }

    open fun onBackPressed() : Boolean = false

    /** The fragment's view; throws while there is none (support 28's Fragment has no requireView). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
