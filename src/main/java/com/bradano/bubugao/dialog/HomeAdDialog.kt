/*
 * Shows a centered, fixed-size dialog with an advertisement image read from a local file path, and
 * reports close and content taps on that ad to a Listener supplied by the caller. The inflated
 * view, the Dialog and the Retrofit service are created on the first show call and reused after
 * that, so the Dialog stays bound to the first Context passed in. Each show first dismisses any
 * visible instance, then sets the click handlers and the image again.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.Advertisement
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ScreenUtils

import pl.droidsonroids.gif.GifImageView

import java.io.File

//首页广告页弹框
class HomeAdDialog(private val ad: Advertisement, private val uri: String) {

    private var mDialog: Dialog? = null
    private var mRootView: View? = null
    private lateinit var mIvClose: ImageView
    private lateinit var mIvContent: GifImageView
    private var mListener: Listener? = null
    private var mService: RetrofitService? = null

    fun dismiss() {
        mDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(context: Context, listener: Listener) {
        dismiss()
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_home_ad, null)
            mIvClose = mRootView!!.findViewById(R.id.ivClose)
            mIvContent = mRootView!!.findViewById(R.id.ivAdContent)
        }

        mListener = listener
        if (mService == null) {
            mService = RetrofitUtils.getInstance()!!.create(RetrofitService::class.java)
        }
        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mIvClose.setOnClickListener {
            // The listener is notified before dismissal, so the dialog is still showing while the
            // callback runs.
            mListener?.onCloseClickListener(ad)
            dismiss()
        }

        mIvContent.setOnClickListener {
            // A content tap only notifies the listener, and the dialog stays open unless the
            // listener dismisses it.
            mListener?.onContentClickListener(ad)
        }

        // The uri string is treated as a file path, not a URI, and is wrapped in a File before
        // display.
        mIvContent.setImageURI(Uri.fromFile(File(uri)))
        mDialog?.setContentView(mRootView)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setCancelable(true)
        val window = mDialog!!.window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        // The 202 by 350 dp size is converted to pixels with ScreenUtils.dp2px for the current
        // Context.
        lp.width = ScreenUtils.dp2px(context, 202f)
        lp.height = ScreenUtils.dp2px(context, 350f)
        lp.windowAnimations = R.style.AnimationChooseImage
        window.attributes = lp
        mDialog?.show()
    }

    interface Listener {
        fun onCloseClickListener(ad: Advertisement)

        fun onContentClickListener(ad: Advertisement)
    }

}
