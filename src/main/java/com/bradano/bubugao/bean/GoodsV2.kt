/*
 * Parcelable course item that can be used directly as a BaseQuickAdapter multi-type row.
 * localGoodsV2Type is var, so code building a list can retag the same instance before it is shown.
 * localSectionData points at the HomeSpecialTopic the item belongs to.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.android.parcel.Parcelize

/**
 * 首页课程：localGoodsV2Type 为列表项类型（0 专题标题，1 单列，2 双列，3 书本），localSectionData 为所属专题
 */
@Parcelize
data class GoodsV2(
        val goodsId: String,
        val ffGoodsId: String?,
        val goodsName: String,
        val goodsFlag: String,
        val groupFlag: String?,
        val preface: String,
        val bannerUrl: String,
        val squareUrl: String?,
        val richText: String?,
        val fixedPrice: String?,
        val discountedPrice: String,
        val effectiveMonth: String?,
        val activeStatus: String?,
        val purchaseTtl: String?,
        val labelName: String?,
        val beginTime: String?,
        val endTime: String?,
        val goodsType: String?,
        var localGoodsV2Type: Int,
        val localSectionData: HomeSpecialTopic?
) : MultiItemEntity, Parcelable {

    /**
     * BaseQuickAdapter chooses the row layout registered for this value, so changing
     * localGoodsV2Type changes how the item is drawn.
     */
    override fun getItemType() = localGoodsV2Type
}
