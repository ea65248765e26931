/*
 * Caches the views of one car list row, forcing the radio icon visible and the show-all button
 * invisible whatever the row layout sets.
 */
package com.bridevo.mocar.mocar.ui.vc

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bridevo.mocar.R

class CarListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val miles: TextView = itemView.findViewById(R.id.textViewMileRemain)
    val plate: TextView = itemView.findViewById(R.id.textViewPlateNum)
    val radio: ImageView = itemView.findViewById<ImageView>(R.id.imageViewRadio).apply {
        visibility = View.VISIBLE
    }
    val battery: View = itemView.findViewById(R.id.viewBatteryRemain)

    init {
        itemView.findViewById<TextView>(R.id.buttonShowAll).also {
            it.visibility = View.INVISIBLE
        }
    }
}
