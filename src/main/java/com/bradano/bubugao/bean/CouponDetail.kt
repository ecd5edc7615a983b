package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 优惠券：cardType 1 满减 2 折扣 3 代金；isRetrieve 是否已领取
 */
@Parcelize
data class CouponDetail(
        val uuid: String?,
        val title: String,
        val coverpath: String,
        val remark: String,
        val couponText: String,
        val cardType: Int,
        val state: Int,
        val keyvalue: String,
        val minOrderamount: String?,
        val validBegintime: Long,
        val validEndtime: Long,
        var isRetrieve: String,
        var picknum: Int,
        var beginNum: Int,
        val quantity: Int,
        val fitProtype: String,
        var localSelectState: Int
) : Parcelable
