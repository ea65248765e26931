/*
 * Holds the map screen's mutable state: cached marker options, pin and path locations, scale and
 * display settings, and a chain of state-tree nodes. The nodes are built once at construction,
 * each added as a child of the one before, and each data class points at its parent record, so a
 * selection traces back through added, loaded and loading. Callers read and write the fields
 * directly.
 */
package com.bridevo.mocar.mocar.ui.map

import com.bridevo.mocar.lib.core.android.statetree.EmptyParentTreeData
import com.bridevo.mocar.lib.core.android.statetree.EmptyTreeData
import com.bridevo.mocar.lib.core.android.statetree.StateTree
import com.bridevo.mocar.lib.core.android.statetree.TreeData
import com.bridevo.mocar.lib.core.android.statetree.stateTreeRoot
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.map.MarkerOption
import com.bridevo.mocar.map.MidMapStatus
import com.bridevo.mocar.ui.mapcommon.HomePinAndRouteAttachment

class MapViewModel {

    var cacheMarkerOptions: List<MarkerOption>? = null

    var pathSource: Location? = null
    var pin: Location? = null
    var nearest: MarkerOption? = null
    var showPin: Boolean = true

    val pinLimit = 1000

    var mapScale = 18f
    var walking = true
    var topMarkerOption: MarkerOption? = null


    /**
     * time defaults to the creation moment, so two loadings of the same location and scale still
     * differ as data class values.
     */
    data class MarkerLoading(val location: Location, val mapscale: Float, val time: Long = System.currentTimeMillis()) : EmptyParentTreeData
    data class MarkerLoaded(val markerOptions: List<MarkerOption>, override val parent: MarkerLoading) : TreeData<MarkerLoading>
    data class MarkerAdded(override val parent: MarkerLoaded) : TreeData<MarkerLoaded>
    data class MarkerSeleted(val markerOption: MarkerOption, override val parent: MarkerAdded) : HomePinAndRouteAttachment(), TreeData<MarkerAdded>

    /**
     * Declaration order matters: each node is built from the one above it and must come after it.
     */
    val root: StateTree<EmptyTreeData> = stateTreeRoot(false)
    val markerLoading = root.addChild<MarkerLoading>(true)
    val markerLoaded = markerLoading.addChild<MarkerLoaded>(true)
    val markerAdded = markerLoaded.addChild<MarkerAdded>(true)
    val markerSelected = markerAdded.addChild<MarkerSeleted>(true)

    var removeMyLocation = false
    var removeImmediately = false //That means without animation

    //缓存算出来的和显示的
    var mapStatusCache: MidMapStatus? = null

    //Setting
    var canUnselect = true
    var isAnimateToLoading = true
}
