/*
 * Adds a selection mode to a BaseRvAdapter list. In select mode each row's checkbox is shown and a
 * row tap toggles its selection. Otherwise the checkbox is hidden and taps go to
 * onItemClickListener. Subclasses keep the per-row state through isSelect and setSelect, and bind
 * the rest of the row in onConvert. selectCount tracks how many rows are checked and feeds
 * OnSelectAllChangedListener, while showSelection and setSelectAll rebind every row.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox

abstract class SelectRvAdapter<T>(context: Context, layoutId: Int,
                                  dataList: MutableList<T>) : BaseRvAdapter<T>(context, layoutId,
        dataList) {

    /**
     * 是否为选择模式
     */
    private var isSelectMode: Boolean = false

    var onSelectAllChangedListener: OnSelectAllChangedListener? = null

    /**
     * 选中的数量
     */
    private var selectCount: Int = 0

    override fun convert(holder: ViewHolder, data: T, position: Int) {
        val cb = holder.getView(getCheckViewId()) as CheckBox
        // The checkbox ignores taps so that the row's click listener gets them and updates
        // selectCount together with the state.
        cb.isClickable = false
        if (isSelectMode) {
            cb.visibility = View.VISIBLE
            cb.isChecked = isSelect(position)
            holder.itemView.setOnClickListener { selectItem(position, !isSelect(position)) }
        } else {
            cb.visibility = View.GONE
            holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, position) }
        }

        onConvert(holder, data, position)
    }

    fun getIsSelectMode(): Boolean = isSelectMode

    protected abstract fun onConvert(holder: ViewHolder, data: T, position: Int)

    protected abstract fun getCheckViewId(): Int

    protected abstract fun isSelect(position: Int): Boolean

    protected abstract fun setSelect(position: Int, select: Boolean)


    /**
     * 改变选中状态
     */
    private fun selectItem(position: Int, select: Boolean) {
        // The count changes only when the state actually flips, so selecting an already selected
        // row counts once. For example, with 5 items, reaching 5 reports true and dropping back to
        // 4 reports false; other counts report nothing.
        if (!isSelect(position) && select) {
            selectCount++
        } else if (isSelect(position) && !select) {
            selectCount--
        }

        // 是否全选
        if (selectCount == dataList!!.size) {
            onSelectAllChangedListener?.onSelectAllChanged(true)
        } else if (selectCount == dataList!!.size - 1) {
            onSelectAllChangedListener?.onSelectAllChanged(false)
        }

        // The state is stored only after counting, because the checks above must read the old
        // value through isSelect.
        setSelect(position, select)
        notifyItemChanged(position)
    }

    /**
     * 设置全选
     */
    fun setSelectAll(select: Boolean) {
        // The count is set directly here, and the all-selected listener is not called.
        selectCount = if (select) dataList!!.size else 0
        for (i in dataList!!.indices) {
            setSelect(i, select)
        }
        notifyItemRangeChanged(0, dataList!!.size)
    }

    fun selectRange(start: Int, end: Int, select: Boolean) {
        // The end index is exclusive, and each row goes through selectItem so the count and
        // listener stay in step.
        for (i in start until end) {
            selectItem(i, select)
        }
    }

    /**
     * 展示选择界面
     */
    fun showSelection(isSelectMode: Boolean) {
        this@SelectRvAdapter.isSelectMode = isSelectMode
        notifyItemRangeChanged(0, dataList!!.size)
    }

    interface OnSelectAllChangedListener {
        fun onSelectAllChanged(isSelectAll: Boolean)
    }

}
