/*
 * Helpers for text and HTML display: wrapping HTML for a WebView, placing a drawable before text
 * as an image span, and turning a button into a 60-second countdown.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.os.CountDownTimer
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.widget.TextView

object CommonUtils {

    /**
     * 给 html 内容加上适配屏幕宽度的头部，图片不超出 WebView
     */
    fun getNewContent(htmlText: String?): String {
        // The viewport meta and the img rule make the page fit the device width and scale images
        // down to it; null content gives an empty body.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>" +
                "<style>img{max-width:100%;height:auto;}</style></head><body>" +
                htmlText.orEmpty() + "</body></html>"
    }

    /**
     * 文字前面加一个图标
     */
    fun getSpannableText(context: Context, text: String?, @DrawableRes icon: Int): CharSequence {
        // Two leading spaces: the first is replaced by the icon span, and the second keeps a gap
        // before the text.
        val spannableString = SpannableString("  " + text.orEmpty())
        // If the drawable can't be loaded, the text is returned with the two spaces and no icon.
        val drawable = ContextCompat.getDrawable(context, icon) ?: return spannableString
        // ImageSpan needs bounds; the intrinsic size draws the icon at its natural size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannableString.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 标题前面加一个图标，宽高单位 dp
     */
    fun setImageText(context: Context, view: TextView, text: String?, @DrawableRes icon: Int, left: Int, top: Int, width: Int, height: Int) {
        // The two-character placeholder is fully covered by the span, so it shows only when the
        // drawable is missing.
        val spannableString = SpannableString("图片")
        val drawable = ContextCompat.getDrawable(context, icon)
        if (drawable != null) {
            // Bounds are given in dp and converted to px. For example, left 0, top 2, width 16 and
            // height 16 give the dp box (0,2)-(16,18), so top shifts the icon down.
            drawable.setBounds(ScreenUtils.dp2px(context, left.toFloat()), ScreenUtils.dp2px(context, top.toFloat()), ScreenUtils.dp2px(context, (left + width).toFloat()), ScreenUtils.dp2px(context, (top + height).toFloat()))
            spannableString.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        view.text = spannableString
        // Appending after the text is set keeps the span, then adds a space and the title.
        view.append(" " + text.orEmpty())
    }

    /**
     * 获取验证码倒计时 60 秒，结束后恢复原来的文字
     */
    fun setCountdorw(view: TextView) {
        // The current text is captured before any change so that onFinish can restore it.
        val text = view.text
        // The view is disabled during the countdown, so repeated taps can't start a second timer.
        view.isEnabled = false
        object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, rounded down; for example, 45,300 ms left shows "45s".
                view.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                view.isEnabled = true
                view.text = text
            }
        }.start()
    }
}
