/*
 * Backs the car list for one car type. The caller fills data and type; each bound row stores its
 * position in its tag, and one shared click listener reads that tag to report the tapped car and
 * its type through onSelectCarCallback. The radio icon shows which row matches selectedCarInfo.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bridevo.mocar.R
import com.bridevo.mocar.mocar.data.MocarParkingCarInfo
import com.bridevo.mocar.mocar.data.MocarParkingCarType
import com.bridevo.mocar.ui.setTextInDinRegular
import com.bridevo.mocar.ui.setTextWithNumbersInDinRegular

class CarListAdapter(
        private val onSelectCarCallback: (MocarParkingCarInfo, MocarParkingCarType) -> Unit
) : RecyclerView.Adapter<CarListViewHolder>(), View.OnClickListener {
    val data = ArrayList<MocarParkingCarInfo>()

    var selectedCarInfo: MocarParkingCarInfo? = null
    var type: MocarParkingCarType? = null

    override fun onBindViewHolder(holder: CarListViewHolder, position: Int) {
        val item = data[position]
        // The tag is set again on every bind, so a recycled row always reports its current
        // position.
        holder.itemView.tag = position

        holder.miles.setTextWithNumbersInDinRegular("${item.bmsEnduranceMileage} 公里")
        holder.battery.background.apply {
            level = item.bmsRemainingEnergy
        }
        holder.plate.setTextInDinRegular(item.plateNumber)
        // Rows are matched by plate number, not by object identity.
        holder.radio.setImageResource(
                if (selectedCarInfo?.plateNumber == item.plateNumber)
                    R.drawable.mocar_radio_checked
                else R.drawable.mocar_radio_unchecked
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarListViewHolder {
        return CarListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mocar_car_list_item, parent, false)).apply {
            itemView.setOnClickListener(this@CarListAdapter)
        }
    }

    override fun onClick(v: View?) {
        // A row without a tag yields -1 and is ignored.
        val position = (v?.tag ?: -1) as Int
        if (position >= 0) {
            // The selection is stored without refreshing the list; the callback's owner redraws
            // it.
            selectedCarInfo = data[position]
            // After clearAll, type is null and taps report nothing.
            if (selectedCarInfo != null && type != null) {
                onSelectCarCallback(selectedCarInfo!!, type!!)
            }
        }
    }

    /**
     * Does not notify the RecyclerView; callers must call notifyDataSetChanged themselves.
     */
    fun clearAll() {
        data.clear()
        selectedCarInfo = null
        type = null
    }
}
