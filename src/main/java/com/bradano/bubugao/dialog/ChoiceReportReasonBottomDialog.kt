/*
 * Shows a bottom-anchored sheet of four report reasons and hands the chosen one to the caller as a
 * numeric code string. The first call to show inflates the layout, looks up the views and wires
 * their clicks once. Later calls reuse those views and only swap the listener field, which every
 * click handler reads at click time. The Dialog is also built only once, so it keeps the context
 * from its first creation. Each show reapplies the content, cancel rules and window size before
 * displaying.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.utils.ScreenUtils

/**
 * description 选择举报原因
 */
class ChoiceReportReasonBottomDialog {

    private var mDialog: Dialog? = null

    private var mRootView: View? = null

    /**
     * Replaced on every show; the click handlers read it through this field, so reused views
     * always call the latest listener.
     */
    private var mListener: Listener? = null
    private lateinit var mTvCancel: View
    private lateinit var mTvReason1: TextView
    private lateinit var mTvReason2: TextView
    private lateinit var mTvReason3: TextView
    private lateinit var mTvReason4: TextView

    interface Listener {
        fun onConfirmClickListener(reason: String)
    }

    /**
     * 举报理由跟平台的int type映射关系
     */
    private fun getMappingReasonNum(strReason: String): String {
        // Matching uses the button's displayed text: the three fixed labels give "1" to "3", and
        // any other text gives "4".
        return when (strReason) {
            "人身攻击" ->
                "1"
            "淫秽色情" ->
                "2"
            "营销诈骗" ->
                "3"
            else ->
                "4"
        }
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(context: Context, listener: Listener) {
        // Closes any dialog already on screen before it is reconfigured and shown again.
        dismiss()
        if (mRootView == null) {

            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_report_reason, null)
            mTvCancel = mRootView!!.findViewById(R.id.tvCancel)
            mTvReason1 = mRootView!!.findViewById(R.id.tvReason1)
            mTvReason2 = mRootView!!.findViewById(R.id.tvReason2)
            mTvReason3 = mRootView!!.findViewById(R.id.tvReason3)
            mTvReason4 = mRootView!!.findViewById(R.id.tvReason4)
            mTvCancel.setOnClickListener { dismiss() }
            // Sends the mapped code before closing, so the listener runs while the dialog is still
            // showing.
            mTvReason1.setOnClickListener {
                mListener?.onConfirmClickListener(getMappingReasonNum(mTvReason1.text.toString()))
                dismiss()
            }
            mTvReason2.setOnClickListener {
                mListener?.onConfirmClickListener(getMappingReasonNum(mTvReason2.text.toString()))
                dismiss()
            }
            mTvReason3.setOnClickListener {
                mListener?.onConfirmClickListener(getMappingReasonNum(mTvReason3.text.toString()))
                dismiss()
            }
            mTvReason4.setOnClickListener {
                mListener?.onConfirmClickListener(getMappingReasonNum(mTvReason4.text.toString()))
                dismiss()
            }
        }
        mListener = listener

        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mDialog?.let {
            it.setContentView(mRootView)
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)

            val window = it.window

            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            //高度
            lp.height = ScreenUtils.dp2px(context, 290f)
            lp.windowAnimations = R.style.AnimationChooseImage
            window.attributes = lp

            it.show()
        }
    }
}
