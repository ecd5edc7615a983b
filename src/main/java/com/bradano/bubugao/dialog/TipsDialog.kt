/*
 * Shows a two-button confirmation dialog with an optional title and message, and reports which
 * button was pressed through OnCustomDialogListener. Each show call closes any earlier dialog,
 * inflates a fresh layout, binds the views and then displays the dialog. Either button calls the
 * listener first and then closes the dialog. The hint text view and both buttons can be reached
 * after show, but reading them before the first show throws, because they are lateinit.
 */
package com.bradano.bubugao.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.ScreenUtils

class TipsDialog {

    private var mContext: Context? = null
    private var mDialog: Dialog? = null
    private var tvDialogTitle: TextView? = null
    private var view: View? = null

    lateinit var hintTv: TextView

    lateinit var doubleLeftBtn: Button

    lateinit var doubleRightBtn: Button

    private var mListener: OnCustomDialogListener? = null


    /**
     * 显示
     *
     * @param context
     * @param title
     * @param content
     * @param listener
     */
    fun show(
        context: Context, title: String, content: String,
        listener: OnCustomDialogListener?
    ) {
        // Closes any dialog left from a previous call, so repeated calls never leave two on
        // screen.
        dismiss()
        mContext = context
        mListener = listener
        mDialog = Dialog(context, R.style.CustomDialogStyle)
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null)
        mDialog!!.setContentView(view!!)

        //========控件设置========
        hintTv = view!!.findViewById(R.id.tv_common_dialog_hint) as TextView
        doubleLeftBtn = view!!.findViewById(R.id.btn_common_dialog_double_left) as Button
        doubleRightBtn = view!!.findViewById(R.id.btn_common_dialog_double_right) as Button
        tvDialogTitle = view!!.findViewById(R.id.tv_dialog_title) as TextView
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.setCancelable(true)
        val window: Window = mDialog!!.window!!
        val attributes: WindowManager.LayoutParams = window.attributes
        val screenWidth: Int = ScreenUtils.getScreenWidth(mContext!!)
        // Leaves a 40 dp margin on each side; if dp2px returns 120 on a 1080 px wide screen, the
        // width becomes 1080 - 240 = 840 px.
        attributes.width = screenWidth - 2 * ScreenUtils.dp2px(mContext!!, 40f)

        doubleLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener may be null, and then a button click only closes the dialog.
                if (mListener != null) {
                    mListener!!.onCancel()
                }
                dismiss()
            }
        })

        doubleRightBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mListener != null) {
                    mListener!!.onConfirm()
                }
                dismiss()
            }
        })

        // An empty title or content keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            tvDialogTitle!!.setText(title)
        }

        if (!TextUtils.isEmpty(content)) {
            hintTv.setText(content)
        }


        mDialog!!.show()
    }

    /**
     * 关闭
     */
    private fun dismiss() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }


    /**
     * A listener set here is replaced by the one passed to the next show call, even when that one
     * is null.
     */
    fun setOnCustomDialogListener(listener: OnCustomDialogListener) {
        mListener = listener
    }


    interface OnCustomDialogListener {
        fun onCancel()

        fun onConfirm()
    }

}
