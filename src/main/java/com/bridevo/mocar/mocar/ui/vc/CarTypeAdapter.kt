/*
 * Supplies one ImageView page per car type to the pager. It reuses a view handed back by
 * RecyclePagerAdapter when there is one and loads the type's imgMin with Glide, using demo_car as
 * the error image.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.view.displayDensity
import com.bridevo.mocar.mocar.data.MocarParkingCarType
import com.bridevo.mocar.mocar.widget.RecyclePagerAdapter

class CarTypeAdapter : RecyclePagerAdapter() {
    var data = ArrayList<MocarParkingCarType>()

    override fun getItem(container: ViewGroup, reusedView: View?, position: Int): View {
        val imageView = (
                if (reusedView == null)
                    ImageView(container.context).apply {
                        // Only new views get the 15 dp top padding and the scale type; reused
                        // views already carry them.
                        setPadding(0, (15 * displayDensity + .5f).toInt(), 0, 0)
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    } else reusedView
                ) as ImageView
        data[position].also {
            Glide.with(container.context).load(it.imgMin).error(R.drawable.demo_car).fitCenter().into(imageView)
        }
        return imageView
    }

    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Does not notify the pager; the booking controller sets the pager adapter again after
     * clearing.
     */
    fun clearAll() {
        data.clear()
    }


}
