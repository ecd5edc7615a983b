/*
 * Free, discount and rebate course lists, plus the isGetFreeGoods flag.
 */
package com.bradano.bubugao.bean

data class NewUserCourseList(
        val freeGoods: List<NewUserCourse>?,
        val discountGoods: List<NewUserCourse>?,
        val rebateGoods: List<NewUserCourse>?,
        val isGetFreeGoods: Boolean
)
