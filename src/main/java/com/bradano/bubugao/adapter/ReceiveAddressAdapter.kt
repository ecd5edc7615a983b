/*
 * Fills each row of an address list with the recipient's name, phone and a space-joined full
 * address, and a radio button that shows whether that address is the default. Taps on the edit,
 * delete and container views all go to the base adapter's onItemClickListener.onItemChildClick
 * with the row position. Checking a radio button goes to onDefaultCheckedChangeListener, unless
 * the row is the one held in checkPosition.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.DataAddress

class ReceiveAddressAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: List<DataAddress>) :
    BaseRvAdapter<DataAddress>(context, layoutId, mDatas) {

    /**
     * Index of the row most recently bound with dflag "1". It starts at 0 and changes only when
     * such a row is bound.
     */
    private var checkPosition = 0

    var onDefaultCheckedChangeListener: OnDefaultCheckedChangeListener? = null

    override fun convert(holder: ViewHolder, data: DataAddress, position: Int) {
        holder.setText(R.id.tv_receive_name, data.cname)
        holder.setText(R.id.tv_receive_phone, data.cmobile)
        holder.setText(
            R.id.tv_receive_address,
            "${data.province} ${data.city} ${data.district} ${data.daddr}"
        )
        val rbDefaultAddress = holder.getView(R.id.rb_default_address) as RadioButton
        // The listener is cleared before isChecked is set, so a recycled view's old listener does
        // not fire for this programmatic change.
        rbDefaultAddress.setOnCheckedChangeListener(null)
        rbDefaultAddress.isChecked = if (TextUtils.equals(data.dflag, "1")) {
            checkPosition = position
            true
        } else
            false
        rbDefaultAddress.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Only a check on a row other than the recorded default is reported. With the
                // default at row 2, checking row 4 reports position 4, and checking row 2 reports
                // nothing. The adapter itself neither unchecks the old button nor updates
                // checkPosition.
                if (isChecked) {
                    if (checkPosition != position) {
                        onDefaultCheckedChangeListener?.onDefaultCheckedChange(buttonView, isChecked, position)
                        return
                    }
                }
            }
        })
        // The edit, delete and container views share onItemChildClick, so the receiver tells them
        // apart by the id of v.
        holder.getView(R.id.tv_update_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onItemChildClick(v, position)
            }
        })
        holder.getView(R.id.tv_delete_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onItemChildClick(v, position)
            }
        })
        holder.getView(R.id.itemContainer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemClickListener?.onItemChildClick(v, position)
            }
        })
    }

    /**
     * Receives the button, its new state and the row position when a row other than the default is
     * checked.
     */
    interface OnDefaultCheckedChangeListener {
         fun onDefaultCheckedChange(buttonView: CompoundButton, isChecked: Boolean, position: Int)
    }
}
