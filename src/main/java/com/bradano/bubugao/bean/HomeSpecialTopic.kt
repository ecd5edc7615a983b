/*
 * Parcelable home topic holding its display fields and an optional goods list.
 */
package com.bradano.bubugao.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 首页专题：isMore 为 1 时显示更多，isDouble 为 0 时单列
 */
@Parcelize
data class HomeSpecialTopic(
        val id: String?,
        val specialName: String?,
        val specialImg: String?,
        val icon: String?,
        val bannerUrl: String?,
        @get:JvmName("getIsMore") val isMore: Int,
        @get:JvmName("getIsDouble") val isDouble: Int,
        val goodsList: List<GoodsV2>?
) : Parcelable {

    /**
     * isMore() and isDouble() return the properties. The JvmName annotations rename the generated
     * getters to getIsMore and getIsDouble; otherwise they would clash on the JVM with these
     * functions' isMore() and isDouble() signatures.
     */
    fun isMore() = isMore

    fun isDouble() = isDouble
}
