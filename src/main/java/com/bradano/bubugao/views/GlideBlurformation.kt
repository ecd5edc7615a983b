/*
 * Glide transformation that shrinks the bitmap eight-fold, then runs a horizontal and a vertical
 * box blur twice over its pixels, and returns the small blurred copy. Equality, hash and disk
 * cache key all derive from ID, so Glide treats every instance as the same transformation.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide 高斯模糊：先缩小图片再做两次均值模糊，显示时放大
 */
class GlideBlurformation(context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A 100 by 50 image becomes 12 by 6; the floor of 1 keeps images under 8 pixels from
        // getting a zero size.
        val width = Math.max(1, toTransform.width / SCALE)
        val height = Math.max(1, toTransform.height / SCALE)
        val bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true).copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(2) {
            boxBlur(pixels, width, height, true)
            boxBlur(pixels, width, height, false)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun boxBlur(pixels: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        // Each row or column is copied into line first, so the averages read unblurred values
        // while pixels is overwritten in place.
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) line[i] = pixels[if (horizontal) l * width + i else i * width + l]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // The window holds up to 7 pixels and is clipped at the edges; at i=0 it covers
                // 0..3, so n is 4.
                for (k in Math.max(0, i - RADIUS)..Math.min(length - 1, i + RADIUS)) {
                    val c = line[k]
                    a += c ushr 24; r += c shr 16 and 0xff; g += c shr 8 and 0xff; b += c and 0xff; n++
                }
                // Each channel is averaged separately, alpha included, and repacked as ARGB.
                pixels[if (horizontal) l * width + i else i * width + l] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    override fun equals(other: Any?) = other is GlideBlurformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.bradano.bubugao.views.GlideBlurformation"
        private const val SCALE = 8
        private const val RADIUS = 3
    }
}
