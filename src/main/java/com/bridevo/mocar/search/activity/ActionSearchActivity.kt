/*
 * Drives an address picker. onCreate wires the common-address rows, the cancel button, the result
 * list and the input box, and fills the list from stored history. Every text change and every
 * editor action goes through search, whose asynchronous listener hands its results to show. A list
 * tap goes through pick, which records the item with saveHistory before handing it on to
 * postCallBack. History is one JSON array string in the private "search_history" preferences,
 * under the key that getAssetKey returns.
 */
package com.bridevo.mocar.search.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.app.XinteActivity
import com.bridevo.mocar.data.PoiLocationModel
import com.bridevo.mocar.data.PoiSearchSugItem
import com.bridevo.mocar.location.locationProvider
import com.bridevo.mocar.map.ImplementationType
import com.bridevo.mocar.model.data.CommonlyAddress
import com.bridevo.mocar.passport.PoiSearchManager
import com.bridevo.mocar.search.ERRORNO
import com.bridevo.mocar.search.MidGeoSearcher
import com.bridevo.mocar.search.OnGetPoiSearchResultListener
import com.bridevo.mocar.search.OnGetSuggestionResultListener
import com.bridevo.mocar.search.adapter.PoiSearchSugAdapter
import com.bridevo.mocar.util.LatLng
import com.bridevo.utils.PreferencesManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Address search screen. Typing asks the map web service for suggestions, the keyboard's search
 * action for places (both in the current city); an empty box lists earlier picks, kept under
 * getAssetKey(). The home and company rows pick the saved address, or open its setting when none
 * is saved. A pick reaches postCallBack; cancel does too, with nulls.
 */
abstract class ActionSearchActivity : XinteActivity() {

    /**
     * Public and set in onCreate, so subclasses can fill the first and second address rows;
     * reading them before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var firstimagestar: ImageView
    lateinit var firsttitle: TextView
    lateinit var firstcontent: TextView
    lateinit var secondimagestar: ImageView
    lateinit var secondtitle: TextView
    lateinit var secondcontent: TextView
    private lateinit var input: EditText
    private lateinit var adapter: PoiSearchSugAdapter

    /**
     * The address line of the last pick, set before postCallBack.
     */
    protected var pickedAddress: String? = null

    /**
     * A subclass that returns a different key gets a separate history list.
     */
    open fun getAssetKey(): String = "ActionSearchActivity.history"

    /**
     * When true, onCreate asks locationProvider for a new fix; search needs a location, and
     * without one every query falls back to history.
     */
    open fun isNeedLocation(): Boolean = false

    /**
     * A pick arrives as coordinates plus its name (keyword or saved title), with pickedAddress
     * already set; cancel arrives as two nulls.
     */
    abstract fun postCallBack(model: PoiLocationModel?, place: String?)

    abstract fun getHideString(): String

    /**
     * Called when a setting screen returns RESULT_OK, so a subclass can refresh its rows from the
     * newly saved address.
     */
    open fun resetFirstAddress() {}

