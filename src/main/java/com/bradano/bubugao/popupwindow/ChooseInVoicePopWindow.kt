/*
 * Builds a white dropdown popup with one padded text row per invoice item, in list order. Tapping
 * a row reports the item's name and its type as a string to the registered listener, then closes
 * the popup.
 */
package com.bradano.bubugao.popupwindow

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bradano.bubugao.bean.ChooseInvoiceBean

/**
 * 选择发票类型的下拉框
 */
class ChooseInVoicePopWindow(context: Context, items: MutableList<ChooseInvoiceBean>) : PopupWindow(context) {

    /**
     * Read only at tap time, so it can be set after construction; with none set, a tap just
     * dismisses.
     */
    private var listener: OnClickChooseInvoiceListener? = null

    init {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(Color.WHITE)
        for (item in items) {
            val tvItem = TextView(context)
            tvItem.text = item.name
            tvItem.setPadding(40, 20, 40, 20)
            tvItem.setOnClickListener {
                listener?.onChooseInvoiceItem(item.name, item.type.toString())
                dismiss()
            }
            container.addView(tvItem)
        }
        contentView = container
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setOnClickChooseInvoiceListener(listener: OnClickChooseInvoiceListener) {
        this.listener = listener
    }

    interface OnClickChooseInvoiceListener {
        fun onChooseInvoiceItem(value: String, id: String)
    }
}
