/*
 * Drives one map pin through a state tree with a hidden state and a visible parent that has two
 * children, rooted and free. Entering hide makes the loading view invisible and drops any marker.
 * Entering free shows the loading view once the map center reaches the target. Entering rooted
 * puts a bitmap marker at the location and hides the view shortly after. All three handlers share
 * the single marker field, so each one replaces or clears it.
 */
package com.bridevo.mocar.ui.mapcommon

import android.annotation.SuppressLint
import android.view.View

import com.bridevo.mocar.R
import com.bridevo.mocar.animation.PinLoadingParent
import com.bridevo.mocar.animation.PinLoadingType
import com.bridevo.mocar.lib.core.android.app.ImageLoaderProvider
import com.bridevo.mocar.lib.core.android.glide.SizeTransform
import com.bridevo.mocar.lib.core.android.os.__mainThreadHandler
import com.bridevo.mocar.lib.core.android.os.postOnUiThread
import com.bridevo.mocar.lib.core.android.os.repeatedCheckOnUiThread
import com.bridevo.mocar.lib.core.android.statetree.EmptyParentTreeData
import com.bridevo.mocar.lib.core.android.statetree.EmptyTreeData
import com.bridevo.mocar.lib.core.android.statetree.TreeData
import com.bridevo.mocar.lib.core.android.statetree.stateTreeRoot
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.map.MarkerOption
import com.bridevo.mocar.map.MidMap
import com.bridevo.mocar.map.MidMarker

import kotlin.jvm.JvmField

/**
 * 地图上的Pin：
 * Free状态时，地图中心移动到目标位置后显示[PinLoadingParent]；
 * Rooted状态时，在固定位置添加Marker并隐藏[PinLoadingParent]。
 */
@SuppressLint("CheckResult")
class RootOrFreeMapPin(
  private val imageLoaderProvider: ImageLoaderProvider,
  val view: PinLoadingParent,
  val midMap: MidMap
) {
  /**
   * Only the hide, rooted and free states can be activated; the root and the visible parent are
   * just grouping nodes.
   */
  val state = stateTreeRoot(canActivate = false)
  val stateVisible = state.addChild<StateVisibleData>(false)
  val stateHide = state.addChild<EmptyTreeData>(canActivate = true)
  val stateRooted = stateVisible.addChild<RootedData>(canActivate = true)
  val stateFree = stateVisible.addChild<FreeData>(canActivate = true)

  /**
   * Converts 44 dp to pixels and rounds by adding 0.5 before truncating; for example, density 3.0
   * gives 132.5, which becomes 132.
   */
  @JvmField
  val pinHeight = (44 * displayDensity + 0.5f).toInt()

  init {
    stateHide.changes.subscribe {
      if (it.isEnter) {
        view.visibility = View.INVISIBLE
        removeMarker()
      }
    }
    stateFree.changes.subscribe {
      if (it.isEnter) {
        view.setTypeWithParams(PinLoadingType.CUSTOM_VIEW, "")
        view.loading = it.data.loading
        val location = it.data.freeLocation
        // 等地图中心移动到location附近后再显示View
        repeatedCheckOnUiThread({ midMap.mapStatus().center.distance(location) <= 1 }, {
          // The state may have changed during the wait, so the view is shown only if free is still
          // active.
          if (stateFree.active()) {
            view.visibility = View.VISIBLE
            postOnUiThread(Runnable {
              // Rooted is checked again because a rooted entry in between may have added a new
              // marker that must stay.
              if (!stateRooted.active()) removeMarker()
            }, 0L)
          }
        }, 16L, 400L)
      }
    }
    stateRooted.changes.subscribe {
      if (it.isEnter) {
        val location = it.data.rootLocation
        // Removes any earlier marker so the field tracks at most one marker.
        marker?.remove()
        marker = midMap.addMarker(MarkerOption(
            load = pinGlideRequest(),
            anchorX = 0.5f,
            anchorY = 1f,
            cache = true,
            location = location,
            data = Unit
        ), null)
        marker!!.setToTop()
        __mainThreadHandler.postDelayed( {
          // The active check keeps a later free entry from having its visible view hidden.
          if (stateRooted.active()) view. visibility = View.INVISIBLE

        }, 100)
      }
    }
  }

  /**
   * Loads the pin as a bitmap scaled to 24 dp wide and pinHeight tall.
   */
  private fun pinGlideRequest() = imageLoaderProvider.glide.load(R.drawable.common_map_pin)
      .asBitmap().transform(SizeTransform((24 * displayDensity + 0.5f).toInt(), pinHeight))

  private var marker: MidMarker? = null

  private fun removeMarker() {
    marker?.remove()
    marker = null
  }

  data class StateVisibleData(val location: Location) : EmptyParentTreeData

  data class RootedData(val rootLocation: Location) : TreeData<StateVisibleData> {
    /**
     * The visible parent's data is built from the child's location, so it always matches the
     * active child.
     */
    override val parent: StateVisibleData = StateVisibleData(rootLocation)
  }

  data class FreeData(val freeLocation: Location, val loading: Boolean)
    : TreeData<StateVisibleData> {
    override val parent: StateVisibleData = StateVisibleData(freeLocation)
  }
}