    open fun resetSecondAddress() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.action_search_activity)
        firstimagestar = findViewById(R.id.firstimagestar)
        firsttitle = findViewById(R.id.firsttitle)
        firstcontent = findViewById(R.id.firstcontent)
        secondimagestar = findViewById(R.id.secondimagestar)
        secondtitle = findViewById(R.id.secondtitle)
        secondcontent = findViewById(R.id.secondcontent)
        if (isNeedLocation()) locationProvider.requestNew()
        // The extra defaults to true, so the common-address block shows unless the caller passes
        // false.
        findViewById<View>(R.id.search_common_address).visibility =
                if (intent.getBooleanExtra("showNormalAdr", true)) View.VISIBLE else View.GONE
        // The saved address is read at click time, so a value saved meanwhile is picked up;
        // position 1 or 2 also becomes the request code.
        findViewById<View>(R.id.first_address).setOnClickListener { pickCommonAddress(PreferencesManager.getInstance().firstAddress, 1) }
        findViewById<View>(R.id.second_address).setOnClickListener { pickCommonAddress(PreferencesManager.getInstance().secondAddress, 2) }
        findViewById<View>(R.id.search_cancel).setOnClickListener { postCallBack(null, null) }
        adapter = PoiSearchSugAdapter(this)
        // The list opens on the same history that an empty box shows.
        adapter.setItems(history())
        findViewById<ListView>(R.id.search_list).also {
            it.adapter = adapter
            it.setOnItemClickListener { _, _, position, _ -> pick(adapter.getItem(position)) }
        }
        input = findViewById(R.id.search_input)
        input.hint = getHideString()
        // Every edit, including setText from code, sends a suggestion query.
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = search(s.toString(), false)
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Returning true consumes every action id, so the keyboard's own handling never runs.
        input.setOnEditorActionListener { v, _, _ -> search(v.text.toString(), true); true }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK refreshes both rows, whichever setting screen returned it.
        if (resultCode == RESULT_OK) {
            resetFirstAddress()
            resetSecondAddress()
        }
    }

    private fun search(keyword: String, places: Boolean) {
        // Blank text or no known location shows history instead of querying; the keyword is still
        // passed so that show checks it against the box.
        val location = locationProvider.location.get()
        if (keyword.isBlank() || location == null) {
            show(keyword, history())
            return
        }
        // The city is derived from the location by the Tencent-backed searcher and limits both
        // kinds of query.
        val city = MidGeoSearcher.create(ImplementationType.TENCENT).geoAssist(location)
        if (places) {
            // A null result or any error code maps to an empty list, which clears the shown items;
            // each hit keeps its location, name and address.
            PoiSearchManager.getInstance().startPoiSearch(keyword, city, OnGetPoiSearchResultListener { result ->
                show(keyword, result?.takeIf { it.error == ERRORNO.NO_ERROR }?.allPoi.orEmpty()
                        .map { PoiSearchSugItem(it.location, it.name, it.address) })
            })
        } else {
            // A suggestion's key becomes the item keyword, so picking it reports the key as the
            // place.
            PoiSearchManager.getInstance().startPoiSugSearch(keyword, city, OnGetSuggestionResultListener { result ->
                show(keyword, result?.takeIf { it.error == ERRORNO.NO_ERROR }?.allSuggestions.orEmpty()
                        .map { PoiSearchSugItem(it.location, it.key, it.address) })
            })
        }
    }

    /**
     * Results for a keyword the box no longer holds are dropped.
     */
    private fun show(keyword: String, items: List<PoiSearchSugItem>) {
        // Results are also dropped while the activity is finishing. Example: typing "ab" and then
        // "abc" sends two queries; if the "ab" answer arrives last, it fails this check and the
        // "abc" list stays.
        if (isFinishing || keyword != input.text.toString()) return
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    private fun pick(item: PoiSearchSugItem) {
        // Items without a location are ignored: nothing is saved and postCallBack does not run.
        val location = item.location ?: return
        saveHistory(item)
        // pickedAddress must be set before postCallBack, because subclasses read it there.
        pickedAddress = item.address
        postCallBack(PoiLocationModel(location.latitude, location.longitude), item.keyword)
    }

    private fun pickCommonAddress(address: CommonlyAddress?, position: Int) {
        if (address != null) {
            pickedAddress = address.content
            postCallBack(PoiLocationModel(address.lat, address.lng), address.title)
        } else {
            // With no saved address, opens the setting screen with the position as its request
            // code; onActivityResult then refreshes the rows on RESULT_OK.
            startActivityForResult(Intent(this, CommonlyAddressSettingActivity::class.java).putExtra("position", position), position)
        }
    }

    private fun history(): List<PoiSearchSugItem> {
        // A missing key reads as "[]", which gives an empty list; a malformed string, or an entry
        // without keyword, lat or lng, throws JSONException.
        val array = JSONArray(getSharedPreferences("search_history", Context.MODE_PRIVATE).getString(getAssetKey(), "[]"))
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            PoiSearchSugItem(PoiSearchSugItem.SugItemType.HISTORY, it.getString("keyword"), it.optString("address"))
                    .apply { location = LatLng(it.getDouble("lat"), it.getDouble("lng")) }
        }
    }

    /**
     * Keeps the ten latest picks, newest first, one per keyword.
     */
    private fun saveHistory(item: PoiSearchSugItem) {
        // Example: history [A, B, C] with B picked again becomes [B, A, C]; an eleventh distinct
        // keyword pushes out the oldest entry.
        val items = (listOf(item) + history().filter { it.keyword != item.keyword }).take(10)
        val array = JSONArray(items.map {
            // A null address is stored as an empty string, and history reads it back through
            // optString.
            JSONObject().put("keyword", it.keyword).put("address", it.address ?: "")
                    .put("lat", it.location.latitude).put("lng", it.location.longitude)
        })
        getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString(getAssetKey(), array.toString()).apply()
    }
}
