/*
 * Checks order lists for goods taken off shelf: N on OrderInfo, or 0 on the nested goods of
 * OrderGoodsInfo. JvmName keeps the two overloads apart after List erasure.
 */
package com.bradano.bubugao.utils

import com.bradano.bubugao.bean.OrderGoodsInfo
import com.bradano.bubugao.bean.OrderInfo

object PayUtils {

    /**
     * 订单中是否有已下架的商品（activeStatus 为 "N"）
     */
    fun hasUnderCarriage(goodsList: List<OrderInfo>): Boolean = goodsList.any { it.activeStatus == "N" }

    /**
     * 订单中是否有已下架的商品（goods.activeStatus 为 "0"）
     */
    @JvmName("hasUnderCarriageGoods")
    fun hasUnderCarriage(goodsList: List<OrderGoodsInfo>): Boolean = goodsList.any { it.goods.activeStatus == "0" }
}
