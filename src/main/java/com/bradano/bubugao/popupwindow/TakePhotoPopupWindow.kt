/*
 * Offers a popup with camera, gallery and cancel buttons that drives a pick-then-crop image flow
 * for its host Activity. Each button checks the write-storage permission, then starts the camera
 * or the gallery through startActivityForResult on the context, which must be an Activity. The
 * host must forward its results to onActivityResult here. A camera or gallery result is sent on to
 * ClipImageActivity with the current clipType. The crop result's URI is turned into a file path
 * and handed to mListener, while tempFile carries the capture target from gotoCamera to the camera
 * result.
 */
package com.bradano.bubugao.popupwindow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.FileUtil
import com.bradano.bubugao.views.CommonPopupWindow
import com.bradano.bubugao.views.photo.ClipImageActivity
import com.orhanobut.logger.Logger
import java.io.File

class TakePhotoPopupWindow(context: Context, layout: Int) : CommonPopupWindow(context, layout) {

    companion object {
        /** 请求相机  */
        const val REQUEST_CAPTURE = 100
        /** 请求相册  */
        const val REQUEST_PICK = 101
        /** 请求截图  */
        const val REQUEST_CROP_PHOTO = 102

        /***
         * 请求读取SD卡权限
         */
        private const val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103

        /** 圆形  */
        const val CLIP_TYPE_CIRCLE = 1
        /** 矩形  */
        const val CLIP_TYPE_RECTANGLE = 2

        /***
         * 请求写入SD卡权限
         */
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104
    }

    /** 区域截图类型（默认圆形）  */
    var clipType: Int = 0
    /**
     * Assigned only in gotoCamera and read by the REQUEST_CAPTURE branch, so a capture result must
     * follow a gotoCamera call on this same instance.
     */
    private lateinit var tempFile: File
    /** 回调接口  */
    var mListener: OnCallBackImagePathListener? = null

    /**
     * Implemented by the host to receive the file path of the cropped image.
     */
    interface OnCallBackImagePathListener {

        fun onSelectImagePath(path: String)
    }

    init {
        this.setAnimationStyle(R.style.AnimationChooseImage)

        view.findViewById<TextView>(R.id.btn_camera).setOnClickListener(View.OnClickListener {
            // Only WRITE_EXTERNAL_STORAGE is checked, though READ and CAMERA are requested with
            // it. When it is missing, the click asks for permissions under code 104 and does not
            // open the camera.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA),
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
            } else gotoCamera()
            // The popup closes whichever branch ran.
            dismiss()
        })
        view.findViewById<TextView>(R.id.btn_photo).setOnClickListener {
            // Same check as the camera button, but the request uses code 103, so a permission
            // callback can tell which button was tapped.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(context as Activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA),
                        READ_EXTERNAL_STORAGE_REQUEST_CODE)
            } else
                gotoPhoto()

            dismiss()
        }

        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Circle is the default crop shape. A caller may change clipType after construction, since
        // it is read only when the crop screen is launched.
        clipType = CLIP_TYPE_CIRCLE
    }

    /**
     * 打开相册
     */
    private fun gotoPhoto() {
        Logger.d("*****************打开图库********************")
        // The picked image's content URI comes back in data.data under REQUEST_PICK.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        (context as Activity).startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK)
    }

    /**
     * 打开相机
     */
    private fun gotoCamera() {
        Logger.d("*****************打开相机********************")
        //指定 照片存储路径
        val savePath = FileUtil.checkDirPath(Environment.getExternalStorageDirectory().path + "/image/")
        // A millisecond timestamp name, e.g. 1500000000000.jpg, gives successive captures distinct
        // files.
        val tempFielName = "${System.currentTimeMillis()}.jpg"
        tempFile = File(savePath, tempFielName)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags=Intent.
                FLAG_GRANT_WRITE_URI_PERMISSION
            intent.putExtra(MediaStore.EXTRA_OUTPUT
                , FileProvider.getUriForFile(context
                    , "com.bradano.bubugao.fileProvider", tempFile))

        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile))
        }
        (context as Activity).startActivityForResult(intent, REQUEST_CAPTURE)

    }

    /** 跳转到 裁剪页面  */
    fun gotoClipActivity(uri: Uri?) {
        // A null URI ends the flow, and the listener is never called.
        if (uri == null) return

        val intent = Intent()
        intent.setClass(context, ClipImageActivity::class.java)
        // The crop shape travels under the "type" key, and the image travels as the intent data.
        intent.putExtra("type", clipType)
        intent.data = uri
        (context as Activity).startActivityForResult(intent, REQUEST_CROP_PHOTO)

    }

    /** 选择照片结果回调  */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Request codes other than these three are ignored. Any result other than RESULT_OK, such
        // as a cancel, ends the flow.
        when (requestCode) {
            REQUEST_CAPTURE //调用相机后返回
            -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes into tempFile instead of returning data, so the URI is
                    // rebuilt from that file.
                    gotoClipActivity(Uri.fromFile(tempFile))
                }
            }
            REQUEST_PICK  //调用相册后返回
            -> {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK, data is assumed to be non-null.
                    val uri = data!!.data
                    gotoClipActivity(uri)
                }
            }
            REQUEST_CROP_PHOTO  //调用 裁剪后返回
            -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data!!.data
                    if (uri != null) {
                        // Converts the cropped image's URI to a filesystem path. The listener is
                        // notified only when one is set.
                        val path = FileUtil.getRealFilePathFromUri(context, uri)
                        if (mListener != null) {
                            mListener!!.onSelectImagePath(path!!)
                        }
                    }
                }
            }
        }
    }

}
