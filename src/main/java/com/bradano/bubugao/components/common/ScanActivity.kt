/*
 * Runs a camera QR scanner screen built on BaseCaptureActivity and also lets the user pick a
 * gallery image to decode. Camera results arrive through dealDecode and gallery results through
 * onActivityResult, and both go to processResult. If the text contains the "lewen:" marker,
 * processResult returns the rest of it to the caller as the "account.info" extra with RESULT_OK
 * and finishes; otherwise it shows a hint dialog whose button calls reScan. The torch state is
 * kept only in tvLight's label: toggleLight reads it, and onPause turns the torch off and resets
 * the label, icon and colour so they stay in step.
 */
package com.bradano.bubugao.components.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.zxing.Result
import com.google.zxing.client.android.AutoScannerView
import com.google.zxing.client.android.BaseCaptureActivity
import com.google.zxing.client.android.utils.FileUtils
import com.google.zxing.client.android.utils.QrCodeUtils
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.ScreenUtils
import com.bradano.bubugao.utils.stateBar.StatusBarUtil

/**
 * 二维码识别界面
 */
class ScanActivity : BaseCaptureActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        // initView must come after setContentView because every step in it looks up views from
        // that layout.
        initView()
    }

    companion object {
        // 选择二维码
        const val PICK_QR_CODE = 1
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the layout draw under the now-transparent status bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        StatusBarUtil.statusBarLightMode(this, false)
        setFlashLightPosition()
        setClick()
    }

    /**
     * 处理二维码扫描结果
     */
    private fun processResult(rawResult: String?) {
        // This null branch is not reached from dealDecode, which always passes a non-null string.
        if (rawResult == null) {
            showHintDialog()
        } else {
            // The marker may appear anywhere, and replace removes every occurrence; for example
            // "lewen:abc" is returned as "abc".
            if (rawResult.contains("lewen:")) {
                val intent = Intent()
                intent.putExtra("account.info", rawResult.replace("lewen:", ""))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                showHintDialog()
            }
        }
    }

    /**
     * 设置点击事件
     */
    private fun setClick() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvAlbum).setOnClickListener {
            val innerIntent = Intent()
            innerIntent.action = Intent.ACTION_PICK
            innerIntent.type = "image/*"
            // The picked image comes back in onActivityResult under PICK_QR_CODE.
            startActivityForResult(innerIntent, PICK_QR_CODE)
        }
        findViewById<ConstraintLayout>(R.id.clLight).setOnClickListener {
            toggleLight()
        }
    }

    /**
     * 设置闪光灯位置
     */
    private fun setFlashLightPosition() {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        // For example, on a 1080x1920 screen this gives 675, which is within 240..1200. Then left
        // = 202, top = (1920 - 675) / 2 = 622, and bottom = 1297.
        val mCropWidth = screenWidth * 5 / 8

        val mCropWidthActual = if (mCropWidth < 240) 240 else if (mCropWidth > 1200) 1200 else mCropWidth

        val left = (screenWidth - mCropWidthActual) / 2
        val top = (screenHeight - mCropWidthActual) / 2
        val mFramingRect = Rect(
                left,
                top,
                left + mCropWidthActual,
                mCropWidthActual + top
        )

        val clLight = findViewById<ConstraintLayout>(R.id.clLight)
        val layoutParams = clLight.layoutParams as ConstraintLayout.LayoutParams
        // Places the torch control just below the square computed above, so with the numbers above
        // its top margin is 1297.
        layoutParams.topMargin = mFramingRect.bottom
        clLight.layoutParams = layoutParams
    }

    /**
     * 二维码不正确的提示框
     */
    private fun showHintDialog() {
        val alertDialog = AlertDialog.Builder(this)
                .setMessage("该二维码不属于乐问平台")
                .setPositiveButton("知道了") { dialog, _ ->
                    dialog.dismiss()
                    // Resumes scanning once the user dismisses the message.
                    reScan()
                }
                .create()
        alertDialog.show()
    }

    /**
     * 开启/关闭闪光灯
     */
    private fun toggleLight() {
        val tvLight = findViewById<TextView>(R.id.tvLight)
        // The label text is the only record of whether the torch is on, so the literals here and
        // in onPause must match exactly.
        if (tvLight.text == "轻点照亮") {
            cameraManager.setTorch(true)
            tvLight.text = "轻点关闭"
            findViewById<ImageView>(R.id.ivLight).setImageResource(R.mipmap.icon_light_on)
            findViewById<TextView>(R.id.tvLight).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            cameraManager.setTorch(false)
            tvLight.text = "轻点照亮"
            findViewById<ImageView>(R.id.ivLight).setImageResource(R.mipmap.icon_light_off)
            findViewById<TextView>(R.id.tvLight).setTextColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * 处理解码结果
     */
    override fun dealDecode(rawResult: Result?, barcode: Bitmap?, scaleFactor: Float) {
        // A null rawResult becomes the text "null", which has no marker, so the hint dialog is
        // shown.
        processResult(rawResult?.text.toString())
    }

    /**
     * 实现扫描界面预览
     */
    override fun getSurfaceView(): SurfaceView {
        return findViewById(R.id.preview)
    }

    /**
     * 返回结果处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // resultCode is not checked; only a non-null data intent is processed.
            PICK_QR_CODE -> if (data != null) {
                val uri = data.data
                val path = FileUtils.getRealFilePath(this, uri)
                val bitmap = QrCodeUtils.decodeSampledBitmap(path)
                        ?: return showHintDialog()
                processResult(QrCodeUtils.decodeQrCode(bitmap))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Turns the torch off when the screen is left and resets the label, so toggleLight's next
        // press turns it on again.
        cameraManager.setTorch(false)
        val tvLight = findViewById<TextView>(R.id.tvLight)
        tvLight.text = "轻点照亮"
        findViewById<ImageView>(R.id.ivLight).setImageResource(R.mipmap.icon_light_off)
        findViewById<TextView>(R.id.tvLight).setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun onResume() {
        super.onResume()
        // Hands the base class's cameraManager to the scanner overlay each time the screen
        // resumes.
        findViewById<AutoScannerView>(R.id.autoScannerView).setCameraManager(cameraManager)
    }
}
