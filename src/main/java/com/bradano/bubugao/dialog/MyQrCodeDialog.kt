/*
 * Shows a centered dialog with the current user's avatar in two image views, the nickname, and a
 * QR code image decoded from a Base64 string given at construction. The view and the Dialog are
 * built on the first show call and reused after that, so the Dialog keeps the first Context. Every
 * show dismisses any visible instance, then reloads the profile data from AppApplication and the
 * QR image again.
 */
package com.bradano.bubugao.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bradano.bubugao.AppApplication
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ScreenUtils

class MyQrCodeDialog(private val qrData: String) {

    private var mDialog: Dialog? = null
    private var mRootView: View? = null

    private lateinit var mIvClose: ImageView
    private lateinit var mIvAvatar: ImageView
    private lateinit var mIvAvatar2: ImageView
    private lateinit var mTvNickName: TextView
    private lateinit var mIvQrCode: ImageView

    fun dismiss() {
        mDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    fun show(context: Context) {
        dismiss()
        if (mRootView == null) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_my_qr_code, null)
            mIvClose = mRootView!!.findViewById(R.id.ivClose)
            mIvAvatar = mRootView!!.findViewById(R.id.ivAvatar)
            mIvAvatar2 = mRootView!!.findViewById(R.id.ivAvatar2)
            mTvNickName = mRootView!!.findViewById(R.id.tvNickName)

            mIvQrCode = mRootView!!.findViewById(R.id.ivQrCode)
        }

        if (mDialog == null) {
            mDialog = Dialog(context, R.style.CustomDialogStyle)
        }

        mIvClose.setOnClickListener { dismiss() }

        // A null avatar is passed as an empty string, so the loader always receives a non-null
        // value.
        GlideUtils.loadImageView(context, AppApplication.avatar ?: "", mIvAvatar, true)
        GlideUtils.loadImageView(context, AppApplication.avatar ?: "", mIvAvatar2, true)
        mTvNickName.text = AppApplication.nickname

        // Base64.decode throws IllegalArgumentException on malformed input, so a bad qrData aborts
        // show before the dialog appears.
        val qrCodeBytes = Base64.decode(qrData, Base64.DEFAULT)
        // Glide loads the byte array asynchronously, so the QR image can appear after the dialog
        // is already showing.
        Glide.with(context).load(qrCodeBytes).into(mIvQrCode)

        mDialog?.setContentView(mRootView!!)
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.setCancelable(true)
        val window = mDialog!!.window
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        // Only the width of 288 dp is set here, and the height keeps whatever the window
        // attributes already hold.
        lp?.width = ScreenUtils.dp2px(context, 288f)
        lp?.windowAnimations = R.style.AnimationChooseImage
        window?.attributes = lp
        mDialog?.show()
    }

}
