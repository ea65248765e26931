/*
 * Base application that runs channel setup when the main process is created and keeps a channel
 * number. modelApp casts the global androidApp to this type.
 */
package com.bridevo.mocar.app

import com.bridevo.mocar.lib.core.android.app.AndroidApplication
import com.bridevo.mocar.lib.core.android.app.androidApp

val modelApp by lazy {
    androidApp as ModelApplication
}

abstract class ModelApplication : AndroidApplication() {

    override fun onCreateMainProcess() {
        super.onCreateMainProcess()
        initUmengChannel()
    }

    var umengChannel = 1

    private fun initUmengChannel() {
    }

    val isOfficialChannel get() = umengChannel == 1

}
