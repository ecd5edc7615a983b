/*
 * Shows a bottom-sheet dialog with a cancel option and three gender choices, and reports the
 * chosen code to a Listener. show() inflates the view and wires its click handlers only on the
 * first call, and it creates the Dialog only once. Later calls just swap in the new listener and
 * show the same dialog again.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.ScreenUtils

class ChoiceGenderBottomDialog {

    private var mRootView: View? = null
    private lateinit var mTvCancel: View
    private lateinit var mTvSecret: View
    private lateinit var mTvMale: View
    private lateinit var mTvFemale: View
    private var mDialog: Dialog? = null
    private var mListener: Listener? = null

    /**
     * 隐藏dialog
     */
    fun dismiss() {
        mDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(
        context: Context,
        listener: Listener
    ) {
        dismiss()

        // Each handler reads mListener at click time, so it calls the listener from the latest
        // show() call.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_gender, null)
            mTvCancel = mRootView!!.findViewById(R.id.tvCancel)
            mTvSecret = mRootView!!.findViewById(R.id.tvGenderSecret)
            mTvMale = mRootView!!.findViewById(R.id.tvGenderMale)
            mTvFemale = mRootView!!.findViewById(R.id.tvGenderFemale)

            // Cancel closes the dialog without calling the listener.
            mTvCancel.setOnClickListener {
                dismiss()
            }

            mTvSecret.setOnClickListener {
                // Codes follow the Listener doc: 0 secret, 1 male, 2 female. The callback runs
                // before the dialog closes.
                mListener?.onConfirmClickListener(0)
                dismiss()
            }

            mTvMale.setOnClickListener {
                mListener?.onConfirmClickListener(1)
                dismiss()
            }

            mTvFemale.setOnClickListener {
                mListener?.onConfirmClickListener(2)
                dismiss()
            }
        }

        mListener = listener
        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }


        mDialog?.run {
            setContentView(mRootView)
            // Unlike the course dialog, back and outside taps close this one, also without a
            // callback.
            setCanceledOnTouchOutside(true)
            setCancelable(true)

            val window = window
            val params = window!!.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // The sheet is 240dp tall, converted to pixels for the current screen.
            params.height = ScreenUtils.dp2px(context, 240f)
            params.windowAnimations = R.style.AnimationChooseImage
            window.attributes = params
            show()

        }
    }


    interface Listener {
        /**
         * 选择性别:0 保密,1 男,2 女
         */
        fun onConfirmClickListener(gender: Int)
    }


}
