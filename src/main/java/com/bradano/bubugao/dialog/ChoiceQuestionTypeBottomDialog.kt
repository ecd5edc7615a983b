/*
 * Shows a bottom-anchored dialog listing five fixed question categories and reports the one the
 * user taps. Each call to show first dismisses any visible dialog. The layout is inflated and its
 * click handlers are bound only on the first call; after that, show just stores the new listener
 * and reuses the same Dialog. Tapping a category calls the listener with a 1-based type and that
 * category's label, then dismisses. Cancel, an outside tap or back dismisses without any callback.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.ScreenUtils

class ChoiceQuestionTypeBottomDialog {
    private var mDialog: Dialog? = null
    private var mRootView: View? = null
    private var mListener: Listener? = null

    private lateinit var mTvCancel: View
    private lateinit var mTvQuestionType1: TextView
    private lateinit var mTvQuestionType2: TextView
    private lateinit var mTvQuestionType3: TextView
    private lateinit var mTvQuestionType4: TextView
    private lateinit var mTvQuestionType5: TextView

    /**
     * Index i holds the label sent with type i + 1, so a tap on the third row sends type 3 with
     * mQuestions[2].
     */
    private val mQuestions = arrayOf("播放故障（视频不播放、无法换集等）", "内容问题", "账号相关", "侵权投诉", "其他问题")

    interface Listener {
        fun onConfirmClickListener(type: Int, content: String)
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(context: Context, listener: Listener) {
        dismiss()
        // Views and handlers are set up once. The handlers read mListener at click time, so a
        // later show with another listener redirects them without rebinding.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_question_type, null)

            mTvCancel = mRootView!!.findViewById(R.id.tvCancel)

            mTvQuestionType1 = mRootView!!.findViewById(R.id.tvQuestionType1)
            mTvQuestionType2 = mRootView!!.findViewById(R.id.tvQuestionType2)
            mTvQuestionType3 = mRootView!!.findViewById(R.id.tvQuestionType3)
            mTvQuestionType4 = mRootView!!.findViewById(R.id.tvQuestionType4)
            mTvQuestionType5 = mRootView!!.findViewById(R.id.tvQuestionType5)

            // Cancel only closes the dialog and never reaches the listener.
            mTvCancel.setOnClickListener {
                dismiss()
            }

            mTvQuestionType1.setOnClickListener {
                mListener?.onConfirmClickListener(1, mQuestions[0])
                dismiss()
            }

            mTvQuestionType2.setOnClickListener {
                mListener?.onConfirmClickListener(2, mQuestions[1])
                dismiss()
            }

            mTvQuestionType3.setOnClickListener {
                mListener?.onConfirmClickListener(3, mQuestions[2])
                dismiss()
            }

            mTvQuestionType4.setOnClickListener {
                mListener?.onConfirmClickListener(4, mQuestions[3])
                dismiss()
            }

            mTvQuestionType5.setOnClickListener {
                mListener?.onConfirmClickListener(5, mQuestions[4])
                dismiss()
            }

        }

        // The handlers look this up when a row is clicked, so each call's listener replaces the
        // previous one.
        mListener = listener

        // The dialog is built once with the first call's context and style. Later calls reuse it
        // even when they pass a different context.
        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mDialog?.apply {
            setContentView(mRootView)
            setCanceledOnTouchOutside(true)
            setCancelable(true)

            val window: Window = window
            // Anchors the window to the bottom edge at full width, sets its height from
            // ScreenUtils.dp2px for 339 and sets the animation style. Writing the attributes back
            // is what applies these changes.
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ScreenUtils.dp2px(context, 339F)
            layoutParams.windowAnimations = R.style.AnimationChooseImage
            window.attributes = layoutParams

            show()
        }
    }
}
