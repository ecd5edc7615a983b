/*
 * Gift course row with name, image, gift count and residueNum.
 */
package com.bradano.bubugao.bean

data class RowMyGiftCourse(
        val giftPrimeId: String?,
        val goodsName: String,
        val imgUrl: String,
        val giftNum: String?,
        val residueNum: String
)
