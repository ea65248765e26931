/*
 * Reuses the address search screen to store one common address. The pick arrives in postCallBack,
 * which builds the address from the coordinates, pickedAddress and the place name. It saves the
 * address locally first and then sends it to the server without waiting for the answer.
 * postCallBack always finishes the activity; only a real pick sets RESULT_OK, and that result is
 * what makes the calling search screen refresh its rows.
 */
package com.bridevo.mocar.search.activity

import android.os.Bundle
import android.view.View
import com.bridevo.mocar.R
import com.bridevo.mocar.data.PoiLocationModel
import com.bridevo.mocar.model.data.CommonlyAddress
import com.bridevo.mocar.net.old_api.MiscApi
import com.bridevo.utils.PreferencesManager
import com.zallerex.common.model.asynchttp.TextHttpResponseHandler
import okhttp3.Headers
import timber.log.Timber

/**
 * Sets the home (extra "position" 1) or company (2) address through the address search: the
 * picked place is stored in PreferencesManager and sent to the server, and the result is RESULT_OK.
 */
class CommonlyAddressSettingActivity : ActionSearchActivity() {

    /**
     * Read lazily from the intent; a missing extra means 1, the home address.
     */
    private val position by lazy { intent.getIntExtra("position", 1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate has set the visibility from the intent, so this screen
        // never offers the common addresses.
        findViewById<View>(R.id.search_common_address).visibility = View.GONE
    }

    override fun getHideString(): String =
            " " + getString(if (position == 1) R.string.ridehailing_search_home else R.string.ridehailing_search_job)

    override fun postCallBack(model: PoiLocationModel?, place: String?) {
        if (model != null && place != null) {
            // The content falls back to an empty string when the pick carried no address line.
            val address = CommonlyAddress(model.latitude, model.longitude, pickedAddress ?: "", position, place)
            PreferencesManager.getInstance().setAddress(address)
            // The local copy is already saved, so a failed upload only logs a warning and the
            // screen still returns RESULT_OK.
            MiscApi.updateCommonlyAddress(address.title, address.content, position, address.lat, address.lng,
                    object : TextHttpResponseHandler() {
                        override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {}
                        override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                            Timber.w(throwable, "address %d not saved on the server", position)
                        }
                    })
            setResult(RESULT_OK)
        }
        finish()
    }
}
