/*
 * Gift course list response wrapping RowMyGiftCourse rows.
 */
package com.bradano.bubugao.bean

data class MyGiftCourseListBean(val rows: List<RowMyGiftCourse>)
