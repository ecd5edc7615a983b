/*
 * Parcelable wrapper around one Goods. The nested Goods is Parcelable too, and goodsId is its only
 * non-null field.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderGoodsInfo(val goods: Goods) : Parcelable {

    @Parcelize
    data class Goods(
            val goodsId: String,
            val goodsName: String?,
            val goodsFlag: String?,
            val squareUrl: String?,
            val bannerUrl: String?,
            val discountedPrice: String?,
            val activeStatus: String?
    ) : Parcelable
}
