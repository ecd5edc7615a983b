package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 订单中的商品：groupFlag 为 "Y" 时是组合商品
 */
@Parcelize
data class OrderInfo(
        val goodsId: String?,
        val goodsName: String,
        val activeStatus: String,
        val groupFlag: String,
        val amt: String?,
        val goodsAmt: String?,
        val yearAmt: String?,
        val giftPrimeId: String?,
        val imgUrl: List<ImgUrl>,
        val groupGoods: List<GroupGoods>?,
        val goodsContent: List<GroupGoods>?
) : Parcelable
