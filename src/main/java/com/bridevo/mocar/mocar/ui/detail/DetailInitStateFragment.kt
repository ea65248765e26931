/*
 * Ties a shared MocarDetailViewModel's start and stop to this fragment's visible lifetime and
 * shows a blocking progress dialog while it runs.
 */
package com.bridevo.mocar.mocar.ui.detail

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.bridevo.mocar.mocar.ui.detail.base.DetailBaseFragment
import com.bridevo.mocar.mocar.viewModel.MocarDetailViewModel

class DetailInitStateFragment: DetailBaseFragment() {

    private lateinit var viewModel: MocarDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other fragments in the same activity share this view model
        // instance.
        viewModel = ViewModelProviders.of(activity!!).get(MocarDetailViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
        callback?.blockingProgressDialog()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stop()
        callback?.dismissProgressDialog()
    }
}
