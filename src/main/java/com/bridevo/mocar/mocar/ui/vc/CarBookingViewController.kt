/*
 * Renders the car booking bottom card for one parking lot. populateData resets the card from a
 * MocarParkingDetail; for a lot with cars it seeds each car type with its highest-battery car,
 * fills the type pager and shows the first type. Paging calls selectCarType, which refills the car
 * list and shows the car remembered for that type, and tapping a list row stores a new choice
 * through the CarListAdapter callback. The expanded property switches between the full car list
 * and the single selected-car row, hiding returenView while expanded; flings, row taps and
 * populateData drive it. Callers read the current choice back through the getters.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.content.ContextWrapper
import android.support.constraint.ConstraintLayout
import android.support.transition.ChangeBounds
import android.support.transition.TransitionManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.view.BaseTextView
import com.bridevo.mocar.lib.core.android.view.enlargeTouchArea
import com.bridevo.mocar.location.CoordinateType
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.mocar.data.MocarParkingCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingCarType
import com.bridevo.mocar.mocar.data.MocarParkingDetail
import com.bridevo.mocar.mocar.widget.DefaultTransition
import com.bridevo.mocar.mocar.widget.SwipeConstraintLayout
import com.bridevo.mocar.mocar.widget.yuan
import com.bridevo.mocar.ui.setTextInDinRegular
import com.bridevo.mocar.ui.setTextWithNumbersInDinRegular
import com.bridevo.mocar.web.BaseWebViewActivity
import com.bridevo.mocar.web.WebPage
import kotlin.math.abs
import kotlin.properties.Delegates

/**
 * Lets a SparseArray be read with bracket syntax; the body calls SparseArray.get, which yields
 * null for an absent key.
 */
private operator fun <E> SparseArray<E>.get(id: Int): E? {
    return get(id)
}

/**
 * Bracket assignment for a SparseArray; put replaces any value already stored under the key.
 */
private operator fun <E> SparseArray<E>.set(carTypeId: Int, value: E) {
    put(carTypeId, value)
}

/**
 * 预约用车 UI 渲染逻辑.
 */
class CarBookingViewController(val view: View, val returenView: View) : ContextWrapper(view.context) {

    /**
     * The remembered car for each carTypeId. It is kept while paging between types, so returning
     * to a type restores its choice; populateData clears and reseeds it for each new lot.
     */
    private var selectedCarOfCarType = SparseArray<MocarParkingCarInfo>()
    private val carTypeAdapter = CarTypeAdapter()
    /**
     * A tap in the list records the car for its type, then redraws the selected-car row and the
     * list's radio buttons.
     */
    private val carListAdapter = CarListAdapter { car, carType ->
        selectedCarOfCarType[carType.carTypeId] = car
        populateSelectedCar(car, carType)
    }
    /**
     * When true, the next assignment to expanded skips its ChangeBounds transition. Any assignment
     * clears it again, even one that leaves the value unchanged, so the flag never carries over to
     * a later change.
     */
    private var disableAnimationOnce = false
    /**
     * The last detail given to populateData, null included; the getters at the end read it.
     */
    var sharedData: MocarParkingDetail? = null

