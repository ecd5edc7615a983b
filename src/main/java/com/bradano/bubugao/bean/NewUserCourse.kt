/*
 * Course offered to new users with three price tiers. isSelected and fullSelected are nullable
 * vars, so the selection state can change in place.
 */
package com.bradano.bubugao.bean

/**
 * 新人专享课程：type N1 免费课，price1 原价，price2 优惠价，price3 新人价
 */
data class NewUserCourse(
        val goodsId: String,
        val goodsName: String,
        val imgUrl: String,
        val preface: String?,
        val type: String,
        val price1: String?,
        val price2: String?,
        val price3: String?,
        var isSelected: Boolean?,
        var fullSelected: Boolean?
) {

    // 免费课已选满
    val isFullSelected
        get() = fullSelected

    /**
     * Each price*Fmt helper prefixes a yuan sign by string template; for example, price1 of 99
     * yields ￥99.
     */
    fun price1Fmt() = "￥$price1"

    fun price2Fmt() = "￥$price2"

    fun price3Fmt() = "￥$price3"
}
