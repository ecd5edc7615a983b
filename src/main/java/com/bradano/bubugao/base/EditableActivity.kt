/*
 * Adds an edit mode to a toolbar screen. The toolbar's right text button switches between the edit
 * and finish labels and shows or hides the edit bar. The current mode is read back from that
 * label, not stored. The check-all box and the delete button pass user actions to the abstract
 * hooks. The hasEvent flag lets checkAll change the box without calling onCheckAll.
 */
package com.bradano.bubugao.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.toolbar.ToolbarActivity

abstract class EditableActivity: ToolbarActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_vp_with_tab
    }

    protected lateinit var tvEdit: TextView
    protected lateinit var cbCheckAll: CheckBox
    protected lateinit var tvDelete: TextView
    protected lateinit var llEditBar: ViewGroup

    override fun getToolBarId(): Int {
        return R.id.toolbar_vp
    }

    /**
     * While false, this swallows exactly one onCheckedChanged call and then resets itself to true.
     */
    private var hasEvent = true // 标识是否触发事件，用于checkAll(check, false)方法中使CheckBox不能触发事件

    override fun onToolbarCreated() {
        tvEdit = getEditButton()
        tvEdit.text = getEditText()
        tvEdit.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        llEditBar = getEditBar()
        cbCheckAll = getCheckAllButton()
        tvDelete = getDeleteButton()
        tvDelete.text = getDeleteText()

        cbCheckAll.setOnCheckedChangeListener(this)
        tvDelete.setOnClickListener(this)
    }

    open fun getEditButton(): TextView {
        // Inflating replaces the ViewStub in the toolbar, so this lookup works only the first
        // time.
        val stub = getToolBar().findViewById<ViewStub>(R.id.right_view)
        stub.layoutResource = R.layout.layout_toolbar_right_text
        return stub.inflate() as TextView
    }

    open fun getDeleteButton(): TextView {
        return findViewById(R.id.tv_delete)
    }

    open fun getCheckAllButton(): CheckBox {
        return findViewById(R.id.cb_check_all)
    }

    open fun getEditBar(): ViewGroup {
        return findViewById<RelativeLayout>(R.id.ll_course_edit_bar)
    }

    open fun getEditText(): String {
        return resources.getString(R.string.edit_text)
    }

    open fun getFinishText(): String {
        return resources.getString(R.string.finish_text)
    }

    open fun getDeleteText(): String {
        return resources.getString(R.string.delete_text)
    }

    /**
     * 全选勾选时触发 （hasEvent 默认是 true 时）
     */
    abstract fun onCheckAll(isChecked: Boolean)
    /**
     * 删除时触发
     */
    abstract fun onDelete()
    /**
     * 编辑状态切换时触发
     */
    abstract fun onEditStatusChanged(isEditable: Boolean)


    /**
     * 设置全选按钮选中状态，用于在子项改变时改变全选状态，默认会触发[onCheckAll]

     * @param check 全选按钮选中状态
     * @param hasEvent 是否触发[onCheckAll]
     */
    open fun checkAll(check: Boolean, hasEvent: Boolean = true) {
        // 前后状态相同时setChecked不会调用事件监听，此时不能屏蔽下一次事件
        this.hasEvent = hasEvent || this.cbCheckAll.isChecked == check
        // Example: the box is unchecked and checkAll(true, false) runs. hasEvent becomes false,
        // the listener fires, resets it to true and skips onCheckAll. If the box were already
        // checked, no event would fire, so hasEvent stays true.
        this.cbCheckAll.isChecked = check
    }

    override fun onClick(v: View?) {
        when (v) {
            tvEdit -> {
                // setEditBarVisible treats its argument as the bar's current state and inverts it.
                // Passing the current visibility toggles the bar, and the hook gets the new state.
                val isEditBarVisible = isEditBarVisible()
                setEditBarVisible(isEditBarVisible)
                onEditStatusChanged(!isEditBarVisible)
            }
            tvDelete -> {
                onDelete()
            }
        }
    }

    /**
     * Receives changes from both user taps and checkAll.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (hasEvent) {
            onCheckAll(isChecked)
        } else {
            hasEvent = true
        }
    }

    protected fun setEditBarVisible(isVisible: Boolean) {
        if (!isVisible) {
            // The finish label marks edit mode, and isEditBarVisible depends on it.
            this.tvEdit.text = getFinishText()
            findViewById<RelativeLayout>(R.id.ll_course_edit_bar).visibility = View.VISIBLE
        } else {
            this.tvEdit.text = getEditText()
            findViewById<RelativeLayout>(R.id.ll_course_edit_bar).visibility = View.GONE
        }
    }

    protected fun isEditBarVisible(): Boolean {
        // This is true only when the label equals getFinishText, so both the label set in
        // setEditBarVisible and this check must use the same text.
        return tvEdit.text.toString() == getFinishText()
    }
}
