package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 订单：orderStatus 1 待付款，6 已付款
@Parcelize
data class OrderDetailData(
        val orderNo: String,
        val payNo: String?,
        val payAmount: String,
        val orderStatus: String,
        val createTime: String?,
        val coupons: String?,
        val vouchers: String?,
        val goodsJsonList: List<OrderGoodsInfo>
) : Parcelable