    init {
        view.findViewById<TextView>(R.id.textViewPriceDetailLink).enlargeTouchArea()
        // A downward fling (positive velocityY) collapses an expanded card, and an upward fling
        // expands the card only when canExpand allows it. The handler returns true when one of
        // these cases matched and false otherwise.
        view.findViewById<SwipeConstraintLayout>(R.id.layoutSwiper).onFlingHandler = { _, _, _, velocityY ->
            when {
                expanded && velocityY > 0 -> {
                    expanded = false
                    true
                }
                velocityY < 0 && canExpand() -> {
                    expanded = true
                    true
                }
                else -> false
            }
        }
        view.findViewById<TextView>(R.id.textViewPriceDetailLink).setOnClickListener {
            // selectCarType stores the current carTypeId in this tag, so before any type is shown
            // the link opens the pricing rules page without a type id.
            val tag = it.tag
            if (tag is Int) {
                startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarPricingRules(tag)))
            } else {
                startActivity(BaseWebViewActivity.newIntent("", WebPage.mocarPricingRules()))
            }
        }

        // 不计免赔提示
        view.findViewById<TextView>(R.id.textViewInsuranceDescription).setOnClickListener {
            startActivity(BaseWebViewActivity.newIntent("不计免赔", WebPage.mocarCarHelps()))
        }

        // 车型轮播
        val pagerCars = view.findViewById<ViewPager>(R.id.viewPagerCars)
        pagerCars.adapter = carTypeAdapter
        // Keeps pages up to two away from the current one alive, so the neighbours scaled by the
        // transformer below stay built.
        pagerCars.offscreenPageLimit = 2
        pagerCars.setPageTransformer(false, ViewPager.PageTransformer { page, position ->
            val padding = pagerCars.paddingLeft.toFloat()
            // Position is measured against the pager's content area, so it is shifted by the left
            // padding as a fraction of that width; with 60 px padding on both sides of a 1080 px
            // pager, the shift is 60 / 960 = 0.0625.
            val paddingOffset = (padding / (pagerCars.width - pagerCars.paddingLeft - pagerCars.paddingRight))
            val p = position - paddingOffset
            val min = 0.8f
            // Scale falls linearly from 1 at the centre to 0.8 at one page away; at |p| = 0.5 it
            // is 0.9.
            page.scaleX = 1.0f - abs(p) * (1.0f - min)
            page.scaleY = 1.0f - abs(p) * (1.0f - min)

            val minAlpha = 0.3f
            val maxAlpha = 1.0f
            // Alpha falls in the same way, from 1 to 0.3; at |p| = 0.5 it is 0.65.
            page.alpha = maxAlpha - (maxAlpha - minAlpha) * abs(p)
        })
        pagerCars.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Position indexes carTypeAdapter.data, the list the pager is currently built
                // from.
                selectCarType(carTypeAdapter.data[position])
            }
        })

        // 车辆列表
        view.findViewById<RecyclerView>(R.id.listViewCars).adapter = carListAdapter
        view.findViewById<RecyclerView>(R.id.listViewCars).layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)

        view.findViewById<ConstraintLayout>(R.id.viewSelectedCar).setOnClickListener {
            // populateSelectedCar makes this row unclickable when the shown type has at most one
            // car, so this only fires for types with several cars.
            expanded = true
        }
    }

    /**
     * Called after each real change of expanded, with the new value; assignments that keep the
     * same value do not call it.
     */
    var onExpandListener: (Boolean) -> Unit = {}
    var expanded: Boolean by Delegates.observable(false) { _, oldValue, value ->
        if (oldValue == value) {
            disableAnimationOnce = false
            return@observable
        }
        if (value) {
            // The return view is hidden while the full list is shown and becomes visible again
            // when the card collapses.
            returenView.visibility = View.GONE
        } else {
            returenView.visibility = View.VISIBLE
        }

        if (!disableAnimationOnce) {
            val transition = ChangeBounds()
            // The pager is excluded so that the bounds change does not animate its pages, which
            // the page transformer scales.
            transition.excludeTarget(ViewPager::class.java, true)
            transition.excludeChildren(ViewPager::class.java, true)
            TransitionManager.beginDelayedTransition(view as ViewGroup, transition)
        } else {
            disableAnimationOnce = false
        }

        // Exactly one of the list and the selected-car row is visible at a time.
        view.findViewById<RecyclerView>(R.id.listViewCars).visibility = if (value) View.VISIBLE else View.GONE
        view.findViewById<ConstraintLayout>(R.id.viewSelectedCar).visibility = if (!value) View.VISIBLE else View.GONE

        onExpandListener(value)
    }

    fun canExpand(): Boolean {
        // The arrow is visible only after populateSelectedCar ran for a type with more than one
        // car, so it decides whether the card may expand.
        return (view.findViewById<View>(R.id.viewSelectedCarArrow).visibility == View.VISIBLE)
    }

    /**
     * 根据 Model 填充 View
     */
    fun populateData(data: MocarParkingDetail?) {
        sharedData = data
        // 动画
        val transition = DefaultTransition()
        transition.excludeTarget(ViewPager::class.java, true)
        transition.excludeChildren(ViewPager::class.java, true)
        TransitionManager.beginDelayedTransition(view as ViewGroup, transition)

        if (data == null) {
            view.findViewById<View>(R.id.bottom_card).visibility = View.GONE
            // The transition started above already covers the collapse below, so expanded skips
            // its own.
            disableAnimationOnce = true
            expanded = false
            // This is set after collapsing because the expanded setter makes returenView visible
            // when it collapses an expanded card.
            returenView.visibility = View.GONE

            carTypeAdapter.clearAll()
            // Setting the adapter again makes the ViewPager rebuild its pages from the now empty
            // data.
            view.findViewById<ViewPager>(R.id.viewPagerCars).adapter = carTypeAdapter
            carListAdapter.clearAll()
            carListAdapter.notifyDataSetChanged()
        } else if (data.carTypes.isEmpty()) {
            view.findViewById<View>(R.id.bottom_card).visibility = View.VISIBLE
            view.findViewById<View>(R.id.viewParkEmptyContainer).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.viewParkNotEmptyContainer).visibility = View.GONE
            disableAnimationOnce = true
            expanded = false

            returenView.visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.textViewParkingName).text = data.parkingName
            view.findViewById<TextView>(R.id.textViewAddress).text = data.parkingAddress
            view.findViewById<TextView>(R.id.textViewNoCar).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the space these views take in the layout.
            view.findViewById<View>(R.id.viewDivider).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.viewNavigate).visibility = View.INVISIBLE
        } else {
            // 停车场
            view.findViewById<View>(R.id.bottom_card).visibility = View.VISIBLE
            view.findViewById<View>(R.id.viewParkEmptyContainer).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.viewParkNotEmptyContainer).visibility = View.VISIBLE

            disableAnimationOnce = true
            expanded = false
            returenView.visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.textViewParkName).text = data.parkingName

            // 车辆
            carTypeAdapter.data.clear()
            carTypeAdapter.data.addAll(data.carTypes)
            // The adapter is set again so the pager rebuilds from the new types and starts at the
            // first one.
            view.findViewById<ViewPager>(R.id.viewPagerCars).adapter = carTypeAdapter

            selectedCarOfCarType.clear()
            // Seeds each type with its highest-battery car. sortedByDescending is stable, so among
            // cars with equal energy the earlier one in the list wins. A type with no cars gets no
            // entry.
            data.carTypes.forEach { type ->
                type.cars.sortedByDescending { car -> car.bmsRemainingEnergy }
                    .firstOrNull()?.let {
                        selectedCarOfCarType[type.carTypeId] = it
                    }
            }

            if (data.carTypes.isNotEmpty()) {
                // The first type is shown directly, matching the pager's first page.
                selectCarType(data.carTypes[0])
            }
        }
    }

    /**
     * Shows one type's description and price lines and refills the car list in descending battery
     * order, the same order populateData used when seeding.
     */
    private fun selectCarType(carType: MocarParkingCarType) {
        view.findViewById<TextView>(R.id.textViewCarModel).text = "${carType.carBrand}${carType.vehicleType} · ${carType.colorName} · ${carType.seating}座"
        view.findViewById<TextView>(R.id.textViewPriceDescription).text = "${yuan(carType.distanceCharge)}/公里 + ${yuan(carType.timeCharge)}/分钟"
        view.findViewById<TextView>(R.id.textViewInsuranceDescription).text = "${yuan(carType.insuranceFee)}/单 不计免赔"
        // Read by the price link's click handler.
        view.findViewById<TextView>(R.id.textViewPriceDetailLink).tag = carType.carTypeId

        val cars = carType.cars.sortedByDescending { car -> car.bmsRemainingEnergy }

        carListAdapter.data.clear()
        if (cars.isNotEmpty()) {
            carListAdapter.data.addAll(cars)
            carListAdapter.type = carType
            carListAdapter.notifyDataSetChanged()
            // If nothing is remembered for this type, the first, highest-battery car is taken.
            if (selectedCarOfCarType[carType.carTypeId] == null) {
                selectedCarOfCarType[carType.carTypeId] = carListAdapter.data[0]
            }
        }
        // Non-null only when the type has cars, or when populateData seeded an entry for this id;
        // a car type with an empty list and no earlier selection only refreshes the emptied list.
        val selectedCarOfType = selectedCarOfCarType[carType.carTypeId] ?: run {
            carListAdapter.notifyDataSetChanged()
            return
        }
        populateSelectedCar(selectedCarOfType, carType)
    }

    private fun populateSelectedCar(car: MocarParkingCarInfo, carType: MocarParkingCarType) {
        // With more than one car, the arrow and count button are shown and the row becomes
        // tappable; both canExpand and the row's click listener depend on this. For 3 cars the
        // button reads 共3辆. With a single car, the row cannot open the list.
        val moreThanOneCar = carType.cars.size > 1
        if (moreThanOneCar) {
            view.findViewById<View>(R.id.viewSelectedCarArrow).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.buttonShowAll).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.buttonShowAll).text = "共${carType.cars.size}辆"
            view.findViewById<ConstraintLayout>(R.id.viewSelectedCar).isClickable = true
        } else {
            view.findViewById<View>(R.id.viewSelectedCarArrow).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.buttonShowAll).visibility = View.INVISIBLE
            view.findViewById<ConstraintLayout>(R.id.viewSelectedCar).isClickable = false
        }
        // 车牌、续航里程、电量
        view.findViewById<TextView>(R.id.textViewPlateNum).setTextInDinRegular(car.plateNumber)
        view.findViewById<TextView>(R.id.textViewMileRemain).setTextWithNumbersInDinRegular("${car.bmsEnduranceMileage} 公里")
        view.findViewById<View>(R.id.viewBatteryRemain).background.level = car.bmsRemainingEnergy
        // Marking the car in the list adapter and refreshing it updates which radio button is
        // checked.
        carListAdapter.selectedCarInfo = car
        carListAdapter.notifyDataSetChanged()
    }

    fun setBookCarListener(onClickListener: View.OnClickListener?) {
        view.findViewById<BaseTextView>(R.id.buttonUseCar).setOnClickListener(onClickListener)
    }

    fun setUseCarListener(onClickListener: View.OnClickListener?) {
        view.findViewById<BaseTextView>(R.id.bottom_card_unlock).setOnClickListener(onClickListener)
    }

    fun getSelectedCarInfo(): MocarParkingCarInfo? {
        // Looks up the type on the pager's current page and returns the car remembered for it.
        // With an empty type list the index lookup throws and the result becomes null; a type
        // without an entry also gives null.
        return try {
            selectedCarOfCarType[carTypeAdapter.data[view.findViewById<ViewPager>(R.id.viewPagerCars).currentItem].carTypeId]
        } catch (e: Exception) {
            null
        }
    }

    fun getSelectedParkingId(): String? {
        // Null when no lot is loaded or the lot has no parkingId.
        return sharedData?.parkingId?.toString()
    }

    fun getParkingLocation(): Location? {
        // The lot's lat/lng are tagged as GCJ-02 coordinates.
        return sharedData?.let { Location(it.lat, it.lng, CoordinateType.GCJ02) }
    }
}
