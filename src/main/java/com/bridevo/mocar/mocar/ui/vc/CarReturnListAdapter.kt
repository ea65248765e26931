/*
 * Feeds a list of parking locations to an AdapterView. Each row shows the name, the address, the
 * distance from currentLocation and an icon when capacity equals parkingCount, and tapping a row
 * passes that location to onSelectItemCallBack. Row views are recycled, with their
 * ReturnCarListViewHolder kept in the view's tag.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.measurement.fixed1PlaceFormat
import com.bridevo.mocar.location.Location
import com.bridevo.mocar.mocar.data.MocarParkingLocation

class CarReturnListAdapter(
        val context: Context,
        private val dataList: List<MocarParkingLocation>,
        val currentLocation: Location,
        private val onSelectItemCallBack: (item: MocarParkingLocation) -> Unit
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val v: View
        val viewHolder: ReturnCarListViewHolder
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.mocar_layout_park_car_list_item, parent, false)
            viewHolder = ReturnCarListViewHolder(v)
            // The holder is stored in the tag so a recycled convertView reuses its looked-up
            // views.
            v.tag = viewHolder
        } else {
            v = convertView
            viewHolder = v.tag as ReturnCarListViewHolder
        }
        // The listener is replaced on every bind so a recycled row reports its current position.
        v.setOnClickListener {
            onSelectItemCallBack(dataList[position])
        }

        viewHolder.title.text = dataList[position].name
        viewHolder.location.text = dataList[position].address
        var distanceValue = dataList[position].location.distance(currentLocation)
        // Distances of 1000 or more are shown in km through fixed1PlaceFormat, so 1534 becomes
        // 1.534 before formatting. Smaller distances are truncated to whole metres, so 999.7 shows
        // as 999m.
        if (distanceValue >= 1000) {
            distanceValue /= 1000.0
            viewHolder.distance.text = fixed1PlaceFormat.format(distanceValue) + "km"
        } else {
            viewHolder.distance.text = "${distanceValue.toInt()}m"
        }

        // For example, capacity 20 with parkingCount 20 shows the group icon; any other pair of
        // values hides it.
        if (dataList[position].capacity == dataList[position].parkingCount) {
            viewHolder.group.visibility = View.VISIBLE
        } else {
            viewHolder.group.visibility = View.GONE
        }

        return v
    }

    override fun getItem(position: Int): Any = dataList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = dataList.size

    data class ReturnCarListViewHolder(private val itemView: View) {
        val title: TextView = itemView.findViewById(R.id.textViewTitle)
        val group: ImageView = itemView.findViewById(R.id.imageViewGroup)
        val location: TextView = itemView.findViewById(R.id.textViewLocation)
        val distance: TextView = itemView.findViewById(R.id.textViewDistance)
    }

}
