/*
 * Feeds a spinner with provinces, cities or districts using the platform spinner layouts. Both the
 * closed view and the drop-down rows reuse ArrayAdapter's TextView and overwrite its text with
 * region_name. DataRegion.toString is therefore never what the user sees.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.bradano.bubugao.bean.DataRegion

/**
 * 省、市、区下拉列表
 */
class RegionAdapter(context: Context, list: MutableList<DataRegion>) :
    ArrayAdapter<DataRegion>(context, android.R.layout.simple_spinner_item, list) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)!!.region_name }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).apply { text = getItem(position)!!.region_name }
}
