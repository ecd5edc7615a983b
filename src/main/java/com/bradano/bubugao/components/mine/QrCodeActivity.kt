/*
 * Scans a QR code with the camera, or decodes one from an image picked in the gallery, and routes
 * the text. Camera decodes arrive from the base class through dealDecode, and gallery picks return
 * through onActivityResult. Both paths end in dealQrcode. Text containing "lewen:/" opens the
 * course list screen with that marker removed. Any other text shows a tips dialog whose confirm
 * button restarts scanning.
 */
package com.bradano.bubugao.components.mine

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.SurfaceView

import com.google.zxing.client.android.AutoScannerView
import com.google.zxing.client.android.BaseCaptureActivity
import com.google.zxing.Result
import com.google.zxing.client.android.utils.FileUtils
import com.google.zxing.client.android.utils.QrCodeUtils
import com.bradano.bubugao.R
import com.bradano.bubugao.components.course.CourseListByQrCodeActivity
import com.bradano.bubugao.dialog.TipsDialog
import com.bradano.bubugao.https.RetrofitUtils
import com.bradano.bubugao.https.service.RetrofitService
import com.bradano.bubugao.utils.ActivityManager
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.stateBar.StatusBarUtil
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_qrcode_capture.*

class QrCodeActivity : BaseCaptureActivity() {

    // Request code for the gallery picker; onActivityResult compares against it to recognise that
    // result.
    private val IMAGE_CODE: Int = 256
    private lateinit var service: RetrofitService // 请求接口
    private lateinit var tipsDialog: TipsDialog

    override fun getSurfaceView(): SurfaceView {
        return findViewById(R.id.preview_view)
    }

    // The base class calls this with each camera decode; the !! means a null result throws instead
    // of reaching dealQrcode.
    override fun dealDecode(rawResult: Result?, barcode: Bitmap?, scaleFactor: Float) {//回调
        dealQrcode(rawResult!!.text.toString())
    }

    private fun dealQrcode(result: String) {
        Logger.d("qrcode result %s", result)
        playBeepSoundAndVibrate(true, false)
        if (result.contains("lewen:/")) {
            val intent = Intent(this@QrCodeActivity, CourseListByQrCodeActivity::class.java)
            intent.putExtra("url_by_code", result.replace("lewen:/", ""))
            startActivity(intent)
            // Finishing removes the scanner from the back stack, so returning from the course list
            // does not reopen the camera.
            finish()
        } else {
            // Non-matching text lands here, including the empty string that a failed gallery
            // decode produces. Confirm resumes decoding through reScan, while cancel only closes
            // the dialog.
            tipsDialog.show(this, "温馨提示", "该二维码不属于平台所有", object : TipsDialog.OnCustomDialogListener {
                override fun onConfirm() {
                    reScan()
                }

                override fun onCancel() {

                }

            })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_capture)
        // Must be created here, before any decode can reach dealQrcode, because the field is
        // lateinit.
        tipsDialog = TipsDialog()//提示框实例化
        ActivityManager.getInstances().addActivity(this@QrCodeActivity)//管理器加入本类
        StatusBarUtil.statusBarLightMode(this@QrCodeActivity, true)//状态栏文字颜色改为黑色
        val retrofit = RetrofitUtils.getInstance()//实例化Retrofit
        service = retrofit!!.create(RetrofitService::class.java)//实例化接口

        tvSelectIcon.setOnClickListener { //点击事件，lambada表达式
            val intent = Intent()
            intent.action = Intent.ACTION_PICK
            intent.type = "image/*"
            startActivityForResult(intent, IMAGE_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {//回调，识别从相册选中的图片
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_CODE) {
            // A null intent, as when the picker is dismissed, is ignored without any message;
            // resultCode is not checked.
            if (null != data) {
                val selectedImage = data.data//获取uri
                //读取选中的图片为位图
                val result = QrCodeUtils.decodeSampledBitmap(FileUtils.getRealFilePath(this, selectedImage))

                // A null bitmap means the file could not be read, so the text is never decoded.
                if (result == null) {
                    ToastUtil.showToast(this, "图片读取失败")
                } else {
                    //调用解析结果
                    dealQrcode(QrCodeUtils.decodeQrCode(result) ?: "")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Analytics session start, paired with the onPause call below.
        MobclickAgent.onResume(this@QrCodeActivity)
        // Gives the scan-line overlay the base class's camera manager on every resume.
        autoscanner_view.setCameraManager(cameraManager)//自定义控件扫码线
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this@QrCodeActivity)
    }

}
