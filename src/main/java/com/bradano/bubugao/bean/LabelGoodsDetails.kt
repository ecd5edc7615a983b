/*
 * Goods label holding only its label name.
 */
package com.bradano.bubugao.bean

data class LabelGoodsDetails(val labelName: String)
