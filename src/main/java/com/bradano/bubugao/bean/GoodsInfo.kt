/*
 * Parcelable goods line. goodsFlag is its only non-null field, and groupGoods holds nested
 * GroupGoods items when present.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GoodsInfo(
        val goodsId: String?,
        val goodsFlag: String,
        val groupGoods: List<GroupGoods>?,
        val goodsName: String?,
        val imgUrl: String?,
        val price: String?,
        val amt: String?
) : Parcelable
