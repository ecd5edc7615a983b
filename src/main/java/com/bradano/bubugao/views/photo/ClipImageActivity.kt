/*
 * Decodes the image at the launching intent's data Uri and shows it. On confirm it crops the
 * centred square, shrinks it to at most 480 px a side and writes it as a JPEG into the cache
 * directory. It then returns that file's Uri as an OK result. Cancel, or confirm when no image was
 * decoded, finishes without setting a result.
 */
package com.bradano.bubugao.views.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.base.BaseActivity
import java.io.File
import java.io.FileOutputStream

/**
 * 裁剪图片：取所选图片中间的正方形区域（头像），保存后以 file Uri 返回
 */
class ClipImageActivity : BaseActivity() {

    companion object {
        /** 裁剪后的最大边长 */
        private const val MAX_SIZE = 480
    }

    private var mBitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_clip_image

    override fun initParams(savedInstanceState: Bundle?) {
        // Stays null when the intent carries no Uri or the stream does not decode as a bitmap.
        mBitmap = intent.data?.let { uri ->
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivClip).setImageBitmap(mBitmap)
        findViewById<TextView>(R.id.tvClipCancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvClipConfirm).setOnClickListener { clip() }
    }

    override fun initViewParams() {
    }

    private fun clip() {
        val bitmap = mBitmap ?: return finish()
        val side = Math.min(bitmap.width, bitmap.height)
        // The offsets centre the square. A 1200x800 image gives side 800, cropped starting at x
        // 200, y 0.
        var clipped = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        // For example, that 800 px square becomes 480x480, while squares of 480 px or less keep
        // their size.
        if (side > MAX_SIZE) clipped = Bitmap.createScaledBitmap(clipped, MAX_SIZE, MAX_SIZE, true)

        // The timestamp gives each crop its own file name.
        val file = File(cacheDir, "clip_${System.currentTimeMillis()}.jpg")
        // Writes a JPEG at quality 90, and use closes the stream after the write.
        FileOutputStream(file).use { clipped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }
}
