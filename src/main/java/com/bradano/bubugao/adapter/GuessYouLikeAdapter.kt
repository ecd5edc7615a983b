/*
 * Binds recommended articles to rows. The title gets a leading icon chosen by goodsFlag, and the
 * first price is shown struck through beside the second price, which is prefixed with "¥". The
 * cover is loaded through GlideUtils, and clicks go to the listener held by the base adapter. A
 * separate helper builds a fixed title from an ImageSpan icon followed by text.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.widget.ImageView
import android.widget.TextView
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.RowArticleDetail
import com.bradano.bubugao.utils.CommonUtils
import com.bradano.bubugao.utils.GlideUtils
import com.bradano.bubugao.utils.ScreenUtils

class GuessYouLikeAdapter(context: Context, @LayoutRes layoutId: Int, mDatas: MutableList<RowArticleDetail>) :
    BaseRvAdapter<RowArticleDetail>(context, layoutId, mDatas) {

    override fun convert(holder: ViewHolder, data: RowArticleDetail, position: Int) {

        val tvGoodsName = holder.getView(R.id.tv_guess_title) as TextView
        val tvCoursePrice = holder.getView(R.id.tv_course_market_price) as TextView


        // Flags "0" and "2" put a tab before the name and pass the same size arguments, while "1"
        // uses a different icon and arguments. For any other flag the title is not set during this
        // bind.
        when (data.goodsFlag) {
            "0" -> {
                CommonUtils.setImageText(context, tvGoodsName, "\t" + data.goodsName, R.mipmap.ic_cotegory_list_title_sign_icon, 0, 0, 12, 13)
            }
            "1" -> {
                CommonUtils.setImageText(context, tvGoodsName, data.goodsName, R.mipmap.ic_video_title_icon2, 0, 0, 21, 13)
            }
            "2" -> {
                CommonUtils.setImageText(context, tvGoodsName, "\t" + data.goodsName, R.mipmap.ic_voice_title_icon, 0, 0, 12, 13)
            }
        }


        tvCoursePrice.text = data.price1.toString()

        val paint = tvCoursePrice.paint
        // Assigning flags replaces every flag the paint already had, such as anti-aliasing, rather
        // than adding strike-through to them.
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        val imgUrl = data.imgUrl
        val imageView = holder.getView(R.id.iv_guess_image) as ImageView
        GlideUtils.loadImageView(context, imgUrl, imageView)
        holder.setText(R.id.tv_course_price, "¥ " + data.price2)
        holder.itemView.setOnClickListener {

            onItemClickListener?.onItemClick(it, position)
        }
    }

    /**
     * Appends a video icon sized 22 by 12 dp as an ImageSpan covering placeholder text, then a
     * fixed title, after whatever text the view already shows.
     */
    private fun setText(view: TextView) {

        val spannableString = SpannableString("图片")
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_video_title_icon)
        drawable!!.setBounds(0, 0, ScreenUtils.dp2px(context, 22f), ScreenUtils.dp2px(context, 12f))
        val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
        spannableString.setSpan(span, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.append(spannableString)
        view.append("\t\t宝她贝故事会自然拼读学单词")
    }
}
