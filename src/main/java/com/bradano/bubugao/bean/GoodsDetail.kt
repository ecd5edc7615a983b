/*
 * Parcelable, so a whole detail, including its directory, can be passed between screens. isFav and
 * playPosition are var, so the favourite state and the play position change on the same instance,
 * while isBuy stays fixed after parsing.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 课程（商品）详情：contentTree 为课程目录，playPosition 为当前播放的目录位置
 */
@Parcelize
data class GoodsDetail(
        val goods: Goods,
        val courseId: String?,
        var isFav: Boolean,
        val isBuy: Boolean,
        val contentTree: MutableList<ContentTree>?,
        var playPosition: Int
) : Parcelable {

    /**
     * Goods carries descriptive and pricing strings. teachers and goodsList are nullable
     * MutableLists, so callers must null-check them before reading or editing.
     */
    @Parcelize
    data class Goods(
            val goodsId: String,
            val ffGoodsId: String?,
            val goodsName: String,
            val goodsFlag: String,
            val groupFlag: String,
            val preface: String,
            val richText: String?,
            val squareUrl: String?,
            val bannerUrl: String,
            val fixedPrice: String?,
            val discountedPrice: String?,
            val effectiveMonth: String?,
            val teachers: MutableList<Teacher>?,
            val goodsList: MutableList<GoodsV2>?
    ) : Parcelable
}
