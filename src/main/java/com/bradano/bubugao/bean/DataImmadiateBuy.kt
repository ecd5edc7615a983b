/*
 * Parcelable snapshot taken before placing an order, so it can be put in an Intent or Bundle. It
 * carries batchNo, grandTtl, an optional bound mobile, goods, address book and coupons, with
 * logisInfo and packInfo kept as SeqInfo lists.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 下单前的订单信息：地址、商品、可用优惠券
 */
@Parcelize
data class DataImmadiateBuy(
        val batchNo: String,
        val grandTtl: String,
        val bindMobile: String?,
        val goodsInfo: List<GoodsInfo>,
        val addrBook: List<DataAddress>,
        val couponInfo: ArrayList<CouponInfo>,
        val logisInfo: List<SeqInfo>,
        val packInfo: List<SeqInfo>
) : Parcelable {

    /**
     * SeqInfo wraps one seq string and is itself Parcelable, because every nested property of a
     * Parcelize class needs a parcelable type.
     */
    @Parcelize
    data class SeqInfo(val seq: String) : Parcelable
}
