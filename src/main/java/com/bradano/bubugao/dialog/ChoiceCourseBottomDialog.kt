/*
 * Shows a bottom-sheet dialog where a new user picks up to MAX_CAPACITY courses from the
 * constructor's list, then hands the picks to a Listener on confirm. show() inflates the view,
 * wires the confirm button and creates the Dialog only on its first call, but binds a fresh
 * adapter to the same course objects on every call. Taps reach onItemClick, which flips each
 * course's isSelected and fullSelected flags and keeps mSelectedCourses in step. It also refreshes
 * the rows and the confirm button. Nothing here clears the selection, so it carries into later
 * show() calls.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.adapter.BaseRvAdapter
import com.bradano.bubugao.adapter.NewUserCourseListAdapter
import com.bradano.bubugao.bean.NewUserCourse
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.ToastUtil

/**
 * 新用户免费课程选择 底部dialog
 */
class ChoiceCourseBottomDialog(private val mCourses: List<NewUserCourse>) : BaseRvAdapter.OnItemClickListener {

    private var mRootView: View? = null
    private lateinit var mStvConfirm: SuperTextView
    private lateinit var mRvCourse: RecyclerView
    private var mService: RetrofitService? = null
    private var mDialog: Dialog? = null
    private var mListener: Listener? = null

    /**
     * Holds the same course objects whose isSelected is true, in the order they were picked; it is
     * not reset between shows.
     */
    private val mSelectedCourses: MutableList<NewUserCourse> = mutableListOf()

    /**
     * 隐藏dialog
     */
    fun dismiss() {
        mDialog?.dismiss()
    }

    /**
     * 刷新adapter
     */
    fun notifyDataChanged(position: Int) {
        // -1 means refresh every row, and any other value refreshes only that row. show() must
        // have run first, since mRvCourse and its adapter are only set there.
        if (position != -1) {
            mRvCourse.adapter!!.notifyItemChanged(position)
        } else {
            mRvCourse.adapter!!.notifyDataSetChanged()
        }
    }

    @SuppressLint("InflateParams")
    fun show(
        context: Context,
        listener: Listener
    ) {
        dismiss()

        // The view and its confirm handler are built once; the handler reads mListener at click
        // time, so it reaches the listener from the latest show() call.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_course, null)
            mRvCourse = mRootView!!.findViewById(R.id.rvCourseList)
            mStvConfirm = mRootView!!.findViewById(R.id.stvConfirm)

            mStvConfirm.setOnClickListener {
                // Passes the live selection list itself, not a copy.
                mListener?.onConfirmClickListener(mSelectedCourses)
                dismiss()
            }
        }

        mListener = listener
        if (mService == null) {
            mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        }
        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }


        mRvCourse.layoutManager = LinearLayoutManager(context)
        // The adapter gets a copy of the list, but its elements are the same objects, so flag
        // changes made in onItemClick show up in its rows.
        mRvCourse.adapter = NewUserCourseListAdapter(context, R.layout.item_course_new_user, mCourses.toMutableList())
        (mRvCourse.adapter as NewUserCourseListAdapter).setOnItemClickListener(this)


        mDialog?.run {
            setContentView(mRootView)
            setCanceledOnTouchOutside(false)
            // Back and outside taps cannot close it; only the confirm button or a dismiss() call
            // can.
            setCancelable(false)

            val window = window
            val params = window!!.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = ScreenUtils.dp2px(context, 446f)
            params.windowAnimations = R.style.AnimationChooseImage
            window.attributes = params
            show()

        }
    }

    override fun onItemClick(
        itemView: View,
        position: Int
    ) {
        // 判断当前 item 状态
        if (mCourses[position].isSelected != true && mSelectedCourses.size == MAX_CAPACITY) {
            ToastUtil.showToast(AppApplication.applicationContext(), "最多只能选3个免费课程哦~")
            return
        }

        // isSelected is nullable, and null counts as not selected in both branches.
        if (mCourses[position].isSelected == true) {
            // 取消选择,调整按钮状态
            mCourses[position].isSelected = false
            notifyDataChanged(position)
            mSelectedCourses.remove(mCourses[position])
            // Only the drop from 3 picks to 2 clears fullSelected on every course and redraws the
            // whole list.
            if (mSelectedCourses.size == MAX_CAPACITY - 1) {
                mCourses.forEach {
                    it.fullSelected = false
                }
                notifyDataChanged(-1)
            }

            if (mSelectedCourses.size == 0) {
                mStvConfirm.setTextColor(Color.parseColor("#cccccc"))
                mStvConfirm.isEnabled = false
            }
        } else if (mCourses[position].isSelected != true) {
            // 选择时,调整按钮状态
            mCourses[position].isSelected = true
            mSelectedCourses.add(mCourses[position])
            notifyDataChanged(position)
            // Reaching exactly 3 picks marks every course fullSelected and redraws all rows.
            if (mSelectedCourses.size == MAX_CAPACITY) {
                mCourses.forEach {
                    it.fullSelected = true
                }
                notifyDataChanged(-1)
            }

            if (mSelectedCourses.size > 0) {
                mStvConfirm.setTextColor(Color.parseColor("#333333"))
                mStvConfirm.isEnabled = true
            }
        }
    }

    override fun onItemChildClick(
        childView: View,
        position: Int
    ) {
    }

    /**
     * 最多可选课程数
     */
    companion object {
        const val MAX_CAPACITY = 3
    }

    interface Listener {
        /**
         * 确认选择的课程
         */
        fun onConfirmClickListener(courses: MutableList<NewUserCourse>)


    }


}
