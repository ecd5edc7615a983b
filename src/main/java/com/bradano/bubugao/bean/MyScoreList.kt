/*
 * Score entry: insert date, a nullable total and the source type.
 */
package com.bradano.bubugao.bean

data class MyScoreList(val insertDate: String, val integralTotal: String?, val sourceType: String)
