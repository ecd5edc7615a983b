/*
 * Renders a mixed home list of GoodsV2 items through the multi-item adapter, where each item's
 * type picks one of four layouts registered in init. Title rows show a section name, an icon and
 * an optional arrow from localSectionData. The three course layouts share one binding path. That
 * path picks a cover image, fills the text, strikes through the original price, and switches
 * between the free label and the price pair.
 */
package com.bradano.bubugao.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bradano.bubugao.R
import com.bradano.bubugao.bean.GoodsV2
import com.bradano.bubugao.utils.GlideUtils

import java.math.BigDecimal

class HomeCourseListAdapter(data: List<GoodsV2>) : BaseMultiItemQuickAdapter<GoodsV2, BaseViewHolder>(data) {

    /**
     * Each item's reported type must equal one of these values, because init maps only these four
     * to layouts.
     */
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_COURSE_SINGLE_COLUMN = 1
        const val TYPE_COURSE_DOUBLE_COLUMN = 2
        const val TYPE_COURSE_BOOK = 3
    }

    init {
        addItemType(TYPE_TITLE, R.layout.item_home_course_list_title)
        addItemType(TYPE_COURSE_SINGLE_COLUMN, R.layout.item_home_course_list_type_single_column)
        addItemType(TYPE_COURSE_DOUBLE_COLUMN, R.layout.item_home_course_list_type_double_column)
        addItemType(TYPE_COURSE_BOOK, R.layout.item_home_course_list_type_book)
    }

    override fun convert(helper: BaseViewHolder, item: GoodsV2) {
        when (helper.itemViewType) {
            TYPE_COURSE_SINGLE_COLUMN,
            TYPE_COURSE_DOUBLE_COLUMN,
            TYPE_COURSE_BOOK -> {
                // Flag "0" uses the square image only when its URL is non-blank and the row is not
                // the book layout; otherwise it uses the banner. Every other flag always uses the
                // banner, and every cover load passes ratio 2f.
                if (item.goodsFlag == "0") {
                    //单课
                    if (!item.squareUrl.isNullOrBlank() && helper.itemViewType != TYPE_COURSE_BOOK) {
                        //使用方形图
                        GlideUtils.loadAdImage(
                            mContext,
                            item.squareUrl,
                            helper.getView<ImageView>(R.id.ivCourseCover),
                            ratio = 2f
                        )

                    } else {
                        //使用banner图
                        GlideUtils.loadAdImage(
                            mContext,
                            item.bannerUrl,
                            helper.getView<ImageView>(R.id.ivCourseCover),
                            ratio = 2f
                        )
                    }

                } else {
                    //专辑
                    GlideUtils.loadAdImage(
                        mContext,
                        item.bannerUrl,
                        helper.getView<ImageView>(R.id.ivCourseCover),
                        ratio = 2f
                    )
                }
                helper.setText(R.id.tvCourseTitle, item.goodsName)
                    .setText(R.id.tvCourseIntro, item.preface)
                    .setText(R.id.tvCurrentPrice, "￥${item.discountedPrice}")
                (helper.getView(R.id.tvOriginalPrice) as TextView).run {
                    text = item.fixedPrice
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }

                //限时免费的判断
                if (BigDecimal(item.discountedPrice).compareTo(BigDecimal.valueOf(0)) == 0) {
                    helper.setGone(R.id.tvLimitedFree, true)
                        .setGone(R.id.tvCurrentPrice, false)
                        .setGone(R.id.tvOriginalPrice, false)
                } else {
                    helper.setGone(R.id.tvLimitedFree, false)
                        .setGone(R.id.tvCurrentPrice, true)
                        .setGone(R.id.tvOriginalPrice, true)
                }

            }

            TYPE_TITLE -> {
                helper.setText(R.id.tvTitle, item.localSectionData?.specialName)
                GlideUtils.loadAdImage(mContext, item.localSectionData?.icon ?: "", helper.getView(R.id.ivIcon))
                // A null localSectionData makes this test false and hides the arrow, while the
                // title text above receives null and the icon load receives an empty string.
                if (item.localSectionData?.isMore == 1) {
                    helper.setGone(R.id.ivHotArrow, true)
                } else {
                    helper.setGone(R.id.ivHotArrow, false)

                }
            }
        }

    }
}
