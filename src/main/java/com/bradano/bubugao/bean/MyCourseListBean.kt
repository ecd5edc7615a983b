/*
 * Course list response wrapping RowMyCourseList rows.
 */
package com.bradano.bubugao.bean

data class MyCourseListBean(val rows: List<RowMyCourseList>)
