/*
 * Lets the user pick a start or end address. Static searchLocation overloads put the mode and an
 * optional asset key into the intent and keep the caller's listener in a companion field. onCreate
 * reads those extras before the inherited search setup runs, then fills the two saved-address rows
 * from preferences. postCallBack hands a non-null model and place to the stored listener, clears
 * it, and always finishes the screen.
 */
package com.bridevo.mocar.search.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bridevo.mocar.R
import com.bridevo.mocar.data.PoiLocationModel
import com.bridevo.mocar.model.data.CommonlyAddress
import com.bridevo.utils.PreferencesManager

/**
 * Description:针对出发地和目的地的界面，有数据的情况下需要显示
 */
class AddressSearchActivity : ActionSearchActivity() {

    interface OnSearchResultListener {
        fun onSearchResult(position: PoiLocationModel, place: String)
    }

    companion object {
        /**
         * Held statically, so only the latest launch's listener is kept: each overload overwrites
         * it and postCallBack clears it after a delivery.
         */
        var searchListener: OnSearchResultListener? = null

        /**
         * A null activity makes this a no-op and leaves the previously stored listener in place.
         */
        fun searchLocation(activity: Activity?, isStart: Boolean, listener: OnSearchResultListener) {
            if (activity != null) {
                searchListener = listener
                val intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                //添加判断是否是用户动作触发的唤起
                intent.putExtra("isUserAction", false)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0)
            }

        }

        fun searchLocation(activity: Activity?, isStart: Boolean, actionView: View, listener: OnSearchResultListener) {
            if (activity != null) {
                searchListener = listener
                val intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                //添加判断是否是用户动作触发的唤起
                intent.putExtra("isUserAction", false)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0)
            }
        }

        /**
         * Unlike the first overloads, this one and the next pass assetKey and set no isUserAction
         * extra; only this one passes showNormalAdr.
         */
        fun searchLocation(activity: Activity?, isStart: Boolean, showNormalAdr: Boolean, assetKey: String, listener: OnSearchResultListener){
            if (activity != null) {
                searchListener = listener
                val intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                intent.putExtra("assetKey", assetKey)
                intent.putExtra("showNormalAdr", showNormalAdr)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0)
            }
        }

        fun searchLocation(activity: Activity?, isStart: Boolean, assetKey: String, listener: OnSearchResultListener){
            if (activity != null) {
                searchListener = listener
                val intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                intent.putExtra("assetKey", assetKey)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0)
            }
        }

        /**
         * With only a Context, no pending transition is applied, since overridePendingTransition
         * belongs to Activity.
         */
        fun searchLocation(context: Context?, isStart: Boolean, listener: OnSearchResultListener) {
            if (context != null) {
                searchListener = listener
                val intent = Intent(context, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                //添加判断是否是用户动作触发的唤起
                intent.putExtra("isUserAction", false)
                context.startActivity(intent)

            }

        }
    }

    var isStartPoint = true
    /**
     * Stays empty when no assetKey extra is passed, and getAssetKey then defers to the base class.
     */
    var placeKey = ""

    /**
     * For example, an assetKey extra of "k1" returns "k1", while an absent or empty one returns
     * super.getAssetKey().
     */
    override fun getAssetKey(): String {
        return if (!TextUtils.isEmpty(placeKey)) {
            placeKey
        }else{
            super.getAssetKey()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are read before super.onCreate, so these overrides already hold the intent
        // values if the base class calls them during creation. A missing isStart means a
        // start-point search.
        isStartPoint = intent?.getBooleanExtra("isStart", true)!!
        if (intent != null && intent.hasExtra("assetKey")) {
            // A present but null extra still leaves placeKey as the empty string.
            placeKey = intent?.getStringExtra("assetKey") ?: ""
        }
        super.onCreate(savedInstanceState)
        firstimagestar.setImageResource(R.drawable.address_home_selector)
        secondimagestar.setImageResource(R.drawable.address_company_selector)
        resetFirstAddress()
        resetSecondAddress()
    }

    override fun isNeedLocation(): Boolean {
        // The trailing && false makes this false for both start and end searches.
        return isStartPoint && false
    }

    override fun postCallBack(model: PoiLocationModel?, place: String?) {
        // A null model or place skips the listener and keeps it stored, but finish still runs.
        if (model != null && place != null) {
            searchListener?.onSearchResult(model, place)
            // Clearing stops a later result from reaching the listener of an earlier launch.
            searchListener = null
        }
        finish()
    }

    override fun getHideString(): String {
        // A single leading space is prepended to the start or end hint.
        return if (isStartPoint) {
            " " + getString(R.string.ridehailing_search_start_title_hind)
        } else {
            " " + getString(R.string.ridehailing_search_end_title_hind)
        }
    }

    override fun resetFirstAddress() {
       // apply returns its non-null receiver, so the elvis branch runs only when no first address
       // is saved. A null or empty content or title is shown as empty text.
       PreferencesManager.getInstance().firstAddress?.apply {
           firstcontent.text = if(TextUtils.isEmpty(content)) "" else content
           firsttitle.text = if(TextUtils.isEmpty(title)) "" else title
           firstimagestar.isSelected = true
           firsttitle.setTextColor(Color.parseColor("#191D21"))
       } ?: {
           firsttitle.text = getString(R.string.ridehailing_search_home)
           firstcontent.text = getString(R.string.ridehailing_search_set)
           firstimagestar.isSelected=false//恢复之前的状态
           firsttitle.setTextColor(Color.parseColor("#999BA1"))
       }()

    }

    override fun resetSecondAddress() {
        // Mirrors resetFirstAddress for the second saved address and its own placeholder strings.
        PreferencesManager.getInstance().secondAddress?.apply {
            secondcontent.text = if(TextUtils.isEmpty(content)) "" else content
            secondtitle.text = if(TextUtils.isEmpty(title)) "" else title
            secondimagestar.isSelected = true
            secondtitle.setTextColor(Color.parseColor("#191D21"))
        } ?: {
            secondtitle.text = getString(R.string.ridehailing_search_job)
            secondcontent.text = getString(R.string.ridehailing_search_set)
            secondimagestar.isSelected=false//恢复之前的状态
            secondtitle.setTextColor(Color.parseColor("#999BA1"))
        }()
    }
}
